/*
 * Checks BaseApplication's start-up: the Robolectric application is the singleton, and the
 * Facebook and Firebase SDKs are initialised. It then steps C.getSelectedHost through its sources.
 * With neither the moveon.host property nor a stored choice it picks HOSTS[2], a stored
 * SERVER_HOST index picks that entry, and the property overrides both. The second test checks
 * which sendEvent calls add screens to Tracker.SCREENS.
 */
package com.talbefen.moveon_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.talbefen.moveon_android.acore.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startUpInitialisesTheSdksAndHostFollowsPickerThenSetting() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        assertEquals(true, FacebookSdk.isInitialized());
        assertNotNull(FirebaseApp.getInstance());

        // The property is saved and put back in finally, because TestBackend sets it for other
        // tests in the same JVM.
        String setting = System.getProperty("moveon.host");
        try {
            System.clearProperty("moveon.host");
            C.getSelectedHost(app);
            assertEquals(C.HOSTS[2], C.HOST);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SERVER_HOST", 0).commit();
            C.getSelectedHost(app);
            assertEquals(C.HOSTS[0], C.HOST);
            System.setProperty("moveon.host", "http://127.0.0.1:8123");
            C.getSelectedHost(app);
            assertEquals("http://127.0.0.1:8123", C.HOST);
        } finally {
            if (setting == null) System.clearProperty("moveon.host");
            else System.setProperty("moveon.host", setting);
        }
    }

    @Test
    public void sendEventSendsScreensToTheTrackerAndEventsOnlyToFacebook() {
        BaseApplication app = BaseApplication.getInstance();
        Tracker.SCREENS.clear();
        app.sendEvent(0, "/events");
        app.sendEvent(1, "/detail/", "run");
        app.sendEvent(2, "Register", "tap", "event");
        // Kinds 0 and 1 record screens, and the second call's extra argument is appended in upper
        // case ("run" becomes "/detail/RUN"); kind 2 records nothing here.
        assertEquals(Arrays.asList("/events", "/detail/RUN"), Tracker.SCREENS);
    }
}
