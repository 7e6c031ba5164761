/*
 * Central HTTP helper. A single shared instance builds the auth header from the stored session and
 * sends GET and POST requests through Geeksone, registering itself as the global listener so it
 * inspects each response handed to that listener. The header map is static and is rebuilt lazily
 * from preferences whenever it is missing or emptied. setActivity has to run before a response
 * arrives that needs a dialog, because the listener shows that dialog on the stored activity and
 * clears that activity's preferences.
 */
package com.talbefen.moveon_android.api;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cheese.geeksone.core.Container;
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnGlobalListener;
import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseApplication;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.acore.util.Validator;
import com.talbefen.moveon_android.activity.LoginActivity;
import com.talbefen.moveon_android.api.base.BasicResponse;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class HAPI implements OnGlobalListener {

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    public static HAPI mInstance = null;
    public static Map<String, String> mHeader;
    /**
     * Starts as the application's default preferences; setActivity swaps in the activity's own
     * instance, which the logout dialog then clears.
     */
    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

    BaseActivity mActivity;

    private HAPI() {
    }

    public static HAPI getInstance() {
        if (mInstance == null) {
            mInstance = new HAPI();
        }
        return mInstance;
    }

    /**
     * Must be called before a duplicated-key response is handled, since the listener builds its
     * dialog and launches login from this activity.
     */
    public void setActivity(BaseActivity activity) {
        mActivity = activity;
        mSharedPreferences = mActivity._SharedPreferences;
    }

    /**
     * Replaces the whole static map, so any earlier keys are dropped; the session string goes
     * under apiKey next to wlCode from BuildConfig.
     */
    public void setHeader(String session) {
        mHeader = new HashMap<>();
        mHeader.put("apiKey", session);
        mHeader.put("wlCode", BuildConfig.WlCode);
    }

    public Map<String, String> getHeader() {
        // Rebuilds from the stored Session value when the map is missing or was emptied, as after
        // the logout dialog calls clear(), so this never returns null.
        if (mHeader == null || mHeader.isEmpty()) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
            setHeader(mSharedPreferences.getString("Session", ""));
        }
        return mHeader;
    }

    /**
     * Reads Session fresh from preferences on each call rather than relying on mHeader, and leaves
     * the validity rule to Validator.isValidString.
     */
    public boolean isValidSession() {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        }
        String session = mSharedPreferences.getString("Session", "");
        return Validator.isValidString(session);
    }

    /**
     * Each call builds a new Geeksone client with a JSON content type and a 10000 timeout, and
     * registers this instance so OnGlobalListener sees the response.
     */
    public void Get(Container container) {
        new Geeksone("application/json")
                .setTimeout(10000)
                .setOnGlobalListener(this)
                .GET(container);
    }

    public void POST(Container container) {
        new Geeksone("application/json")
                .setTimeout(10000)
                .setOnGlobalListener(this)
                .POST(container);
    }

    @Override
    public void OnGlobalListener(Container container, Geeksone geeksone) {
        Logger.d("URL: " + container.getURL());
        if (geeksone.getJSON() != null) {
            Logger.json(geeksone.getJSON());

            BasicResponse basicResponse = geeksone.getClazz(BasicResponse.class);
            // Only error code -500 together with the api.duplicated.user.apikey message triggers
            // the forced logout; other errors are only logged here.
            if (basicResponse.getErrorCode() != null && basicResponse.getErrorCode().equals("-500")) {
                if (basicResponse.getMessage().equalsIgnoreCase("api.duplicated.user.apikey")) {
                    MDialog.MessageBuilder(mActivity, mActivity.getString(R.string.api_duplicated_user_apikey))
                            .setPositiveButton(mActivity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing all preferences removes Session, and the emptied
                                    // mHeader makes the next getHeader call rebuild from that
                                    // cleared store.
                                    mSharedPreferences.edit().clear().apply();
                                    mHeader.clear();
                                    dialog.dismiss();
                                    Intent intent = new Intent(mActivity, LoginActivity.class);
                                    mActivity.startActivity(intent);
                                    mActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                                }
                            }).show();
                }
            }
        } else {
            // With no JSON body, the raw response is logged as an error.
            Logger.e("Response", geeksone.getResponse());
        }
    }
}
