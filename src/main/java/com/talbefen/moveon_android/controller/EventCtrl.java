/*
 * Binds the events tab's list. EventFragment hands over the merged beans through setEventAdapter,
 * which switches between the list and the no-result view and installs a fresh adapter over them.
 * Pulling to refresh stops the spinner at once and asks the fragment to load again, and that load
 * ends by calling setEventAdapter. Each row shows the name, the start–end date range with the
 * venue when there is one, and the distances in km; a tap opens the screen that matches the bean's
 * type.
 */
package com.talbefen.moveon_android.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.activity.event.EventDetailsActivity;
import com.talbefen.moveon_android.activity.virtual_run.VirtualRunDetailsActivity;
import com.talbefen.moveon_android.fragment.EventFragment;
import com.talbefen.moveon_android.model.beans.EventCompatBean;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the events inside EventFragment. A virtual run opens VirtualRunDetailsActivity and a
 * workout event EventDetailsActivity, each with its bean as "Object"; races have no details screen.
 */
public class EventCtrl extends BaseController {
    /**
     * Taken from the fragment in the constructor, so the fragment's root view must be inflated
     * before this controller is built.
     */
    MainActivity mActivity;
    EventFragment mFragment;
    View mRootView;

    LinearLayout llNoResult;
    SwipeRefreshLayout srlEvent;
    RecyclerView mRecyclerView;

    /**
     * Read by the adapter on every bind and count. It is replaced only through setEventAdapter,
     * which also installs a new adapter.
     */
    List<EventCompatBean> mEventList;

    public EventCtrl(BaseFragment fragment) {
        super(fragment);
        mFragment = (EventFragment) fragment;
        mActivity = (MainActivity) mFragment._mActivity;
        mRootView = mFragment.mRootView;

        llNoResult = mRootView.findViewById(R.id.llNoResult);
        srlEvent = mRootView.findViewById(R.id.srlEvent);
        mRecyclerView = mRootView.findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mFragment.getContext()));

        srlEvent.setOnRefreshListener(() -> {
            // The spinner is hidden right away; getEvents shows its own loading dialog for the
            // reload.
            srlEvent.setRefreshing(false);
            mFragment.getEvents();
        });
    }

    public void setEventAdapter(List<EventCompatBean> beans) {
        mEventList = beans;
        // An empty list shows llNoResult and hides the RecyclerView; a non-empty one does the
        // reverse. The list must not be null, since isEmpty is called on it.
        llNoResult.setVisibility(beans.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(beans.isEmpty() ? View.GONE : View.VISIBLE);
        mRecyclerView.setAdapter(new EventAdapter());
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDate, tvDistance;
        CardView cvEvent;

        CustomViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            tvDate = v.findViewById(R.id.tvDate);
            tvDistance = v.findViewById(R.id.tvDistance);
            cvEvent = v.findViewById(R.id.cvEvent);
        }
    }

    public class EventAdapter extends RecyclerView.Adapter<CustomViewHolder> {
        /**
         * One formatter per adapter, using the device locale; "d MMM yyyy" gives e.g. "5 Mar
         * 2021".
         */
        final SimpleDateFormat mDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_event, parent, false));
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            final EventCompatBean itm = mEventList.get(position);
            holder.tvName.setText(itm.getName());
            // Start and end are taken as epoch milliseconds by Date, giving e.g. "5 Mar 2021 - 7
            // Mar 2021".
            String date = mDateFormat.format(new Date(itm.getStartAt())) + " - " + mDateFormat.format(new Date(itm.getEndAt()));
            holder.tvDate.setText(itm.getVenue() != null ? date + ", " + itm.getVenue() : date);
            // Arrays.toString gives e.g. "[5, 10]"; the regex strips both brackets, leaving "5,
            // 10", and the km string is appended.
            holder.tvDistance.setText(Arrays.toString(itm.getDistances()).replaceAll("[\\[\\]]", "")
                    + mFragment.getString(R.string.km));
            holder.cvEvent.setOnClickListener(v -> {
                // Type 1000 opens VirtualRunDetailsActivity and 3000 opens EventDetailsActivity.
                // Any other type yields null, so the tap does nothing.
                Class<?> details = itm.getType() == 1000 ? VirtualRunDetailsActivity.class
                        : itm.getType() == 3000 ? EventDetailsActivity.class : null;
                if (details != null) {
                    Intent intent = new Intent(mFragment.getContext(), details);
                    intent.putExtra("Object", itm.getObject());
                    mFragment.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mEventList.size();
        }
    }
}
