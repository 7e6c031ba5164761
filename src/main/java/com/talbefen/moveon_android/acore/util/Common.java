package com.talbefen.moveon_android.acore.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.util.Patterns;

import com.talbefen.moveon_android.activity.MainActivity;

public class Common {

    public static boolean IsEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Letters and spaces, plus ' . - and @ (as in "bin"/"binti" names), with digits when allowed. */
    public static boolean IsName(boolean allowDigits, String name) {
        return name != null && name.matches(allowDigits ? "[\\p{L}0-9 .'@/-]+" : "[\\p{L} .'@/-]+");
    }

    /** Starts the launcher and ends this process, so that a fresh start reads the start-up settings. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
