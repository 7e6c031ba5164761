/*
 * Country picker that reads country names from a bundled JSON asset, lets the user narrow them
 * with a search box and returns the chosen name. The names are loaded once in the constructor into
 * mReferenceCollection. mCollection is a separate copy that the ListView shows. Typing rebuilds
 * mCollection from the reference list, and tapping a row sets the activity result and closes it
 * after a short delay.
 */
package com.talbefen.moveon_android.controller.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.activity.event.EventSelectCountryActivity;
import com.talbefen.moveon_android.model.beans.CountryBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EventSelectCountryCtrl extends BaseController {

	private EventSelectCountryActivity mActivity;

	private EditText etSearch;
	private ListView mListView;
	private SimpleAdapter lvAdapter;

	/**
	 * mReferenceCollection holds every loaded name and only grows during loading; mCollection is
	 * the filtered subset on screen.
	 */
	private List<String> mReferenceCollection, mCollection;
	private String mSelectedItem;

	public EventSelectCountryCtrl(BaseActivity activity) {
		super(activity);
		this.mActivity = (EventSelectCountryActivity) activity;

		mReferenceCollection = new ArrayList<>();
		mListView = mActivity.findViewById(R.id.list_selector_ListView);
		etSearch = mActivity.findViewById(R.id.list_selector_etSearch);

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The search is case-sensitive against the upper-cased input, so "mal" becomes
				// "MAL" and matches only names that contain "MAL".
				if (s.toString().trim().length() != 0) {
					mCollection.clear();
					for (int i = 0; i < mReferenceCollection.size(); i++) {
						if ((mReferenceCollection.get(i)).contains(s.toString().toUpperCase()))
							mCollection.add(mReferenceCollection.get(i));
					}
					lvAdapter.notifyDataSetChanged();
				} else {
					// Blank or whitespace-only input restores a fresh copy, so a later clear()
					// never empties the reference list.
					mCollection = new ArrayList<>(mReferenceCollection);
					lvAdapter.notifyDataSetChanged();
				}
			}
		});

		// Calling run() directly executes this on the current thread, so loading finishes before
		// mCollection is copied below.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				String json = readJsonFromAssets("Country.json");
				// A missing or empty asset leaves the list empty.
				if (json != null && !json.isEmpty()) {
					CountryBean bean = new Gson().fromJson(json, CountryBean.class);

					for (CountryBean.CountryEntity itm : bean.getCountryEntity()) {
						mReferenceCollection.add(itm.getName());
					}
				}
			}
		};
		run.run();
		mCollection = new ArrayList<>(mReferenceCollection);

		lvAdapter = new SimpleAdapter();
		mListView.setAdapter(lvAdapter);
	}

	class SimpleAdapter extends BaseAdapter {

		public SimpleAdapter() {
		}

		public int getCount() {
			return mCollection.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the country name.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) (mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// A recycled row view is reused; otherwise a new one is inflated.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_list_selector, parent, false);

			TextView tView = convertView.findViewById(R.id.list_selector_TextView);
			tView.setText(mCollection.get(position));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each bind sets a new listener that captures this row's position.
					mSelectedItem = mCollection.get(position);
					notifyDataSetChanged();

					Intent i = new Intent();
					i.putExtra("SelectedItem", mSelectedItem);
					mActivity.setResult(Activity.RESULT_OK, i);
					// The result is set at once; after 500 ms the keyboard is hidden and the
					// activity finishes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
							mActivity.finish();
						}
					}, 500);
				}
			});
			return convertView;
		}
	}

	// Reads an asset file as UTF-8 text, or returns null if it cannot be read
	private String readJsonFromAssets(String filename) {
		String json;
		try {

			InputStream is = mActivity.getAssets().open(filename);

			// The buffer is sized from available() and filled with one read() call.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
}
