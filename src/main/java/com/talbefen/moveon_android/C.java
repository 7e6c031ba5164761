package com.talbefen.moveon_android;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide constants and state: the server host, the signed-in member and the endpoints.
 */
public class C {
    /** Indexed by the SERVER_HOST picker: 0 STAGE, 1 UAT, 2 PROD. */
    public static final String[] HOSTS = {"https://stage.moveon.example", "https://uat.moveon.example",
            "https://api.moveon.example"};
    public static String HOST = HOSTS[2];
    public static String UID = "";
    public static String ONESIGNAL_PLAYER_ID = "";
    public static final SimpleDateFormat API_DATE_PARSER_V2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Reads the picked server (PROD by default); the moveon.host system property, when set,
     * points the app at a server on this machine instead.
     */
    public static void getSelectedHost(Context context) {
        HOST = HOSTS[PreferenceManager.getDefaultSharedPreferences(context).getInt("SERVER_HOST", 2)];
        String local = System.getProperty("moveon.host");
        if (local != null && !local.isEmpty()) HOST = local;
    }

    public static class URL {
        /** Built on HOST when first used, after the start-up has picked it. */
        public static class App {
            public static final String GET_EVENT_DETAILS = HOST + "/api/events/%s";
            public static final String GET_VIRTUAL_RUN_DETAILS = HOST + "/api/virtual-runs/%s";
            public static final String GET_GREENLIGHT_STATUS = HOST + "/api/events/%s/greenlight";
            public static final String GET_UPCOMING_EVENT = HOST + "/api/workout/upcoming";
            public static final String GET_SUCCESSFUL_INVITES = HOST + "/api/referrals/count";
            public static final String REGISTER_EVENT = HOST + "/api/events/register";
            public static final String MULTIPLE_REGISTER_VIRTUAL_RUN = HOST + "/api/virtual-runs/register";
            public static final String SAVE_MERCHANDISE_ORDER = HOST + "/api/merchandise/orders";
            public static final String VALIDATE_COUPON = HOST + "/api/vouchers/validate";
        }
    }
}
