/*
 * Checks MainActivity against the local Backend that TestBackend starts once for the class. The
 * first test opens the app from its launcher intent and checks the pager and bottom navigation:
 * three pages, three items, the first page selected. It then waits until Warehouse holds the
 * workout categories and the profile of the member signed in through stored preferences. The
 * second test checks that the "startFragment" extra selects the page both when the activity is
 * created and when a new intent reaches the running activity.
 */
package com.talbefen.moveon_android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.controller.MainCtrl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        // Sets the moveon.host system property to the backend's URL before any activity is built,
        // so the app's requests go there.
        TestBackend.start();
    }

    @Test
    public void launcherShowsThePagesAndLoadsConstantsAndTheSignedInProfile() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers and logs in on the backend; the returned apiKey is stored as the "Session"
        // preference that the app reads.
        String session = TestBackend.signUp("lee@example.com", "password1", "Lee Chong Wei");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Session", session).commit();
        // HAPI keeps its header in a static field; it is cleared after the session changes so no
        // header from an earlier test carries over.
        HAPI.mHeader = null;

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        MainCtrl controller = activity.getController();
        assertEquals(3, controller.mViewPager.getAdapter().getCount());
        assertEquals(3, controller.mBottomNavigationView.getMenu().size());
        assertEquals(0, controller.mViewPager.getCurrentItem());

        // Answers arrive on a background thread; await idles the main looper until both values are
        // in Warehouse, and fails the test after 10 seconds.
        TestBackend.await(() -> Warehouse.getInstance().getProfileResp() != null
                && Warehouse.getInstance().getConstantKeyItem().getCategoryWorkout() != null);
        assertEquals("Running", Warehouse.getInstance().getConstantKeyItem().getCategoryWorkout().get(0).getValue());
        assertEquals("Lee Chong Wei", Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getName());
    }

    @Test
    public void startFragmentSelectsItsPage() {
        // The extra is the page index as a string: "2" is the third page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("startFragment", "2");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals(2, controller.get().getController().mViewPager.getCurrentItem());
        // newIntent hands the extra to the activity that already exists, so the page must also be
        // chosen on new intents; "0" returns to the first page, whose navigation item is the
        // events one.
        controller.newIntent(new Intent(intent).putExtra("startFragment", "0"));
        assertEquals(0, controller.get().getController().mViewPager.getCurrentItem());
        assertEquals(R.id.navigation_events, controller.get().getController().mBottomNavigationView.getSelectedItemId());
    }
}
