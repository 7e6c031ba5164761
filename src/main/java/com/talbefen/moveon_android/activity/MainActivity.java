/*
 * Runs the launcher screen: it sets up the toolbar and the account button, and hands page
 * switching to MainCtrl. onCreate builds the controller before selectStartPage, because that
 * method calls into it. onNewIntent takes the same path, so a relaunch that carries a new
 * "startFragment" extra switches the page without rebuilding the screen. After that, two GET
 * requests go out with the shared API headers: the constants every time, and the profile only when
 * a session is valid. Each reply is parsed only when its status is true.
 */
package com.talbefen.moveon_android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.ConstantResp;
import com.talbefen.moveon_android.api.response.ProfileResp;
import com.talbefen.moveon_android.controller.MainCtrl;

/**
 * The launcher screen: the events, workout and merchandise pages. The "startFragment" extra
 * ("0", "1", "2") picks the page. On start it loads the constants and, with a session, the profile.
 */
public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate to the most recently created instance; getInstance returns this value.
     */
    public static MainActivity mInstance;
    public static boolean isRunning = false;

    MainCtrl mController;

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_main);
        _SetToolbarTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mController = new MainCtrl(this);
        // The session is checked at click time, not at creation, so signing in or out later
        // changes which screen the button opens.
        find(R.id.ivAccount).setOnClickListener(v -> startActivity(new Intent(this,
                HAPI.getInstance().isValidSession() ? AccountActivity.class : LoginActivity.class)));
        // Must come after MainCtrl is constructed, since selectStartPage calls
        // mController.selectPage.
        selectStartPage(getIntent());
        loadConstants();
        if (HAPI.getInstance().isValidSession()) loadProfile();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectStartPage(intent);
    }

    private void selectStartPage(Intent intent) {
        String page = intent.getStringExtra("startFragment");
        // The extra is a string parsed as an int: "2" selects page 2, and a non-numeric value
        // throws NumberFormatException. With no extra, the controller's current page is left as it
        // is.
        if (page != null) mController.selectPage(Integer.parseInt(page));
    }

    private void loadConstants() {
        HAPI.getInstance().Get(new Container(C.URL.App.GET_CONSTANTS)
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, geeksone, e) -> {
                    // A failed request or an unparsable body gives null, and nothing more happens.
                    // Otherwise the constants response runs its own isValid against this activity.
                    ConstantResp resp = status ? geeksone.getClazz(ConstantResp.class) : null;
                    if (resp != null) resp.isValid(this);
                }));
    }

    private void loadProfile() {
        HAPI.getInstance().Get(new Container(C.URL.App.GET_PROFILE)
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, geeksone, e) -> {
                    ProfileResp resp = status ? geeksone.getClazz(ProfileResp.class) : null;
                    // The profile is stored in Warehouse only when the server's code flag is true;
                    // any other reply leaves the stored profile unchanged.
                    if (resp != null && resp.getCode()) Warehouse.getInstance().setProfileResp(resp);
                }));
    }

    public MainCtrl getController() {
        return mController;
    }
}
