/*
 * Fills the event details screen once the details arrive and routes the register button.
 * setEventItem keeps the bean in mBean, and register later hands it to the next screen. Without a
 * valid session register opens login instead. Subclasses reuse the views through the protected
 * fields and change only where register leads, by overriding getRegistrationIntent, which receives
 * the team flag register was called with.
 */
package com.talbefen.moveon_android.controller.event;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.activity.LoginActivity;
import com.talbefen.moveon_android.activity.event.EventRegistrationActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.model.beans.EventDetailsBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one event's details: name, dates, venue, description and the categories with their
 * fees. Register opens the participant form.
 */
public class EventDetailsCtrl extends BaseController {
    protected BaseActivity mActivity;
    protected TextView tvVenue;
    /**
     * Null until setEventItem runs, and null again after a failed load; register passes on
     * whatever it holds.
     */
    protected EventDetailsBean mBean;
    LinearLayout llDetails;
    TextView tvEventName, tvEventDate, tvDescription, tvCategories;
    Button btnRegister;

    public EventDetailsCtrl(BaseActivity activity) {
        super(activity);
        mActivity = activity;
        llDetails = mActivity.find(R.id.llDetails);
        tvEventName = mActivity.findTextView(R.id.tvEventName);
        tvEventDate = mActivity.findTextView(R.id.tvEventDate);
        tvVenue = mActivity.findTextView(R.id.tvVenue);
        tvDescription = mActivity.findTextView(R.id.tvDescription);
        tvCategories = mActivity.findTextView(R.id.tvCategories);
        btnRegister = mActivity.find(R.id.btnRegister);
        // The base button always passes false; this class's getRegistrationIntent ignores the
        // flag.
        btnRegister.setOnClickListener(v -> register(false));
        // Nothing shows until the details come.
        llDetails.setVisibility(View.GONE);
    }

    /** Shows the details; null (a failed load) leaves the screen empty. */
    public void setEventItem(EventDetailsBean bean) {
        mBean = bean;
        llDetails.setVisibility(bean == null ? View.GONE : View.VISIBLE);
        if (bean == null) return;

        // A new formatter per call, using the device locale; dates are epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        tvEventName.setText(bean.getName());
        tvEventDate.setText(String.format("%s - %s", format.format(new Date(bean.getStartDate())), format.format(new Date(bean.getEndDate()))));
        tvVenue.setText(bean.getVenue());
        tvVenue.setVisibility(bean.getVenue() == null ? View.GONE : View.VISIBLE);
        tvDescription.setText(bean.getDescription());

        StringBuilder categories = new StringBuilder();
        for (EventDetailsBean.CategoriesItem item : bean.getCategories()) {
            // One line per category, a name and its fee formatted with the rm string; each line
            // ends in a newline.
            categories.append(item.getName()).append(": ").append(UFormat.format(mActivity.getString(R.string.rm), item.getFee())).append('\n');
        }
        // trim drops the final newline.
        tvCategories.setText(categories.toString().trim());
    }

    /** Opens the participant form (a team's is a virtual run's); login first without a session. */
    protected void register(boolean team) {
        // Only the login screen opens and nothing is kept here, so register must be tapped again
        // after logging in.
        if (!HAPI.getInstance().isValidSession()) {
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
            return;
        }
        mActivity.startActivity(getRegistrationIntent(team));
    }

    protected Intent getRegistrationIntent(boolean team) {
        Intent intent = new Intent(mActivity, EventRegistrationActivity.class);
        // The bean travels as the "Object" extra; it is null if the details have not loaded.
        intent.putExtra("Object", mBean);
        return intent;
    }
}
