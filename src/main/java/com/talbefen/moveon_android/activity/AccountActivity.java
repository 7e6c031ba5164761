package com.talbefen.moveon_android.activity;

import android.os.Bundle;

import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.ProfileResp;
import com.talbefen.moveon_android.controller.AccountCtrl;

/** The member's account: name, picture and totals, and a row for each of its screens. */
public class AccountActivity extends BaseActivity {
    public AccountCtrl mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        mController = new AccountCtrl(this);
    }

    /** Loaded again on each return, so edits made on the profile screen show here. */
    @Override
    protected void onResume() {
        super.onResume();
        HAPI.getInstance().Get(new Container(C.URL.App.GET_PROFILE).setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, geeksone, e) -> {
                    ProfileResp resp = status ? geeksone.getClazz(ProfileResp.class) : null;
                    if (resp == null) return;
                    if (resp.getCode()) Warehouse.getInstance().setProfileResp(resp);
                    resp.isValid(this);
                }));
    }
}
