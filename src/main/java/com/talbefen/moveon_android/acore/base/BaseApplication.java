/*
 * Application subclass that starts the app's SDKs when the process starts and then sends analytics
 * events. onCreate stores the instance for getInstance and then initializes Facebook, OneSignal,
 * Fresco, Firebase and Crashlytics in sequence. sendEvent lazily creates its Google Analytics
 * tracker and Facebook logger and reports screens or events to them.
 */
package com.talbefen.moveon_android.acore.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.service.CustomNotificationReceivedHandler;
import com.onesignal.OneSignal;

public class BaseApplication extends Application {
    private Tracker mTracker;
    private AppEventsLogger mLogger;
    /**
     * Set in onCreate; getInstance returns null if called before the application has been created.
     */
    private static BaseApplication INSTANCE;

    public static BaseApplication getInstance() {
        return INSTANCE;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        C.getSelectedHost(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());

        OneSignal.startInit(this).
                inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).
                setNotificationReceivedHandler(new CustomNotificationReceivedHandler(getApplicationContext())).
                init();

        AppEventsLogger.activateApp(this);

        Fresco.initialize(
                this,
                ImagePipelineConfig.newBuilder(this)
                        .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                        .setResizeAndRotateEnabledForNetwork(true)
                        .setDownsampleEnabled(true)
                        .build()
        );
        // Must run before setCrashlytics, because FirebaseCrashlytics.getInstance depends on the
        // default Firebase app.
        FirebaseApp.initializeApp(this);
        setCrashlytics();
        getOneSignalId();
    }

    void setCrashlytics() {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("BuildConfig.DEBUG", BuildConfig.DEBUG);
        firebaseCrashlytics.setCustomKey("BuildConfig.FLAVOR", BuildConfig.FLAVOR);
        firebaseCrashlytics.setCustomKey("BuildConfig.IS_DEV", BuildConfig.IS_DEV);

        // Uses the value of C.UID at startup, so the user id is taken once per process rather than
        // updated later.
        firebaseCrashlytics.setUserId(String.valueOf(C.UID));
    }


    public void getOneSignalId() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // The callback fires when OneSignal reports the ids, and only then does
                // C.ONESIGNAL_PLAYER_ID take the player id.
                C.ONESIGNAL_PLAYER_ID = userId;
                Log.e("Debug", userId);
            }
        });
    }

    /**
     * Send data to GA and Facebook
     *
     * @param type 0 - Screen
     *             1 - Screen with title
     *             2 - Event with action and label
     */
    public void sendEvent(int type, String... args) {
        // Both loggers are created on first use and then reused by later calls.
        if (mLogger == null) mLogger = AppEventsLogger.newLogger(this);
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        Logging(type, args);
        Bundle params = new Bundle();
        switch (type) {
            case 0:
                mTracker.setScreenName(args[0]);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                mLogger.logEvent(args[0]);
                break;
            case 1:
                // For example, args "Profile/" and "run" set the screen name to "Profile/RUN" and
                // log the Facebook event "Profile" with the title "RUN".
                mTracker.setScreenName(args[0] + args[1].toUpperCase());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                params.putString("title", args[1].toUpperCase());
                mLogger.logEvent(args[0].replace("/", ""), params);
                break;
            // Type 2 reaches only Facebook and needs three args. Any other type is logged locally
            // and sent nowhere.
            case 2:
                params.putString("action", args[1]);
                params.putString("label", args[2]);
                mLogger.logEvent(args[0], params);
                break;
        }
    }

    /**
     * Builds a single line from the type and each argument. For example, type 2 with "a", "b"
     * gives "Type : 2 || | args[0] = a | args[1] = b".
     */
    void Logging(int eventType, String... args) {
        String logging = "Type : " + eventType + " ||";
        for (int i = 0; i < args.length; i++) {
            logging += " | " + String.format("args[%d] = %s", i, args[i]);
        }
        Log.e("Event Logging", logging);
    }
}
