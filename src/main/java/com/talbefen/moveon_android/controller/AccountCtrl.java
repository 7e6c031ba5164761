/*
 * Drives the account screen: the constructor binds its menu rows, close icon and summary text
 * views, makes this controller their click listener, and hides the voucher and referral rows.
 * Clicks are dispatched by view ID, either opening the matching screen or closing the account
 * screen. setAccountInfo is the callback that ProfileResp calls with the loaded profile, or with
 * null when its code check failed, to fill in the name, avatar and the running and cycling
 * distances.
 */
package com.talbefen.moveon_android.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.activity.AccountActivity;
import com.talbefen.moveon_android.activity.profile.AboutUsActivity;
import com.talbefen.moveon_android.activity.profile.AnnouncementActivity;
import com.talbefen.moveon_android.activity.profile.EventHistoryActivity;
import com.talbefen.moveon_android.activity.profile.MyOrderActivity;
import com.talbefen.moveon_android.activity.profile.MyVoucherActivity;
import com.talbefen.moveon_android.activity.profile.ProfileActivity;
import com.talbefen.moveon_android.activity.profile.ReferralActivity;
import com.talbefen.moveon_android.activity.profile.SettingsActivity;
import com.talbefen.moveon_android.activity.profile.WorkOutHistoryActivity;
import com.talbefen.moveon_android.model.beans.ProfileBean;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountCtrl extends BaseController implements View.OnClickListener {

    AccountActivity mActivity;
    public LinearLayout llAnnouncement, llOrder, llProfile, llVoucher, llEvent, llWorkout, llReferral, llSettings, llAboutUs,llHistory;
    public CircleImageView civProfilePic;
    public ImageView ivClose;
    TextView tvAccountName, tvTotalCycling, tvTotalRunning;

    public AccountCtrl(BaseActivity activity) {
        super(activity);
        // The cast fails if this controller is built for any BaseActivity other than
        // AccountActivity.
        mActivity = (AccountActivity) activity;
        llAnnouncement = mActivity.find(R.id.llAnnouncement);
        llOrder = mActivity.find(R.id.llMyOrder);
        tvAccountName = mActivity.find(R.id.tvAccountName);
        llProfile = mActivity.find(R.id.llProfile);
        civProfilePic = mActivity.find(R.id.civProfilePic);
        llVoucher = mActivity.find(R.id.llMyVoucher);
        llEvent = mActivity.find(R.id.llMyEvent);
        llWorkout = mActivity.find(R.id.llMyWorkout);
        llReferral = mActivity.find(R.id.llReferral);
        llSettings = mActivity.find(R.id.llSettings);
        llAboutUs = mActivity.find(R.id.llAboutUs);
        ivClose = mActivity.find(R.id.ivCloseAccount);
        tvTotalRunning = mActivity.find(R.id.tvTotalRunningKm);
        tvTotalCycling = mActivity.find(R.id.tvTotalCyclingKm);

        // Voucher and referral still get listeners below, so their cases in onClick would work
        // again if those rows were made visible.
        llAnnouncement.setOnClickListener(this);
        llOrder.setOnClickListener(this);
        llProfile.setOnClickListener(this);
        llVoucher.setOnClickListener(this);
        llEvent.setOnClickListener(this);
        llWorkout.setOnClickListener(this);
        llReferral.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        //Hide the voucher and referral entries
        llVoucher.setVisibility(View.GONE);
        llReferral.setVisibility(View.GONE);


    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view's ID; an ID with no case does nothing.
        switch (v.getId()) {
            case R.id.llAnnouncement:
                // Only the announcement row reports an event through the application's sendEvent
                // before navigating, and it starts from the activity itself, while the other rows
                // build their intents on the application context.
                mActivity._Application.sendEvent(2, "Announcement", "Clicked", "");
                mActivity.startActivity(new Intent(mActivity, AnnouncementActivity.class));
                break;
            case R.id.llMyOrder:
                //Order History Module
                intent = new Intent(mActivity.getApplicationContext(), MyOrderActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.llMyVoucher:
                intent = new Intent(mActivity.getApplicationContext(), MyVoucherActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.llMyEvent:

                intent = new Intent(mActivity.getApplicationContext(), EventHistoryActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.llMyWorkout:
                //Workout History Module
                intent = new Intent(mActivity.getApplicationContext(), WorkOutHistoryActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.llReferral:
                intent = new Intent(mActivity.getApplicationContext(), ReferralActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.llSettings:
                //Setting Module
                intent = new Intent(mActivity.getApplicationContext(), SettingsActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.llAboutUs:
                intent = new Intent(mActivity.getApplicationContext(), AboutUsActivity.class);
                mActivity.startActivity(intent);
                break;

            case R.id.llProfile:
                //Profile Module
                intent = new Intent(mActivity.getApplicationContext(), ProfileActivity.class);
                mActivity.startActivity(intent);
                break;

            case R.id.ivCloseAccount:
                // Closing finishes this activity without starting another screen, returning to
                // whatever lies beneath it in the back stack.
                mActivity.finish();
                break;

        }
    }

    /**
     * ProfileResp passes null here when its code check fails; getMember then throws, the catch
     * prints the trace, and every view keeps its previous content. A failure later on, such as in
     * the distance formatting, leaves the fields set before it already updated.
     */
    public void setAccountInfo(ProfileBean profileBean) {
        try {
            tvAccountName.setText(profileBean.getMember().getName());

            // Glide shows the avatar placeholder while the picture loads, and dontAnimate swaps
            // the image in without a transition.
            Glide.with(mActivity)
                    .load(profileBean.getMember().getProfilePicURL())
                    .placeholder(R.mipmap.ic_action_avatar)
                    .dontAnimate()
                    .into(civProfilePic);

            tvTotalRunning.setText(UFormat.decimalSeperator(profileBean.getDistanceRunning()));
            tvTotalCycling.setText(UFormat.decimalSeperator(profileBean.getDistanceCycling()));


        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
