package com.talbefen.moveon_android.controller.virtual_run;

import android.content.Intent;
import android.view.View;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.VirtualRunRegistrationV2Manager;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.activity.virtual_run.VirtualRunRegistrationActivity;
import com.talbefen.moveon_android.controller.event.EventDetailsCtrl;
import com.talbefen.moveon_android.model.beans.VirtualRunDetailsBean;

/**
 * Shows one virtual run's details as an event's, with its activity type in place of a venue.
 * Register starts an individual registration, the team button a team's.
 */
public class VirtualRunDetailsCtrl extends EventDetailsCtrl {

    View btnRegisterTeam;

    public VirtualRunDetailsCtrl(BaseActivity activity) {
        super(activity);
        btnRegisterTeam = mActivity.find(R.id.btnRegisterTeam);
        btnRegisterTeam.setOnClickListener(v -> register(true));
    }

    /** Shows the details; null (a failed load) leaves the screen empty. */
    public void setEventDetails(VirtualRunDetailsBean bean) {
        setEventItem(bean);
        btnRegisterTeam.setVisibility(bean == null ? View.GONE : View.VISIBLE);
        if (bean != null) {
            tvVenue.setText(bean.getType());
            tvVenue.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Intent getRegistrationIntent(boolean team) {
        VirtualRunRegistrationV2Manager.getInstance().start((VirtualRunDetailsBean) mBean, team);
        return new Intent(mActivity, VirtualRunRegistrationActivity.class);
    }
}
