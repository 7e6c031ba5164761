package com.talbefen.moveon_android;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talbefen.moveon_android.model.beans.LocationBean;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide constants and state: the server host, the signed-in member and the endpoints.
 */
public class C {
    public static LocationBean mLocationList;
    /** Indexed by the SERVER_HOST picker: 0 STAGE, 1 UAT, 2 PROD. */
    public static final String[] HOSTS = {"https://stage.moveon.example", "https://uat.moveon.example",
            "https://api.moveon.example"};
    public static String HOST = HOSTS[2];
    public static String UID = "";
    public static String ONESIGNAL_PLAYER_ID = "";
    public static final SimpleDateFormat API_DATE_PARSER_V2 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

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
            // Start-up and events page
            public static final String GET_CONSTANTS = HOST + "/api/constants";
            public static final String GET_EVENTS = HOST + "/api/events";
            public static final String GET_PROFILE = HOST + "/api/profile";
            // Account area
            public static final String REGISTER = HOST + "/api/register";
            public static final String LOGIN = HOST + "/api/login";
            public static final String LOGIN_FACEBOOK = HOST + "/api/login/facebook";
            public static final String UPDATE_PROFILE = HOST + "/api/profile";
            public static final String UPLOAD_PROFILE_PICTURE = HOST + "/api/profile/picture";
            // Events, virtual runs, vouchers and merchandise area
            public static final String GET_VOUCHER_LIST = HOST + "/api/vouchers";
            public static final String GET_MERCHANDISE_LIST = HOST + "/api/merchandise";
            // Workout area
            public static final String GET_YEARLY_WORKOUT_HISTORY = HOST + "/api/workout/history/yearly?year=%d";
            public static final String GET_WORKOUT_HISTORY = HOST + "/api/workout/history?category=%s&startDate=%d&endDate=%d";
            public static final String GET_REGISTERED_VIRTUAL_RUNS = HOST + "/api/workout/virtual-runs?category=%s";
            public static final String SUBMIT_WORKOUT = HOST + "/api/workout/submit";
            public static final String MANUAL_SUBMISSION = HOST + "/api/workout/manual";
        }
    }
}
