package com.talbefen.moveon_android.acore.helper;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** Checks of the device. */
public class HSystem {

    /**
     * True when Google Play services are ready. Otherwise Google's dialog to install or update
     * them is shown (when the user can fix it) and the answer is false.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        if (status == ConnectionResult.SUCCESS) return true;
        if (availability.isUserResolvableError(status)) {
            availability.getErrorDialog(activity, status, 9000).show();
        }
        return false;
    }
}
