/*
 * Builds alert dialogs whose message passes through readable first, so raw server JSON shows only
 * its message text. The variants differ in what OK does: it dismisses the dialog, finishes the
 * activity, or opens the app's system settings page.
 */
package com.talbefen.moveon_android.acore.maker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbefen.moveon_android.R;

/** The app's message dialogs. A server answer passed as text shows its "message". */
public class MDialog {

    public static AlertDialog.Builder MessageBuilder(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(readable(message));
    }

    public static AlertDialog Message(Context context, String message) {
        return MessageBuilder(context, message)
                .setPositiveButton(context.getString(R.string.btn_ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** An error the screen can't go on from: OK closes it. */
    public static AlertDialog CriticalError(final Activity activity, String message) {
        // Not cancelable, so back or an outside tap can't close the dialog without the activity
        // finishing too.
        return MessageBuilder(activity, message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.btn_ok), (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                })
                .show();
    }

    /** A permission the user refused: OK opens the app's settings page. */
    public static AlertDialog PermissionMessage(final Activity activity, String message) {
        return MessageBuilder(activity, message)
                .setPositiveButton(activity.getString(R.string.btn_ok), (dialog, which) -> {
                    dialog.dismiss();
                    // The package URI makes the settings screen open on this app's own details
                    // page.
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                })
                .show();
    }

    private static String readable(String message) {
        // A null message gives empty dialog text rather than a failure.
        if (message == null) return "";
        try {
            // For example {"message":"Wrong password"} shows Wrong password. Plain text such as
            // Timeout fails at parsing or at getAsJsonObject, is caught, and is shown as it is. An
            // object without a usable message also falls through to the whole text.
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            if (json.has("message") && !json.get("message").isJsonNull()) return json.get("message").getAsString();
        } catch (RuntimeException e) {
            // Plain text: shown as it is.
        }
        return message;
    }
}
