package com.talbefen.moveon_android.activity.profile;

import android.os.Bundle;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;

/** A screen with nothing of its own to show yet: its toolbar and title. */
public class MyVoucherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_toolbar);
        _SetToolbarTitle(getString(R.string.account_my_voucher));
    }
}
