/*
 * Shows the settings screen through SettingsCtrl and provides logout, which clears the local
 * session state before returning to the main screen.
 */
package com.talbefen.moveon_android.activity.profile;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.controller.profile.SettingsCtrl;

public class SettingsActivity extends BaseActivity {
    public SettingsCtrl mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        _SetToolbarTitle(getString(R.string.btn_settings));
        mController = new SettingsCtrl(this);
    }

    /** Drops the session, the stored profile and the Facebook login, and goes back to the main screen. */
    public void logout() {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        _SharedPreferences.edit().remove("Session").apply();
        // Later requests go out with an empty header instead of the old session's.
        HAPI.getInstance().setHeader("");
        Warehouse.getInstance().setProfileResp(null);
        LoginManager.getInstance().logOut();
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and closes the screens above it
        // instead of stacking a new copy.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
