/*
 * Robolectric tests that pin down the workout rules: the energy formula, the level card on the
 * history screen, how location fixes add up, the checks and sums of a manual submission, and the
 * date range the filter screen returns. Each test builds its screens with Robolectric and drives
 * them through clicks, typed text or direct calls on their controllers. The tests share state
 * through the default shared preferences and the Warehouse and WorkoutManager singletons, so some
 * tests reset these first. Data from the backend is waited for with TestBackend.await before any
 * assertion that depends on it.
 */
package com.talbefen.moveon_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.talbefen.moveon_android.activity.*;
import com.talbefen.moveon_android.activity.profile.*;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.controller.history.WorkoutHistoryCtrl;
import com.talbefen.moveon_android.model.SubmitVirtualRunRequest;
import com.talbefen.moveon_android.model.beans.*;
import com.talbefen.moveon_android.service.WorkOutLocationReceiver;
import com.talbefen.moveon_android.workout.WorkoutCalculator;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.Calendar;

/** The rules the workout jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutRulesTest {
    /**
     * The Robolectric application, used here for the default shared preferences and for reading
     * string resources to compare with dialog messages.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before all the tests, because the screens built below load data that
     * TestBackend.await later waits for.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView, and with a
     * NullPointerException if the id is not on the screen.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void energyUseFollowsTheBodyTheSpeedAndTheTime() {
        // Thirty years back gives the age of 30 used in the formula: 1648.75 / 24 = 68.70 kcal an
        // hour, times 10 is 686.98 kcal for the 3600 s. The second case gives 1482.75 / 24 × 3.5 /
        // 2 = 108.12 kcal.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        // At rest a day: 10 x 70 kg + 6.25 x 175 cm - 5 x 30 y + 5 = 1648.75 kcal; 10 km/h burns 10 times that.
        assertEquals(1648.75 / 24 * 10, WorkoutCalculator.calculateEnergyExpenditure(175, 70, born.getTime(), WorkoutCalculator.Gender.MALE, 3600, 10), 0.01);
        // A woman's is 166 kcal less; 5 km/h burns 3.5 times; half an hour.
        assertEquals((1648.75 - 166) / 24 * 3.5 / 2, WorkoutCalculator.calculateEnergyExpenditure(175, 70, born.getTime(), WorkoutCalculator.Gender.FEMALE, 1800, 5), 0.01);
        // At speed 0 the result must be exactly 0, since the tolerance is 0.
        assertEquals(0, WorkoutCalculator.calculateEnergyExpenditure(175, 70, born.getTime(), WorkoutCalculator.Gender.MALE, 3600, 0), 0);
    }

    @Test
    public void aLevelEndsAtItsDistanceTheHigherSportCountsAndTheBalanceLeadsToTheNext() {
        // Clears the HAPI singleton field so this test does not reuse an instance left behind by
        // another test.
        HAPI.mInstance = null;
        // Any stored Session value makes the card show distances; clearing the preferences further
        // down gives "  -  " instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Session", "expired").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        WorkOutHistoryActivity card = Robolectric.buildActivity(WorkOutHistoryActivity.class).setup().get();
        // Waits until the card shows a zero total and the Warehouse holds the running levels,
        // which the level card needs.
        TestBackend.await(() -> text(card, R.id.tvFilter).equals("Total: 0.00 KM") && Warehouse.getInstance().getConstantKeyItem().getLevelWorkoutRunning() != null);
        // The stand-in's levels: running 50, 200, 500 km; cycling 150, 600, 1500 km.
        double[][] sums = {{50, 10}, {50.5, 0}, {0, 600.5}, {500.5, 0}};
        // Each row gives the level name, then the running and cycling distance left, each with a
        // trailing space. Example: row two has 50.5 km of running, which is past 50, so the card
        // names Silver; running then has 200 − 50.5 + 0.01 = 149.51 left, and cycling has 150 − 0
        // + 0.01 = 150.01 left. In row three, cycling at 600.5 km is past 600, so the card names
        // Gold, as the higher of the two sports counts.
        String[][] shown = {{"Bronze", "0.01 ", "140.01 "}, {"Silver", "149.51 ", "150.01 "}, {"Gold", "50.01 ", "899.51 "}, {"Platinum", "0.01 ", "150.01 "}};
        for (int i = 0; i < sums.length; i++) {
            // Each row passes its running sum first and its cycling sum second.
            card.mController.populateWorkoutLevel(WorkoutHistoryCtrl.setWorkoutInfo(sums[i][0], sums[i][1]));
            assertEquals(shown[i][0] + " Level", text(card, R.id.tvAccountLevel));
            assertEquals(shown[i][1], text(card, R.id.tv_running_distance_left));
            assertEquals(shown[i][2], text(card, R.id.tv_cycling_distance_left));
        }
        // Checked after the loop, so these visibilities belong to the last row, Platinum, where
        // running is past the top level of 500 km.
        assertEquals(View.GONE, card.findViewById(R.id.llRunningCard).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.llHighestLevel).getVisibility());
        // Without a session no distance is shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        card.mController.populateWorkoutLevel(WorkoutHistoryCtrl.setWorkoutInfo(10, 0));
        assertEquals("  -  ", text(card, R.id.tv_running_distance_left));
    }

    /**
     * Only the latitude changes, so each step runs north–south: 0.0009° is about 99.5 m by
     * Location's distance. The receiver is called directly with the location extra, so no
     * broadcast is registered.
     */
    static void fix(WorkOutLocationReceiver receiver, double lat, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(3.1 + lat);
        location.setLongitude(101.6);
        location.setTime(time);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("MOVEONUPDATES").putExtra(LocationManager.KEY_LOCATION_CHANGED, location));
    }

    @Test
    public void eachFixAddsItsStepToTheOverSpeedCheckAndUnlessOverSpeedToTheWorkout() {
        // Resets the shared workout so that its totals and points start empty.
        WorkoutManager.reset();
        LocationBean workout = WorkoutManager.get().getLocationBean();
        WorkOutLocationReceiver receiver = new WorkOutLocationReceiver();
        fix(receiver, 0, 1000);
        // The second fix comes 10 s after the first, so 99.5 m / 10 s gives the speed of 9.95 seen
        // on point 1.
        fix(receiver, 0.0009, 11000);
        assertEquals(99.5, workout.getTotalDistance(), 0.1);
        assertEquals(99.5, workout.getTotalReferenceDistance(), 0.1);
        assertEquals(9.95, workout.getData().get(1).getSpeed(), 0.01);
        // Over speed, a fix counts for the check only and is invalid.
        workout.setOverSpeed(true);
        // The third step adds another 99.5 m to the reference distance, which becomes 199, while
        // the workout total stays at 99.5. Only this point is marked invalid.
        fix(receiver, 0.0018, 21000);
        assertEquals(99.5, workout.getTotalDistance(), 0.1);
        assertEquals(199.0, workout.getTotalReferenceDistance(), 0.1);
        assertTrue(workout.getData().get(1).isValidPoint());
        assertFalse(workout.getData().get(2).isValidPoint());
    }

    /**
     * Moves the main looper on by two seconds before clicking, so delayed work the screen has
     * posted can run. It returns the message of the latest alert dialog, which is still the
     * earlier dialog if no new one is shown.
     */
    static String submit(ManualSubmissionActivity manual) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        manual.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void type(ManualSubmissionActivity manual, int id, String value) {
        // Focus is taken before the text is set, as it would be when a user types.
        manual.findViewById(id).requestFocus();
        ((EditText) manual.findViewById(id)).setText(value);
    }

    @Test
    public void manualSubmissionChecksPhotoThenDurationThenDistanceCapsMinutesAndSecondsAndTakesTheSpeed() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The category list must be loaded first; the request later comes out as RUNNING without
        // the test picking a category.
        TestBackend.await(() -> Warehouse.getInstance().getConstantKeyItem().getCategoryWorkout() != null);
        ManualSubmissionActivity manual = Robolectric.buildActivity(ManualSubmissionActivity.class).setup().get();
        assertEquals(app.getString(R.string.error_manual_photo_required), submit(manual));
        // Marks the photo as taken without using the camera, so that the next check, the duration,
        // is reached.
        manual.mController.setPhotoTaken(true);
        assertEquals(app.getString(R.string.error_manual_invalid_duration), submit(manual));
        type(manual, R.id.etHour, "1");
        // Minutes of 75 and seconds of 60 are both capped to 59 as they are typed.
        type(manual, R.id.etMin, "75");
        type(manual, R.id.etSecond, "60");
        assertEquals("59", text(manual, R.id.etMin));
        assertEquals("59", text(manual, R.id.etSecond));
        assertEquals(app.getString(R.string.error_manual_invalid_distance), submit(manual));
        // A lone "." gives the same distance error as an empty field.
        type(manual, R.id.etDistance, ".");
        assertEquals(app.getString(R.string.error_manual_invalid_distance), submit(manual));
        type(manual, R.id.etDistance, "12");
        submit(manual);
        SubmitVirtualRunRequest request = manual.mController.getSubmissionReq();
        // 1 h 59 min 59 s is 7199 s, or 7,199,000 ms; 12 km over 7199 / 3600 h is about 6.0008
        // km/h.
        assertEquals(7199000, request.getDuration());
        assertEquals(12 / (7199 / 3600.0), request.getAverageSpeed(), 1e-9);
        assertEquals("RUNNING", request.getCategory());
        // A day or more counts whole: 12 km in 24 h is 0.5 km/h.
        type(manual, R.id.etHour, "24");
        // 24 h is 86,400 s, so 12 km gives 0.5 km/h. The request was fetched only once, so the
        // controller updates that same object on each submission.
        type(manual, R.id.etMin, "0");
        type(manual, R.id.etSecond, "0");
        submit(manual);
        assertEquals(0.5, request.getAverageSpeed(), 1e-9);
    }

    /**
     * Sets the date on the dialog that the click opened, confirms it, then idles the looper so the
     * date-set callback runs.
     */
    static void pick(WorkOutFilterActivity filter, int id, int day) {
        filter.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2025, Calendar.MARCH, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with a NullPointerException if the click sets no result intent.
     */
    static FilterBean apply(WorkOutFilterActivity filter) {
        filter.findViewById(R.id.btnApply).performClick();
        return (FilterBean) shadowOf(filter).getResultIntent().getSerializableExtra("filterParam");
    }

    @Test
    public void theFilterTakesPickedDaysWholeAndResetsToThisYear() {
        WorkOutFilterActivity filter = Robolectric.buildActivity(WorkOutFilterActivity.class).setup().get();
        pick(filter, R.id.tvStartDate, 5);
        pick(filter, R.id.tvEndDate, 9);
        assertEquals("05 Mar 2025", text(filter, R.id.tvStartDate));
        FilterBean picked = apply(filter);
        Calendar day = Calendar.getInstance();
        // Clearing the calendar sets the time of day to 00:00:00.000 in the default time zone. The
        // start of the range is midnight on the 5th.
        day.clear();
        day.set(2025, Calendar.MARCH, 5);
        assertEquals(day.getTimeInMillis(), picked.getStartDate());
        day.set(2025, Calendar.MARCH, 10);
        // The end of the range is one millisecond before midnight on the 10th, so the whole of the
        // 9th is included.
        assertEquals(day.getTimeInMillis() - 1, picked.getEndDate());
        filter.findViewById(R.id.btnReset).performClick();
        // The year of the day before is overwritten while the time stays at midnight, so after a
        // reset the range starts on 1 January of the current year and ends after now.
        day.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 1);
        assertEquals(day.getTimeInMillis(), apply(filter).getStartDate());
        assertTrue(apply(filter).getEndDate() > System.currentTimeMillis());
    }
}
