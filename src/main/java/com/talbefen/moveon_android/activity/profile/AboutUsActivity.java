/*
 * Sets the about-us layout and toolbar title, then creates AboutUsCtrl last, once the content view
 * is in place.
 */
package com.talbefen.moveon_android.activity.profile;

import android.os.Bundle;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.controller.profile.AboutUsCtrl;

public class AboutUsActivity extends BaseActivity {
    /**
     * Public, and null until onCreate has run.
     */
    public AboutUsCtrl mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        _SetToolbarTitle(getString(R.string.account_about_us));
        mController = new AboutUsCtrl(this);
    }
}
