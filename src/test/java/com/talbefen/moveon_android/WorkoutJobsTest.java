/*
 * Drives the workout features end to end against the local Backend. These include starting runs
 * and competitions from the workout tab, locations passing through WorkOutLocationServiceV2 into
 * WorkoutManager and the screen, over-speed warnings, pausing, stopping into the summary, an
 * unsent workout offered again, submission with a photo or by hand, the history and its filter,
 * and the route map. State is shared across tests and cleared in member(): the backend's event
 * lists are emptied and restored from a copy after the class, each test signs up a new member, and
 * static singletons and caches are reset. idle advances the main looper's clock so that timers run
 * without real waiting; the workout clock follows the wall clock instead.
 */
package com.talbefen.moveon_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.*;
import android.media.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.*;
import com.google.android.gms.common.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.*;
import com.google.gson.*;
import com.talbefen.moveon_android.activity.*;
import com.talbefen.moveon_android.activity.profile.*;
import com.talbefen.moveon_android.acore.util.UGson;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.fragment.WorkOutFragment;
import com.talbefen.moveon_android.model.SubmitVirtualRunRequest;
import com.talbefen.moveon_android.model.beans.*;
import com.talbefen.moveon_android.service.*;
import com.talbefen.moveon_android.workout.WorkoutCalculator;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.lang.reflect.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.function.Supplier;

import server.Backend;
import server.EventApi;

/** The workout jobs from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkoutJobsTest.PlayServices.class)
public class WorkoutJobsTest {
    /** Device state: Play services installed. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Robolectric calls this in place of GoogleApiAvailability's check, so Play services
         * always count as available.
         */
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * One day in milliseconds, used to place event dates relative to now.
     */
    static final long DAY = 86400000L;
    /**
     * Preferences key under which the app keeps the workout in progress as LocationBean JSON; a
     * workout left unsent is found through it.
     */
    static final String SAVED = "5869A6818E5A5";
    static Backend backend;
    /**
     * Copy of the backend's event lists taken before any test changes them, written back after the
     * class so later classes see them.
     */
    static JsonObject shippedEvents;
    static Application app;
    /**
     * apiKey of the member signed up for the current test; call sends it as a header.
     */
    String key;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.start();
        // deepCopy keeps the copy apart from the per-test clearing of backend.events.
        shippedEvents = backend.events.deepCopy();
    }

    @AfterClass
    public static void restoreEvents() {
        // JsonObject.add replaces the list stored under that name.
        for (String list : shippedEvents.keySet()) backend.events.add(list, shippedEvents.get(list));
    }

    /** A signed-in member with a body, no events; location permitted and on, the location service at hand. */
    @Before
    public void member() throws PackageManager.NameNotFoundException {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with empty event lists and adds what it needs through event().
        for (String list : shippedEvents.keySet()) backend.events.add(list, new JsonArray());
        // nanoTime makes each email unique, because members stay on the shared backend between
        // tests.
        key = TestBackend.signUp("w" + System.nanoTime() + "@example.com", "password1", "Nurul Aina");
        // Height, weight and gender go into the calorie figure checked later; the date of birth
        // comes from signUp.
        for (String[] field : new String[][]{{"height", "160"}, {"weight", "55"}, {"gender", "female"}}) {
            backend.sessions.get(key).profile.getAsJsonObject("member").addProperty(field[0], field[1]);
        }
        prefs().edit().putString("Session", key).commit();
        // Static state from earlier tests is cleared: HAPI's header, the cached profile, the
        // workout, the running flag and Fit tracking.
        HAPI.mHeader = null;
        Warehouse.getInstance().setProfileResp(null);
        WorkoutManager.reset();
        MainActivity.isRunning = false;
        GoogleFitController.getInstance().setTrackingWithFit(false);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>()); // roots of an earlier test's files
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null); // an earlier test's receivers
        // What the phone's permission screen offers: the permissions that the manifest declares.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is created here and its binder registered, so the app's bindService for
        // WorkOutLocationServiceV2 connects to this instance.
        WorkOutLocationServiceV2 service = Robolectric.buildService(WorkOutLocationServiceV2.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WorkOutLocationServiceV2.class), service.onBind(null));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** An event of the stand-in, from and to days from now. */
    static void event(String list, int id, String name, String type, double km, double from, double to) {
        // Dates are now plus the given days: from -1 and to 30 is running since yesterday for a
        // month, and from 10 starts in ten days.
        backend.events.getAsJsonArray(list).add(JsonParser.parseString("{id:" + id + ",name:'" + name + "',type:'" + type + "',distance:" + km
                + ",startDate:" + (System.currentTimeMillis() + (long) (from * DAY)) + ",endDate:" + (System.currentTimeMillis() + (long) (to * DAY)) + "}"));
    }

    void registered(int run) {
        // Adds a confirmed virtual_run record to this member's records on the backend directly, as
        // if the member had registered through the app.
        EventApi.records(backend.sessions.get(key)).add(JsonParser.parseString("{type:'virtual_run',id:" + run + ",status:'CONFIRMED'}").getAsJsonObject());
    }

    /**
     * A request to the backend as this member; body, when given, is written as the request body,
     * and the answer is parsed as a JSON object.
     */
    JsonObject call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("apiKey", key);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes());
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes())).getAsJsonObject();
    }

    JsonObject history(int index) throws IOException {
        // startDate=0 asks for all history; viewAObject holds the array of workouts.
        return call("GET", "/api/workout/history?startDate=0", null).getAsJsonArray("viewAObject").get(index).getAsJsonObject();
    }

    static void idle(int seconds) {
        // Advances the main looper's clock and runs all that falls due, so delayed posts and
        // timers fire at once; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The app from its launcher, on the workout tab, its answers in. */
    static ActivityController<MainActivity> launch() {
        // Built without an intent, as the launcher starts it; the click selects the workout tab.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.navigation_workout).performClick();
        // Ready once the workout page has its history answer and Warehouse has the profile.
        TestBackend.await(() -> page(controller.get()).mWorkoutHistoryResp != null && Warehouse.getInstance().getProfileResp() != null);
        return controller;
    }

    static WorkOutFragment page(MainActivity main) {
        // The second fragment held by the fragment manager is taken as the workout page.
        return (WorkOutFragment) main.getSupportFragmentManager().getFragments().get(1);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static Dialog dialog() {
        // The most recent dialog, shown or not; shown() checks isShowing.
        return ShadowDialog.getLatestDialog();
    }

    static String shown() {
        // Gives an empty string when no dialog is showing or it has no standard message view, so
        // the comparisons never meet null.
        TextView message = dialog() == null || !dialog().isShowing() ? null : dialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Dialogs may be AppCompat or framework AlertDialogs, which share no type with getButton;
     * idle(0) then runs what the click posted.
     */
    static void press(int button) {
        (dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getButton(button) : ((android.app.AlertDialog) dialog()).getButton(button)).performClick();
        idle(0);
    }

    static void tap(RecyclerView list, int position) {
        // A measure and layout pass makes the RecyclerView create its view holders; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void tapSlide(MainActivity main, String title) {
        // Clicks each child of the slider's pager whose title matches.
        ViewGroup pager = page(main).getView().findViewById(R.id.daimajia_slider_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.tvTitle).equals(title)) pager.getChildAt(i).performClick();
        }
    }

    /**
     * Opens the competition's terms dialog, ticks the terms and registers; a countdown(...) call
     * follows in the tests.
     */
    static void register(MainActivity main, String title) {
        tapSlide(main, title);
        ((CheckBox) dialog().findViewById(R.id.cbTnc)).setChecked(true);
        dialog().findViewById(R.id.llRegister).performClick();
    }

    /** Declines Fit, counts down, hands the result to the page: its request code. */
    static int countdown(MainActivity main) {
        // The first dialog after starting offers Fit; the negative button declines it, and the
        // countdown activity is then started for a result.
        press(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // CountDownTimerActivity is built from the started intent; three seconds of looper time
        // bring it to finishing.
        CountDownTimerActivity count = Robolectric.buildActivity(CountDownTimerActivity.class, started.intent).setup().get();
        idle(3);
        assertTrue(count.isFinishing());
        // Its result code goes back to MainActivity as the system would deliver it.
        shadowOf(main).receiveResult(started.intent, shadowOf(count).getResultCode(), null);
        // The workout clock is the wall clock's: let it pass a second.
        TestBackend.await(() -> {
            idle(1);
            return !text(main, R.id.tvFirstTime).equals("0:00:00");
        });
        // A request made from a fragment carries the fragment's index in the upper 16 bits; the
        // mask leaves the page's own code, such as 100 for a run.
        return started.requestCode & 0xffff;
    }

    static long seconds(String clock) {
        // Reads H:MM:SS; for example "0:01:05" is 65 seconds.
        String[] parts = clock.split(":");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    /** A GPS fix, then five seconds. */
    static void fix(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(3.1 + lat);
        location.setLongitude(101.6);
        location.setTime(System.currentTimeMillis() + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The location reaches listeners of the GPS provider, the bound service among them.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle(5);
    }

    static void hold(MainActivity main) {
        // A touch down with no up; the second of looper time that follows is the hold.
        main.findViewById(R.id.ctcPause).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(1);
    }

    @Test
    public void workoutPageShowsCompetitionsTheLevelAndTheTermsToStartOne() {
        // A virtual run on since yesterday for 30 days, and a race that starts in 10 days.
        event("virtualRuns", 103, "December Steps", "RUNNING", 3, -1, 30);
        event("virtualRaces", 201, "New Year 10K", "running", 10, 10, 11);
        MainActivity main = launch().get();
        SliderAdapter slides = ReflectionHelpers.getField(main.findViewById(R.id.slider), "mSliderAdapter");
        // Two competitions make two slides and show the stacked card behind them.
        assertEquals(2, slides.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cvCardStackBackground).getVisibility());
        // A new member has run 0 km: Bronze, with 50.01 km to the next level, the first boundary
        // that level_desc lists.
        assertEquals("Bronze Level", text(main, R.id.tvAccountLevel));
        assertEquals("50.01 ", text(main, R.id.tv_running_distance_left));

        // A race not started: coming soon.
        tapSlide(main, "New Year 10K");
        assertEquals(main.getString(R.string.coming_soon), text(dialog().getWindow().getDecorView(), R.id.tvStartNow));
        assertFalse(dialog().findViewById(R.id.llRegister).hasOnClickListeners());
        dialog().dismiss();

        // A virtual run on now: ticked terms start it as a run (100).
        tapSlide(main, "December Steps");
        Dialog terms = dialog();
        terms.findViewById(R.id.llRegister).performClick();
        // Without the tick only a toast appears and the dialog stays open.
        assertEquals(main.getString(R.string.error_workout_tnc), ShadowToast.getTextOfLatestToast());
        ((CheckBox) terms.findViewById(R.id.cbTnc)).setChecked(true);
        terms.findViewById(R.id.llRegister).performClick();
        assertFalse(terms.isShowing());
        assertEquals(main.getString(R.string.workout_google_sign_in_permission), shown());
        assertEquals(100, countdown(main));
        main.findViewById(R.id.ivStop).performClick();

        // Refreshed: one competition, no stacked card; none, the placeholder, which leads to the events.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(main.findViewById(R.id.srlWorkout), "mListener");
        // The refresh listener is read from the layout's private field and called as a pull would
        // call it.
        backend.events.add("virtualRaces", new JsonArray());
        refresh.onRefresh();
        // With only the run left there is one slide, whose bundle holds the competition as
        // "Object".
        TestBackend.await(() -> slides.getCount() == 1 && slides.getSliderView(0).getBundle().getSerializable("Object") != null);
        assertEquals(View.GONE, main.findViewById(R.id.cvCardStackBackground).getVisibility());
        backend.events.add("virtualRuns", new JsonArray());
        refresh.onRefresh();
        // With none there is one placeholder slide whose bundle has no "Object".
        TestBackend.await(() -> slides.getCount() == 1 && slides.getSliderView(0).getBundle().getSerializable("Object") == null);
        idle(1);
        tapSlide(main, main.getString(R.string.workout_no_competition));
        // The placeholder opens MainActivity on page 0, the events.
        assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("startFragment"));
    }

    @Test
    public void aTrackedRunShowsItsProgressWarnsOfOverSpeedPausesAndStopsIntoItsSummary() throws InterruptedException {
        MainActivity main = launch().get();
        // Location off: the settings alert instead of the countdown.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        main.findViewById(R.id.ivRunning).performClick();
        // Declining Fit leads to the location check, which shows the GPS settings alert while
        // location is off.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.gps_content), shown());
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        main.findViewById(R.id.ivRunning).performClick();
        assertEquals(100, countdown(main));

        // Fixes 22 m apart go through the service and the receiver to the workout and the screen.
        for (int i = 0; i <= 3; i++) fix(i * 0.0002);
        LocationBean workout = WorkoutManager.get().getLocationBean();
        View activity = main.findViewById(R.id.llWorkoutActivity);
        // Four locations 0.0002 degrees of latitude apart make three steps of about 22.1 m, 66.3 m
        // in all: 0.07 km on screen and 0.0663 km in the saved request.
        assertEquals("0.07", text(activity, R.id.tvDistance));
        assertTrue(text(activity, R.id.tvSpeed).matches("\\d+\\.\\d\\d"));
        // Each step burns for its own time at its speed, for her body (160 cm, 55 kg, born 1990).
        double kcal = 0;
        // Calories are summed over consecutive locations, using the seconds between them and the
        // speed in m/s times 3.6 as km/h.
        for (int i = 1; i < workout.getData().size(); i++) {
            LocationBean.LocationItem from = workout.getData().get(i - 1), to = workout.getData().get(i);
            kcal += WorkoutCalculator.calculateEnergyExpenditure(160, 55, new Date(631152000000L), WorkoutCalculator.Gender.FEMALE,
                    (to.getTime() - from.getTime()) / 1000, (float) (to.getSpeed() * 3.6));
        }
        // Rounded to whole calories, as the screen shows it.
        assertEquals(String.format("%.0f", kcal), text(activity, R.id.tvCalories));
        // It is saved every 2 s.
        assertEquals(0.0663, UGson.reflect(prefs().getString(SAVED, ""), LocationBean.class).getSubmitRequest().getDistance(), 0.0001);

        // 111 m in ten seconds: over-speed dialog, ringtone, vibration, notice; OK locked 10 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        // From 0.0006 to 0.0016 is 0.001 degrees, about 111 m, within five seconds of location
        // plus five of idle.
        fix(0.0016);
        idle(5);
        Dialog overSpeed = dialog();
        TextView ok = overSpeed.findViewById(R.id.btnOk);
        assertTrue(overSpeed.isShowing() && workout.isOverSpeed());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        // The OK label counts down with no click listener; the listener is set only when the
        // countdown ends.
        TestBackend.await(() -> ok.getText().toString().matches("OK \\(\\d\\) "));
        assertFalse(ok.hasOnClickListeners());
        TestBackend.await(ok::hasOnClickListeners);
        ok.performClick();
        assertFalse(overSpeed.isShowing() || workout.isOverSpeed());

        // Holding the circle for a second pauses; play resumes, and the time paused is left out.
        hold(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llResume).getVisibility());
        // A real sleep, because the workout clock follows the wall clock: three seconds paused
        // must pass in real time.
        Thread.sleep(3000);
        main.findViewById(R.id.ivPlay).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.llResume).getVisibility());
        idle(0);
        // The saved request's startDate gives the real seconds since the start; the clock on
        // screen must show at least the 3 paused seconds less.
        long started = JsonParser.parseString(prefs().getString(SAVED, "")).getAsJsonObject().getAsJsonObject("submitRequest").get("startDate").getAsLong();
        long sinceStart = (System.currentTimeMillis() - started) / 1000;
        assertTrue(seconds(text(main, R.id.tvFirstTime)) <= sinceStart - 3);
        idle(2);

        // Tracked by Fit too, stop reads its steps through the stand-in: none, so the location distance stays.
        GoogleFitController.getInstance().setStartTime(new Date());
        GoogleFitController.getInstance().setTrackingWithFit(true);
        main.findViewById(R.id.ivStop).performClick();
        idle(1);
        ShadowActivity.IntentForResult summary = shadowOf(main).getNextStartedActivityForResult();
        // 120 is the summary's request code; the intent carries the workout's own code, 100.
        assertEquals(120, summary.requestCode & 0xffff);
        assertEquals(100, summary.intent.getIntExtra("Code", 0));
        SubmitVirtualRunRequest request = WorkoutManager.get().getLocationBean().getSubmitRequest();
        // The submitted distance is the location total converted from metres to km.
        assertEquals(workout.getTotalDistance() / 1000, request.getDistance(), 0.0001);
        assertTrue(request.getCalories() > 0);

        // Back asks to forfeit; OK drops it; the result (120) restores the page.
        WorkOutSummaryV2Activity screen = Robolectric.buildActivity(WorkOutSummaryV2Activity.class, summary.intent).setup().get();
        assertEquals("RUNNING", text(screen, R.id.tvType));
        screen.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertFalse(prefs().contains(SAVED));
        // Handing the summary's result to MainActivity ends the running state and shows the
        // navigation again.
        shadowOf(main).receiveResult(summary.intent, shadowOf(screen).getResultCode(), null);
        assertFalse(MainActivity.isRunning);
        assertEquals(View.VISIBLE, main.getController().mBottomNavigationView.getVisibility());
    }

    @Test
    public void aCompetitionStopsItselfAtItsDistanceAndAHoldBeforeAsksToDiscardIt() {
        // A 0.1 km race, on since yesterday.
        event("virtualRaces", 201, "Sunset 100 M", "running", 0.1, -1, 1);
        MainActivity main = launch().get();
        register(main, "Sunset 100 M");
        // 110 is the competition's request code.
        assertEquals(110, countdown(main));
        fix(0);
        fix(0.0002);
        hold(main);
        // In a competition the hold asks whether to be disqualified; the negative button carries
        // on.
        assertEquals(main.getString(R.string.error_disqualified), shown());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Four more steps of 22.1 m bring the total past 100 m; the workout then stops into its
        // summary with no tap, credited at exactly 0.1 km.
        for (int i = 2; i <= 5; i++) fix(i * 0.0002);
        Intent summary = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(110, summary.getIntExtra("Code", 0));
        assertEquals("Sunset 100 M", summary.getStringExtra("Name"));
        assertEquals(0.1, WorkoutManager.get().getLocationBean().getSubmitRequest().getDistance(), 0);

        // A confirmed discard ends it without a summary (closing one clears the workout).
        WorkoutManager.reset();
        register(main, "Sunset 100 M");
        countdown(main);
        hold(main);
        // The positive button confirms the discard: the category choice shows again and no summary
        // is started.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llWorkoutCategory).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** Whether this distance since the last check warns at the next. */
    static boolean warns(double metres) {
        LocationBean workout = WorkoutManager.get().getLocationBean();
        // Sets the distance counted since the last check; after ten seconds the check has run,
        // zeroed it, and set or cleared the over-speed flag.
        workout.setTotalReferenceDistance(metres);
        idle(10);
        assertEquals(0, workout.getTotalReferenceDistance(), 0);
        return workout.isOverSpeed();
    }

    @Test
    public void overSpeedIsMoreThan100MetresIn10SecondsOnFootAnd250OnABike() {
        // An empty height on the profile; the calories then stay at 0.
        backend.sessions.get(key).profile.getAsJsonObject("member").addProperty("height", "");
        MainActivity main = launch().get();
        main.findViewById(R.id.ivRunning).performClick();
        assertEquals(100, countdown(main));
        // 100 m in 10 s does not warn on foot and 101 m does: the limit is strict.
        assertFalse(warns(100));
        assertTrue(warns(101));

        // Tracked by Fit too, with no height on the profile: it stops into its summary, no calories.
        GoogleFitController.getInstance().setStartTime(new Date());
        GoogleFitController.getInstance().setTrackingWithFit(true);
        main.findViewById(R.id.ivStop).performClick();
        idle(1);
        GoogleFitController.getInstance().setTrackingWithFit(false);
        assertEquals(120, shadowOf(main).getNextStartedActivityForResult().requestCode & 0xffff);
        assertEquals(0, (int) WorkoutManager.get().getLocationBean().getSubmitRequest().getCalories());

        // A cycling event starts as a ride (101) after its green light.
        event("workoutEvents", 302, "Bridge Ride", "CYCLING", 40, -0.5, 0.5);
        WorkoutManager.reset();
        main = launch().get();
        register(main, "Bridge Ride");
        TestBackend.await(() -> shown().equals(app.getString(R.string.workout_google_sign_in_permission)));
        assertEquals(101, countdown(main));
        // On a bike 250 m does not warn and 251 m does.
        assertFalse(warns(250));
        assertTrue(warns(251));
    }

    /** A run left unsent: the app is closed while it runs. */
    static void closedDuringARun(double... lats) {
        ActivityController<MainActivity> controller = launch();
        controller.get().findViewById(R.id.ivRunning).performClick();
        countdown(controller.get());
        for (double lat : lats) fix(lat);
        // Pausing, stopping and destroying MainActivity leaves the saved workout in preferences.
        controller.pause().stop().destroy();
    }

    @Test
    public void anUnsentWorkoutIsOfferedOnReturnAndNoDropsIt() {
        closedDuringARun(0, 0.0002);
        // Two locations 0.0002 degrees apart: one step of about 22.1 m is saved.
        assertEquals(22.1, UGson.reflect(prefs().getString(SAVED, ""), LocationBean.class).getTotalDistance(), 0.1);
        launch();
        idle(1);
        // A new launch finds the saved workout and offers it; the negative button drops it and
        // clears its points.
        assertEquals(app.getString(R.string.previous_session_submission_message), shown());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().contains(SAVED));
        assertTrue(WorkoutManager.get().getLocationBean().getData().isEmpty());
    }

    /** The camera's picture, in the file the screen names. */
    static void takePhoto(Activity screen, Supplier<File> file) throws IOException {
        // The positive button of the photo dialog starts the camera for a result.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picture is written to the file the screen gave the camera, and then RESULT_OK is
        // returned to the screen.
        try (FileOutputStream out = new FileOutputStream(file.get())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * Waits until the submitted message shows, confirms it, and expects the screen to close.
     */
    static void submitted(Activity screen) {
        TestBackend.await(() -> shown().equals(screen.getString(R.string.workout_submitted)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void itsSummaryCreditsTheRegisteredRunsAndSubmitsItWithAPhoto() throws Exception {
        event("virtualRuns", 103, "December Steps", "RUNNING", 3, -1, 30);
        event("virtualRuns", 104, "Year End Run", "RUNNING", 5, -2, 20);
        event("virtualRuns", 105, "Merdeka Ride", "CYCLING", 30, -2, 20);
        // All three runs are registered, but only the two running ones apply to a run.
        for (int run = 103; run <= 105; run++) registered(run);
        // Three locations make two steps of about 22.1 m: 0.04 km on the summary.
        closedDuringARun(0, 0.0002, 0.0004);

        // Back on the page, OK opens the unsent workout's summary.
        ActivityController<MainActivity> controller = launch();
        idle(1);
        // The positive button on the unsent-workout offer opens its summary with code 100.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(100, opened.getIntExtra("Code", 0));
        WorkOutSummaryV2Activity summary = Robolectric.buildActivity(WorkOutSummaryV2Activity.class, opened).setup().get();
        assertEquals("RUNNING", text(summary, R.id.tvType));
        assertEquals("0.04", text(summary, R.id.tvDistance));

        // The member's running runs: the first always counts.
        RecyclerView runs = summary.findViewById(R.id.RecyclerView);
        TestBackend.await(() -> runs.getAdapter() != null);
        // Two running runs of the three registered; the cycling run is left out.
        assertEquals(2, runs.getAdapter().getItemCount());
        tap(runs, 0);
        tap(runs, 1);
        assertTrue(((CheckBox) runs.getChildAt(0).findViewById(R.id.cbEvent)).isChecked());
        assertFalse(((CheckBox) runs.getChildAt(1).findViewById(R.id.cbEvent)).isChecked());

        // Submit asks for a photo, which goes with it.
        summary.findViewById(R.id.btnSubmit).performClick();
        takePhoto(summary, () -> WorkOutSummaryV2Activity.tempFile);
        submitted(summary);
        assertFalse(prefs().contains(SAVED));

        // The stand-in keeps it for the history and the totals the page shows on return.
        JsonObject sent = history(0);
        // 0.0442 km: two steps of about 22.1 m.
        assertEquals(0.0442, sent.get("distance").getAsDouble(), 0.0001);
        // Only 103, the ticked first run, is credited.
        assertEquals("[103]", sent.get("virtualRunIds").toString());
        assertEquals(1, sent.getAsJsonArray("photoUrl").size());
        assertTrue(sent.get("location").getAsString().contains("{\"latitude\":3.1004,\"longitude\":101.6}"));
        controller.pause().resume();
        // 50.01 less 0.04 leaves 49.97 km to the next level once the page resumes.
        TestBackend.await(() -> text(controller.get(), R.id.tv_running_distance_left).equals("49.97 "));
    }

    @Test
    public void manualSubmissionSendsThePhotoDurationAndDistanceForTheRegisteredRuns() throws Exception {
        event("virtualRuns", 103, "December Steps", "RUNNING", 3, -1, 30);
        event("virtualRuns", 104, "Year End Run", "RUNNING", 5, -2, 20);
        registered(103);
        registered(104);
        MainActivity main = launch().get();
        main.findViewById(R.id.btnSubmitManually).performClick();
        ManualSubmissionActivity manual = Robolectric.buildActivity(ManualSubmissionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView runs = manual.findViewById(R.id.rvEvent);
        TestBackend.await(() -> runs.getAdapter() != null);
        // The second run, unticked, stays so when the list is bound again.
        tap(runs, 1);
        manual.findViewById(R.id.btnRunning).performClick();
        tap(runs, 0);
        // The photo frame opens the photo dialog whose positive button takePhoto presses.
        manual.findViewById(R.id.rlFrame).performClick();
        takePhoto(manual, () -> ManualSubmissionActivity.mTempFile);
        assertEquals(View.VISIBLE, manual.findViewById(R.id.ivPhoto).getVisibility());
        ((TextView) manual.findViewById(R.id.etMin)).setText("45");
        ((TextView) manual.findViewById(R.id.etDistance)).setText("7.5");
        idle(2); // taps in the clock's first 2 s count as repeats
        manual.findViewById(R.id.btnSubmit).performClick();
        submitted(manual);
        JsonObject sent = history(0);
        assertTrue(sent.get("manualSubmission").getAsBoolean());
        // 45 minutes is 2700000 ms; 7.5 km in 0.75 h gives 10 km/h.
        assertEquals(2700000, sent.get("duration").getAsLong());
        assertEquals(10.0, sent.get("averageSpeed").getAsDouble(), 1e-9);
        // Run 104 stayed unticked after the list was bound again.
        assertEquals("[103]", sent.get("virtualRunIds").toString());
    }

    @Test
    public void historyListsWorkoutsWithTotalAndLevelsFiltersThemAndOpensThem() throws Exception {
        MainActivity main = launch().get();
        main.findViewById(R.id.cvWorkoutLevel).performClick();
        WorkOutHistoryActivity history = Robolectric.buildActivity(WorkOutHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With no workouts the total is 0.00 and the empty view shows.
        TestBackend.await(() -> text(history, R.id.tvFilter).equals("Total: 0.00 KM"));
        assertEquals(View.VISIBLE, history.findViewById(R.id.llNoResult).getVisibility());

        // A run with a route, a ride with a photo; refreshed.
        long end = System.currentTimeMillis() - 60000;
        // The route is a JSON string inside the body; both workouts end a minute or more before
        // now.
        call("POST", "/api/workout/submit", "{distance:3.2,duration:1200000,category:'RUNNING',startDate:" + (end - 1200000)
                + ",endDate:" + (end - 1) + ",route:'[{lat:3.1,lng:101.6},{lat:3.12,lng:101.61}]'}");
        call("POST", "/api/workout/manual", "{distance:10,duration:1800000,category:'CYCLING',startDate:" + (end - 1800000)
                + ",endDate:" + end + ",photo:'AAAA'}");
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(history.findViewById(R.id.srlWorkoutHistory), "mListener");
        refresh.onRefresh();
        // 3.2 plus 10 gives the 13.20 km total.
        TestBackend.await(() -> text(history, R.id.tvFilter).equals("Total: 13.20 KM") && text(history, R.id.tvTotalRunningKm).equals("3.20"));
        RecyclerView list = history.findViewById(R.id.RecyclerViewWorkoutHistory);
        assertEquals("10.00", text(history, R.id.tvTotalCyclingKm));
        history.findViewById(R.id.ivWorkoutInfo).performClick();
        // The level boundaries are 50, 200 and 500 km, with each next level starting 0.01 above.
        assertEquals(String.format(app.getString(R.string.level_desc), 50.0, 50.01, 200.0, 200.01, 500.0, 500.01),
                text(dialog().getWindow().getDecorView(), R.id.running_msg));
        dialog().findViewById(R.id.llbtnOK).performClick();

        // The filter screen (140): rides only.
        history.findViewById(R.id.cvFilterWorkout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(history).getNextStartedActivityForResult();
        // Requested from the activity itself, so no fragment bits and no mask.
        assertEquals(140, asked.requestCode);
        WorkOutFilterActivity filter = Robolectric.buildActivity(WorkOutFilterActivity.class, asked.intent).setup().get();
        RadioGroup categories = filter.findViewById(R.id.rgCategory);
        // The third radio button picks cycling, which leaves only the 10 km ride.
        categories.check(categories.getChildAt(2).getId());
        filter.findViewById(R.id.btnApply).performClick();
        shadowOf(history).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        TestBackend.await(() -> text(history, R.id.tvFilter).equals("Total: 10.00 KM"));

        // An item opens its summary (Mode 1, 121): the ride's photo, viewed on a tap; the run's route.
        tap(list, 0);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("Mode", 0));
        // Mode 1 and code 121 open the summary of a workout already sent.
        assertEquals(121, opened.getIntExtra("Code", 0));
        WorkOutSummaryV2Activity ride = Robolectric.buildActivity(WorkOutSummaryV2Activity.class, opened).setup().get();
        assertEquals("Cycling", text(ride, R.id.tvType));
        // A ride without a route shows no map.
        assertEquals(View.GONE, ride.findViewById(R.id.llMap).getVisibility());
        ride.findViewById(R.id.llPhoto).performClick();
        assertTrue(dialog().isShowing() && !(dialog() instanceof AlertDialog));
        // The static filter is set to running directly, then the list is refreshed.
        WorkOutHistoryActivity.filterParam.setCategory("RUNNING");
        refresh.onRefresh();
        TestBackend.await(() -> text(history, R.id.tvFilter).equals("Total: 3.20 KM"));
        tap(list, 0);
        // Reset before opening, so the route read below comes from this summary.
        WorkoutManager.reset();
        WorkOutSummaryV2Activity run = Robolectric.buildActivity(WorkOutSummaryV2Activity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, run.findViewById(R.id.llMap).getVisibility());
        // The second route point, latitude 3.12.
        assertEquals(3.12, WorkoutManager.get().getLocationBean().getData().get(1).getLatitude(), 0);
    }

    @Test
    public void mapActivityHandsTheRouteToTheMapWhichDrawsItWithItsStartAndEnd() throws Exception {
        MapLocationBean route = UGson.reflect("{pathList:[{lat:3.1,lng:101.6},{lat:3.11,lng:101.61},{lat:3.12,lng:101.6}]}", MapLocationBean.class);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class).putExtra("Object", route)).setup().get();
        // The maps package draws nothing here: once ready, a map noting what it draws stands in.
        List<String> drawn = new ArrayList<>();
        for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
            for (Method init : factory.getMethods()) {
                // Each factory's static zza method is given a recorder for its parameter's
                // interface, so the factories work without the maps package drawing.
                if (init.getName().equals("zza")) init.invoke(null, recorder(init.getParameterTypes()[0], drawn));
            }
        }
        map.mController.onMapReady(new GoogleMap((IGoogleMapDelegate) recorder(IGoogleMapDelegate.class, drawn)));
        // Three path points make one line of 3; the markers carry the first and last points; the
        // camera moves last.
        assertEquals(Arrays.asList("line 3", "Start Point lat/lng: (3.1,101.6)", "End Point lat/lng: (3.12,101.6)", "camera"), drawn);
    }

    /** A maps interface noting lines, markers and camera moves; it loads at once. */
    static Object recorder(Class<?> type, List<String> drawn) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // The first argument, if any, is what gets noted.
            Object arg = args == null ? null : args[0];
            if (arg instanceof PolylineOptions) drawn.add("line " + ((PolylineOptions) arg).getPoints().size());
            if (arg instanceof MarkerOptions) drawn.add(((MarkerOptions) arg).getTitle() + " " + ((MarkerOptions) arg).getPosition());
            if (method.getName().equals("animateCamera")) drawn.add("camera");
            // The loaded callback runs at once, so code waiting for the map to load goes on.
            if (method.getName().equals("setOnMapLoadedCallback")) method.getParameterTypes()[0].getMethod("onMapLoaded").invoke(arg);
            Class<?> answer = method.getReturnType();
            // Methods that return interfaces get another recorder, so chained calls work;
            // primitives get their zero value from a new one-element array; all else gets null.
            return answer.isInterface() ? recorder(answer, drawn)
                    : answer.isPrimitive() && answer != void.class ? Array.get(Array.newInstance(answer, 1), 0) : null;
        });
    }
}
