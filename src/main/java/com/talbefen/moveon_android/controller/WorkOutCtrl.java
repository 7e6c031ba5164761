/*
 * Runs a live GPS workout screen. startTask puts four loops on main-thread Handlers: a one-second
 * clock, a one-second path redraw that refreshes distance, average speed and calories, a
 * ten-second over-speed check, and a two-second save of the workout into shared preferences. It
 * also starts location updates. pauseTask removes the clock, path and save loops, and stopTask
 * removes all four, while mStartDate, mPauseDate and mPausedTime carry elapsed time across pauses
 * until stopTask resets them and opens the summary. Holding the pause circle for a full second
 * pauses the workout, or in result code 110 ends the competition run or offers to discard it.
 * State is shared through WorkoutManager's LocationBean, which the loops read and saveWorkoutData
 * writes back.
 */
package com.talbefen.moveon_android.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.WorkoutManager;
import com.talbefen.moveon_android.acore.animation.Motion;
import com.talbefen.moveon_android.acore.animation.Reveal;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.acore.util.UGson;
import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.activity.WorkOutSummaryV2Activity;
import com.talbefen.moveon_android.activity.profile.WorkOutHistoryActivity;
import com.talbefen.moveon_android.api.response.ProfileResp;
import com.talbefen.moveon_android.controller.history.WorkoutHistoryCtrl;
import com.talbefen.moveon_android.model.SubmitVirtualRunRequest;
import com.talbefen.moveon_android.model.beans.CoordinateBean;
import com.talbefen.moveon_android.model.beans.FilterBean;
import com.talbefen.moveon_android.model.beans.LocationBean;
import com.talbefen.moveon_android.model.beans.ProfileBean;
import com.talbefen.moveon_android.model.beans.WorkoutHistoryLevel;
import com.talbefen.moveon_android.service.GoogleFitController;
import com.talbefen.moveon_android.service.WorkOutLocationReceiver;
import com.talbefen.moveon_android.service.WorkOutLocationService;
import com.talbefen.moveon_android.service.WorkOutLocationServiceV2;
import com.talbefen.moveon_android.ui.CustomTimerCircle;
import com.talbefen.moveon_android.workout.WorkoutCalculator;

import info.abdolahi.CircularMusicProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Controller for the active workout, built on WorkOutCategoryCtrl, whose views, mMapCtrl,
 * mSelectedEventBean and mResultCode it uses. It is the click listener for ivPlay, ivStop and the
 * over-speed OK button, and the touch listener for ivMap.
 */
public class WorkOutCtrl extends WorkOutCategoryCtrl implements View.OnClickListener, View.OnTouchListener {

    /**
     * Autosave loop: every 2 s it writes the current state through saveWorkoutData and reposts
     * itself until a handler removes it.
     */
    private Runnable mDataRunnable = new Runnable() {
        @Override
        public void run() {

            saveWorkoutData();

            mDataHandler.postDelayed(this,2000);
        }
    };

    /**
     * Path loop, once a second: redraws the route and refreshes distance, average speed and
     * calories from the shared LocationBean. Calorie errors are reported and skipped without
     * stopping the loop.
     */
    private Runnable mPathRunnable = new Runnable() {
        @Override
        public void run() {

            Log.e("Debug","Drawing");
            // drawPath returns a location item or null; with null the readouts are left as they
            // are and the loop only reposts.
            LocationBean.LocationItem locationItem = mMapCtrl.drawPath();

            if (locationItem != null && WorkoutManager.get().getLocationBean() != null) {
                LocationBean locationBean = WorkoutManager.get().getLocationBean();

                // Dividing the total by 1000 gives the distance that is shown with two decimals
                // and compared against the event distance.
                double distance  = locationBean.getTotalDistance() / 1000.0;
                // Total distance divided by whole elapsed seconds (paused time left out), then
                // times 3.6 below for the display. For example, 1500 over 600 s gives 2.5, shown
                // as 9.00.
                double avgSpeed = locationBean.getTotalDistance() / ((System.currentTimeMillis() - mStartDate - mPausedTime) / 1000);

                tvDistance.setText(UFormat.format("%.2f", distance));
                tvMapDistance.setText(UFormat.format("%.2f", distance));
                tvSpeed.setText(String.format(Locale.getDefault(),"%.2f",(avgSpeed * 3.6)));

                try {
                    // Calculation of kcal
                    ProfileResp profileResp = Warehouse.getInstance().getProfileResp();
                    if (profileResp != null && profileResp.getViewAObject() != null && profileResp.getViewAObject().getMember() != null) {
                        ProfileBean.MemberItem mMemberItem = profileResp.getViewAObject().getMember();
                        // Weight and height are parsed from strings; a value that fails to parse
                        // throws into the catch below, so this tick leaves the calorie total and
                        // its readout unchanged.
                        float weightKg = Float.parseFloat(mMemberItem.getWeight());
                        float heightCm = Float.parseFloat(mMemberItem.getHeight());
                        // This is the speed of the newest point itself, not the average shown
                        // above, converted with the same ×3.6 factor.
                        float speedKmh = (float) (locationItem.getSpeed() * 3.6);
                        Date birthdate = new Date(mMemberItem.getDob());
                        // Any gender string other than "male", ignoring case, counts as FEMALE.
                        WorkoutCalculator.Gender gender = mMemberItem.getGender().equalsIgnoreCase("male") ? WorkoutCalculator.Gender.MALE : WorkoutCalculator.Gender.FEMALE;
                        float walkRunSpeed = speedKmh;

                        if (mPrevLocationItem != null) {
                            // Two consecutive points with exactly equal coordinates count as
                            // standing still, so that stretch is costed at speed 0 whatever speed
                            // the point reports.
                            boolean isStopped = isLocationStagnant(locationItem);

                            if (isStopped) {
                                walkRunSpeed = 0;
                            }
                        }
                        // The calculator receives the time since the previous point, over which
                        // the speed was measured, and each result is added to the running total.
                        // A tick without a new point adds nothing.
                        long elapsedTimeSecond = mPrevLocationItem == null ? 0 : (locationItem.getTime() - mPrevLocationItem.getTime()) / 1000;
                        float kcal = WorkoutCalculator.calculateEnergyExpenditure(heightCm, weightKg, birthdate, gender, elapsedTimeSecond, walkRunSpeed);
                        mAccumulatedCalories += kcal;
                        Log.e("Calories", String.valueOf(kcal));
                        Log.e("ACC", String.valueOf(mAccumulatedCalories));
                        // Only this branch advances mPrevLocationItem, so while there is no usable
                        // profile it stays put and the first costed point afterwards is measured
                        // from the old one, or adds 0 s if there was none.
                        mPrevLocationItem = locationItem;

                        tvCalories.setText(UFormat.format("%.0f", mAccumulatedCalories));
                    } else {
                        // "-" marks calories as unknown; saveWorkoutData reads this text and then
                        // submits null calories.
                        tvCalories.setText("-");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }



                // In result code 110 the run ends on its own once the distance reaches the event's
                // distance, e.g. 5.00 against an event of 5. The return skips the repost, and
                // stopTask has already removed the other loops.
                if (mResultCode == 110) {
                    if (mSelectedEventBean != null && mSelectedEventBean.getDistance() > 0 && mSelectedEventBean.getDistance() <= distance) {
                        saveWorkoutData();
                        stopTask();
                        return;

                    }
                }
            }

            mPathHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Over-speed check every 10 s: the reference distance gathered since the last check is
     * compared with a limit set by the result code, then zeroed, so each check sees only its own
     * window.
     */
    private Runnable mSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("Debug","Checking");

            if (WorkoutManager.get().getLocationBean() != null) {
                LocationBean locationBean = WorkoutManager.get().getLocationBean();

                // Codes 110 and 100 allow at most 100 per window, and code 101 at most 250. Any
                // other code is never checked, but its window is still zeroed.
                if (mResultCode == 110 || mResultCode == 100) {
                    if (locationBean.getTotalReferenceDistance() > 100) {
                        showOverSpeedDialog();
                    }
                } else if (mResultCode == 101) {
                    if (locationBean.getTotalReferenceDistance() > 250)
                        showOverSpeedDialog();
                }

                WorkoutManager.get().getLocationBean().setTotalReferenceDistance(0);
            }


            mSpeedHandler.postDelayed(this, 10000);
        }
    };

    /**
     * Clock loop, reposted every second; only pauseTask and stopTask remove it.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is wall-clock time since mStartDate, less the time spent paused.
            mMillisecondTime = System.currentTimeMillis() - mStartDate - mPausedTime;
            mUpdateTime = mTimeBuff + mMillisecondTime;
            // mUpdateTime is the duration that saveWorkoutData submits. The split into mHours,
            // mMinutes, mSecond and mMilliSeconds is kept in fields, but the text below is built
            // from mMillisecondTime instead.
            mSecond = (int) (mUpdateTime / 1000);
            mHours = mSecond / 3600;
            mMinutes = mSecond / 60;
            mSecond = mSecond % 60;
            mMilliSeconds = (int)(mUpdateTime % 1000);

            // mReferenceStartTime takes the uptime of the first start and keeps it until stopTask
            // zeroes it.
            if(mReferenceStartTime == 0) {
                mReferenceStartTime = mStartTime;
            }

            // Example: 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as 1:02:05;
            // hours are not capped at 24.
            long totalSeconds = mMillisecondTime / 1000;
            long hours = totalSeconds / 3600;
            long minutes = (totalSeconds % 3600) / 60;
            long seconds = totalSeconds % 60;

            String timeDisplay = UFormat.format("%d:%02d:%02d", hours, minutes, seconds);

            tvTime.setText(timeDisplay);
            tvMapTime.setText(timeDisplay);

            mTimeHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Only the fragment constructor below looks up views and system services and creates the
     * receiver; this one leaves those fields null.
     */
    public WorkOutCtrl(BaseActivity activity) {
        super(activity);
    }

    TextView tvTime;
    TextView tvDistance;
    TextView tvSpeed;
    TextView tvCalories;
    TextView tvCompetitionName;

    ImageView ivGuide;
    ImageView ivPlay;
    ImageView ivStop;

    CustomTimerCircle ctcPause;

    RelativeLayout rlPause;

    LinearLayout llResume;
    LinearLayout llMap;

    /**
     * Distance and time are repeated on the map overlay, and both loops write these alongside the
     * main readouts.
     */
    TextView tvMapDistance;
    TextView tvMapTime;

    /**
     * Level-card views are taken from the activity's layout rather than the fragment root, and
     * populateWorkoutLevel hands them to WorkoutHistoryLevel.
     */
    TextView tv_running_distance_left;
    TextView tv_cycling_distance_left;

    CircularMusicProgressBar pcRunningProgress;
    CircularMusicProgressBar pcCyclingProgress;

    TextView tvAccountLevel;
    LinearLayout llRunningCard;
    LinearLayout llCyclingCard;

    LinearLayout llHighestLevel;

    /**
     * Binds the workout readouts and controls from the fragment root and the level cards from the
     * activity. It wires the play, stop, map and guide listeners and prepares the location
     * receiver and the default history filter. startTask reads mMapCtrl, which setupMap creates.
     */
    public WorkOutCtrl(BaseFragment fragment) {
        super(fragment);

        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);

        tvTime = mRootView.findViewById(R.id.tvFirstTime);
        tvDistance = mRootView.findViewById(R.id.tvDistance);
        tvSpeed = mRootView.findViewById(R.id.tvSpeed);
        tvCalories = mRootView.findViewById(R.id.tvCalories);

        tvCompetitionName = mRootView.findViewById(R.id.tvCompetitionName);

        ivGuide = mRootView.findViewById(R.id.tvGuide);

        ctcPause = mRootView.findViewById(R.id.ctcPause);

        rlPause = mRootView.findViewById(R.id.rlPause);
        llResume = mRootView.findViewById(R.id.llResume);
        llMap = mRootView.findViewById(R.id.llMap);

        ivPlay = mRootView.findViewById(R.id.ivPlay);
        ivStop = mRootView.findViewById(R.id.ivStop);

        tvMapDistance = mRootView.findViewById(R.id.tvMapDistance);
        tvMapTime = mRootView.findViewById(R.id.tvMapTime);

        tv_running_distance_left = mRootView.findViewById(R.id.tv_running_distance_left);
        tv_cycling_distance_left = mRootView.findViewById(R.id.tv_cycling_distance_left);

        pcRunningProgress = mActivity.findViewById(R.id.pcRunningProgress);
        pcCyclingProgress = mActivity.findViewById(R.id.pcCyclingProgress);

        tvAccountLevel = mActivity.findViewById(R.id.tvAccountLevel);
        llRunningCard = mActivity.findViewById(R.id.llRunningCard);
        llCyclingCard = mActivity.findViewById(R.id.llCyclingCard);

        llHighestLevel = mActivity.findViewById(R.id.llHighestLevel);


        ivPlay.setOnClickListener(this);
        ivStop.setOnClickListener(this);

        ivMap.setOnTouchListener(this);

        // The guide button opens a fixed troubleshooting document in a Custom Tab.
        ivGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(mActivity, Uri.parse("https://docs.example/backend/pdf/troubleshooting_guide.pdf"));
            }
        });

        // Created once here; startLocationUpdate registers this same instance and
        // stopLocationUpdate unregisters it.
        mLocationReceiver = new WorkOutLocationReceiver();


      filterParam = WorkOutHistoryActivity.setupDefaultFilter();
    }

    /**
     * Creates the map controller and keeps its map, marker points and marker list; it must run
     * before startTask, which calls mMapCtrl.
     */
    public void setupMap() {

        mMapCtrl = new MapCtrl(mFragment);
        mMap = mMapCtrl.getMap();
        mMarkerPoints = mMapCtrl.getMarkerPoints();
        mMarkerList = mMapCtrl.getMarkerList();
    }

    /**
     * Entry point for a new workout: records the mode, shows the competition header only for 110,
     * makes ctcPause a hold-to-stop control, and starts.
     */
    public void setWorkOutActivity(int resultCode) {
        mResultCode = resultCode;
        llCompetitionDesc.setVisibility(mResultCode == 110 ? View.VISIBLE : View.INVISIBLE);
        ctcPause.setOnTouchListener(new ProgressOnTouch());

        startTask();
    }

    /**
     * Each loop has its own Handler, so one can be removed without touching the others. new
     * Handler() binds to the calling thread's looper, so startTask must run on the UI thread.
     */
    Handler mTimeHandler;
    Handler mPathHandler;
    Handler mSpeedHandler;
    Handler mDataHandler;

    long mTimeBuff;
    long mMillisecondTime;
    long mStartTime;
    long mUpdateTime = 0L;

    long mReferenceStartTime;

    int mSecond;
    int mHours;
    int mMinutes;

    int mMilliSeconds;
    /**
     * Seconds left before the over-speed OK button is enabled; setCodeTimeout counts it down and
     * puts it back to 10.
     */
    int mOverspeedTimeCount = 10;

    /**
     * Wall-clock start of the workout in ms, 0 when none is running. It survives pauses and only
     * stopTask zeroes it.
     */
    long mStartDate;
    long mEndDate;
    // When the workout was paused (0 while it runs), and the time it has spent paused so far.
    long mPauseDate;
    long mPausedTime;

    /**
     * Last location used for calories, so each point is costed over the time since the previous
     * one.
     */
    LocationBean.LocationItem mPrevLocationItem;
    /**
     * Running calorie total, shown rounded to whole kcal and submitted truncated to an int.
     */
    double mAccumulatedCalories;

    GoogleMap mMap;
    List<LatLng> mMarkerPoints;
    HashMap<String, Marker> mMarkerList;

    /**
     * The discard dialog sets this just before calling stopTask so that stopTask skips the
     * summary, and stopTask clears it again.
     */
    boolean isCompetitionDiscarded = false;


    public void startTask() {
        // A running workout's loops move to the new handlers instead of running twice.
        if (mSpeedHandler != null) {
            mTimeHandler.removeCallbacks(mTimerRunnable);
            mPathHandler.removeCallbacks(mPathRunnable);
            mSpeedHandler.removeCallbacks(mSpeedRunnable);
            mDataHandler.removeCallbacks(mDataRunnable);
        }
        // Fresh handlers are made on every start and resume, which is why the old ones have their
        // callbacks removed first.
        mTimeHandler = new Handler();
        mPathHandler = new Handler();
        mSpeedHandler = new Handler();
        mDataHandler = new Handler();

        if (mMapCtrl.getMap() == null) {
            mMapCtrl.initializeMap();
        }

        // mStartDate is kept when already set, so a resume continues the same workout clock,
        // which leaves out the pause just ended.
        mStartTime = SystemClock.uptimeMillis();

        if(mStartDate == 0) {
            mStartDate = System.currentTimeMillis();
        }
        // Example: paused at 60,000 ms and resumed at 75,000 ms adds 15,000 ms to mPausedTime, so
        // the clock continues where it stopped.
        if (mPauseDate != 0) {
            mPausedTime += System.currentTimeMillis() - mPauseDate;
            mPauseDate = 0;
        }

        // The clock runs at once; the other loops begin after their first delay below.
        mTimeHandler.postDelayed(mTimerRunnable, 0);

        if (mSelectedEventBean != null)
            tvCompetitionName.setText(mSelectedEventBean.getName());

        llRunPause.setVisibility(View.VISIBLE);
        llResume.setVisibility(View.GONE);
        rlPause.setVisibility(View.VISIBLE);
        ivMap.setVisibility(View.VISIBLE);

        ivMap.setImageResource(R.mipmap.map);

        Log.e("Width ", String.valueOf(-ivPlay.getWidth()));

        // Play slides left by its full width and stop slides right by half its width over 500 ms;
        // pauseTask slides them back.
        TranslateAnimation animation = Motion.translateX(ivPlay, 0, -ivPlay.getWidth(), 500);
        Motion.translateX(ivStop, 0, ivStop.getWidth() / 2, 500);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // During a workout the main pager cannot be swiped and the bottom navigation is hidden.
        MainActivity.mInstance.getController().mViewPager.setCanScroll(false);
        MainActivity.mInstance.getController().mBottomNavigationView.setVisibility(View.GONE);

        startLocationUpdate();

        // Saves and path updates start after 1 s, and the speed check after its full 10 s window.
        mDataHandler.postDelayed(mDataRunnable,1000);
        mPathHandler.postDelayed(mPathRunnable, 1000);
        mSpeedHandler.postDelayed(mSpeedRunnable, 10000);

    }

    /**
     * Pause keeps mStartDate and notes the pause moment. Only the clock, path and save loops are
     * removed, so the speed check keeps posting while paused. A final save runs before location
     * updates stop, so the stored state matches the pause.
     */
    public void pauseTask() {
        mPauseDate = System.currentTimeMillis();
        mTimeHandler.removeCallbacks(mTimerRunnable);
        mPathHandler.removeCallbacks(mPathRunnable);
        mDataHandler.removeCallbacks(mDataRunnable);


        rlPause.setVisibility(View.GONE);
        llResume.setVisibility(View.VISIBLE);

        Motion.translateX(ivPlay, -ivPlay.getWidth() / 2, 0, 500);
        Motion.translateX(ivStop, ivStop.getWidth() / 2, 0, 500);


        saveWorkoutData();
        stopLocationUpdate();

        GoogleFitController.getInstance().performActionForRequestCode(1005, mActivity);
    }

    /**
     * Ends the workout: restores the mode-selection screen and opens WorkOutSummaryV2Activity for
     * request 120 unless the run was discarded. It then resets every counter, loop, readout and
     * the map, and stops location updates. It does not save, so callers that need the data stored
     * call saveWorkoutData first, as the path loop and circle animation do.
     */
    public void stopTask() {

        llRunPause.setVisibility(View.GONE);
        llMap.setVisibility(View.GONE);

        llWorkoutActivity.setVisibility(View.GONE);
        llWorkoutCategory.setVisibility(View.VISIBLE);
        llWorkoutLevel.setVisibility(View.VISIBLE);


        ivLogo.setVisibility(View.VISIBLE);

        mEndDate = System.currentTimeMillis();

        // Extras: Code carries the mode, Name carries the event name when an event is selected,
        // and Mode is 0.
        if (!isCompetitionDiscarded) {
            Intent intent = new Intent(mActivity, WorkOutSummaryV2Activity.class);
            intent.putExtra("Code",mResultCode);
            if (mSelectedEventBean != null) {
                intent.putExtra("Name",mSelectedEventBean.getName());
            }
            intent.putExtra("Mode",0);
            mFragment.startActivityForResult(intent,120);
        }

        // Zeroing mStartDate and mPauseDate makes the next startTask begin a new clock instead of
        // resuming.
        mMillisecondTime = 0L ;
        mStartTime = 0L ;
        mTimeBuff = 0L ;
        mUpdateTime = 0L ;
        mSecond = 0;
        mMinutes = 0;
        mStartDate = 0;
        mEndDate = 0;
        mPauseDate = 0;
        mPausedTime = 0;
        mReferenceStartTime = 0;

        mTimeHandler.removeCallbacks(mTimerRunnable);
        mPathHandler.removeCallbacks(mPathRunnable);
        mDataHandler.removeCallbacks(mDataRunnable);
        mSpeedHandler.removeCallbacks(mSpeedRunnable);

        tvTime.setText("00:00:00");
        tvDistance.setText("0.00");
        tvMapDistance.setText("0.00");
        tvSpeed.setText("0.00");
        tvCalories.setText("0");

        mPrevLocationItem = null;
        mAccumulatedCalories = 0;
        isCompetitionDiscarded = false;

        if (mMapCtrl.getMap() != null) {
            mMapCtrl.getMap().clear();
        }

        stopLocationUpdate();
    }

    /**
     * Whether the full-screen map is currently shown; showMap flips it at the end.
     */
    boolean isMapVisible;
    AudioManager mAudioManager;
    Vibrator mVibrator;

    /**
     * Toggles the full-screen map. On Lollipop and newer it is revealed or hidden as a circle from
     * the touch point (x, y); on older versions visibility switches at once. The status bar colour
     * is picked from the state before the toggle.
     */
    private void showMap(int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(isMapVisible ? R.color.workout_color : R.color.main_theme_light));
        }
        if (!isMapVisible) {

            llWorkoutActivity.setVisibility(View.GONE);
            llCompetitionDesc.setVisibility(View.INVISIBLE);
            ivLogo.setVisibility(View.GONE);
            ivMap.setImageResource(R.mipmap.minimize);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Reveal.revealView(llMap, x, y);
            } else {
                llMap.setVisibility(View.VISIBLE);
            }
        } else {
            // Closing the map restores the competition header only for code 110, with the event
            // name refreshed.
            if (mResultCode == 110)
                llCompetitionDesc.setVisibility(View.VISIBLE);

            if (mSelectedEventBean != null && mSelectedEventBean.getName() != null) {
                tvCompetitionName.setText(mSelectedEventBean.getName());
            }

            llWorkoutActivity.setVisibility(View.VISIBLE);
            ivLogo.setVisibility(View.VISIBLE);
            ivMap.setImageResource(R.mipmap.map);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Reveal.hideView(llMap, x, y);
            } else {
                llMap.setVisibility(View.GONE);
            }
        }

        isMapVisible = !isMapVisible;
    }

    /**
     * Opens or closes the map on the first touch of ivMap; returning false leaves the event to the
     * view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.ivMap:
                        showMap((int) event.getRawX(), (int) event.getRawY());
                        break;
                }

                break;
        }

        return false;
    }


    /**
     * Builds a SubmitVirtualRunRequest from the current LocationBean and stores the whole bean,
     * request and result code included, in the fragment's shared preferences. It does nothing
     * without a bean, and any exception is logged and reported instead of thrown.
     */
    private void saveWorkoutData() {
        try {

            // Calories are null when the readout shows "-"; otherwise the total is truncated, e.g.
            // 152.8 becomes 152.
            Integer calories = tvCalories.getText().toString().equals("-") ? null : (int) mAccumulatedCalories;
            LocationBean locationBean = WorkoutManager.get().getLocationBean();

            if (locationBean != null) {
                double distance = locationBean.getTotalDistance() / 1000.0;
                // Same average-speed formula as the path loop, submitted after the ×3.6 below.
                double averageSpeed = locationBean.getTotalDistance() / ((System.currentTimeMillis() - mStartDate - mPausedTime) / 1000);

                // A competition distance never exceeds the event's target distance
                if (mSelectedEventBean != null &&  mSelectedEventBean.getDistance() > 0) {
                    if (distance > mSelectedEventBean.getDistance()) {
                        distance = mSelectedEventBean.getDistance();
                    }
                }

                // Only code 110 submits the capped distance, and other codes submit the raw total.
                // Duration is mUpdateTime, the clock's last value in ms, so it can trail wall time
                // by up to a second.
                SubmitVirtualRunRequest submitVirtualRunRequest = new SubmitVirtualRunRequest()
                        .setDistance(mResultCode == 110 ? distance : locationBean.getTotalDistance() / 1000.0)
                        .setDuration(mUpdateTime)
                        .setAverageSpeed(averageSpeed * 3.6)
                        .setCalories(calories);
                // mEndDate is the moment of this save, so the stored end date follows the latest
                // save.
                mEndDate = System.currentTimeMillis();
                // Codes 100 and 101 send no competition; every other code sends the id of
                // mSelectedEventBean.
                if (mResultCode == 100 || mResultCode == 101)
                    submitVirtualRunRequest.setCategory(getWorkoutCategory()).setStartDate(mStartDate).setEndDate(mEndDate);
                else
                    submitVirtualRunRequest.setCategory(getWorkoutCategory()).setCompetitionId(mSelectedEventBean.getId()).setStartDate(mStartDate).setEndDate(mEndDate);
                // Each stored point becomes a latitude/longitude pair, and the route goes into the
                // request as a UGson-flattened string.
                List<CoordinateBean.CoordinatesItem> coordinates = new ArrayList<>();
                for (LocationBean.LocationItem points : locationBean.getData()) {
                    coordinates.add(new CoordinateBean.CoordinatesItem().setLatitude(points.getLatitude()).setLongitude(points.getLongitude()));
                }

                submitVirtualRunRequest.setRoute(UGson.flatten(coordinates));

                WorkoutManager.get().getLocationBean().setSubmitRequest(submitVirtualRunRequest).setResultCode(mResultCode);

                // A fixed preference key holds the latest snapshot, and each save overwrites the
                // previous one.
                mFragment._mSharedPreferences.edit().putString("5869A6818E5A5", UGson.flatten(WorkoutManager.get().getLocationBean())).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A non-null dialog field doubles as an open flag: showOverSpeedDialog and
     * showDiscardCompetitionDialog build a new dialog only while theirs is null.
     */
    AlertDialog mSpeedLimitDialog;
    AlertDialog mDiscardDialog;

    MediaPlayer mMediaPlayer;


    /**
     * Shows at most one non-cancellable over-speed dialog at a time. It marks the shared
     * LocationBean as over speed, starts the OK-button countdown and raises the alarm. While the
     * dialog is open, further checks do nothing here.
     */
    private void showOverSpeedDialog() {
        if (mSpeedLimitDialog == null) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_overspeed, null, false);

            mSpeedLimitDialog= new AlertDialog.Builder(mActivity)
                    .setView(view)
                    .setCancelable(false)
                    .create();

            TextView tvSpeedMessage = view.findViewById(R.id.tvSpeedMessage);
            btnOk = view.findViewById(R.id.btnOk);

            mSpeedLimitDialog.show();

            WorkoutManager.get().getLocationBean().setOverSpeed(true);

            setCodeTimeout();

            playRingtone();
        }
    }

    /**
     * Loads the default ringtone. Only when the voice-call stream volume is above zero does it
     * play it looped on that stream and vibrate 1 s on, 1 s off, repeating from index 0 until
     * cancelled. The notification is posted either way unless an earlier step throws, and
     * exceptions are only printed.
     */
    private void playRingtone() {
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            mMediaPlayer= new MediaPlayer();
            mMediaPlayer.setDataSource(mFragment.getContext(), uri);

            if (mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

                mVibrator.vibrate(new long[] {0, 1000, 1000}, 0);

            }

            createNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the over-speed notification with the fixed id 1, so a repeat replaces the earlier one.
     * From Android O the high-importance channel is created first, and creating it again has no
     * effect.
     */
    private void createNotification() {
        NotificationManager mNotificationManager = (NotificationManager)  mActivity.getSystemService(Context.NOTIFICATION_SERVICE );
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mFragment.getContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mFragment.getString(R.string.workout_notification_title))
                .setContentText(mFragment.getString(R.string.workout_notification_message));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "over_speed_channel";
            mBuilder.setChannelId(channelId);

            NotificationChannel channel = new NotificationChannel(channelId,  "over_speed", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Leaves the over-speed state: dismisses and forgets the dialog so the next check can open a
     * new one, clears the bean's flag, stops and releases the alarm, and stops vibration. It then
     * restarts the loops through startTask and expects the dialog and player from
     * showOverSpeedDialog to exist.
     */
    void pauseLocationUpdate() {

        mSpeedLimitDialog.dismiss();
        mSpeedLimitDialog = null;

        WorkoutManager.get().getLocationBean().setOverSpeed(false);

        mMediaPlayer.stop();
        mMediaPlayer.release();

        mVibrator.cancel();

        startTask();
    }


    // Counts down before the over-speed dialog's OK button becomes clickable
    private void setCodeTimeout() {
        // Each tick posts to the UI thread, since only that thread may change the button.
        final Timer myTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mOverspeedTimeCount --;
                        // Trace from 10: the ticks at 1 to 9 s show OK (9) down to OK (1) with no
                        // listener. The tick at 10 s reaches 0, enables the button with this class
                        // as its listener, resets the count to 10 for next time and cancels the
                        // timer.
                        if (mOverspeedTimeCount < 1){
                            mOverspeedTimeCount = 10;
                            btnOk.setOnClickListener(WorkOutCtrl.this);
                            btnOk.setTextColor(mActivity.getResources().getColor(R.color.PrimaryColor));
                            btnOk.setText(mActivity.getString(R.string.btn_ok));
                            myTimer.cancel();
                            myTimer.purge();

                        } else {
                            btnOk.setOnClickListener(null);
                            btnOk.setTextColor(mActivity.getResources().getColor(R.color.TextPrimaryDark));
                            btnOk.setText(mActivity.getString(R.string.btn_ok) + " (" +  mOverspeedTimeCount + ") ");
                        }

                    }
                });
            }
        };

        myTimer.scheduleAtFixedRate(task, 1000, 1000);
    }


    /**
     * True only when both points have exactly the same coordinates; LatLng.equals compares values,
     * so any GPS drift counts as moving.
     */
    private boolean isLocationStagnant(LocationBean.LocationItem locationItem) {
        LatLng previousLatLng = new LatLng(mPrevLocationItem.getLatitude(), mPrevLocationItem.getLongitude());
        LatLng newLatLng = new LatLng(locationItem.getLatitude(), locationItem.getLongitude());
        return newLatLng.equals(previousLatLng);
    }

    /**
     * Animates the fill of ctcPause from its current angle to a target; e.g. from 90 to 360 it is
     * at 225 halfway. Exactly 360, reached when the 1 s animation ends uninterrupted, resets the
     * fill to 0 and acts. In code 110 a reached event distance ends the workout, and a shorter one
     * opens the discard dialog; other codes pause.
     */
    public class TimerCircleAngleAnimation extends Animation {

        private CustomTimerCircle circle;
        private String status;

        private float startingAngle;
        private float endingAngle;

        public TimerCircleAngleAnimation(CustomTimerCircle circle, int newTime, String status) {
            this.startingAngle = circle.getDegreesUpTillPreFill();
            this.endingAngle = newTime;
            this.circle = circle;
            this.status = status;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            float degrees = startingAngle + ((endingAngle - startingAngle) * interpolatedTime);

            Log.e("Debug",String.valueOf(degrees));

            if (degrees == 360 || degrees == 0) {
                if (degrees == 360) {
                    degrees = 0;
                    if (mResultCode == 110) {

                        LocationBean locationBean = WorkoutManager.get().getLocationBean();
                        // The finish check compares totalDistance / 1000 with the event distance;
                        // a shortfall such as 4.98 against 5 opens the discard dialog.
                        if (locationBean != null && locationBean.getTotalDistance() / 1000 >= mSelectedEventBean.getDistance()) {
                            saveWorkoutData();
                            stopTask();
                        } else {
                            Log.e("Debug","Dialog");
                            showDiscardCompetitionDialog();
                        }

                    } else {
                        pauseTask();
                    }

                }
            }

            circle.setDegreesUpTillPreFill(degrees);
            circle.requestLayout();
        }
    }

    /**
     * Hold-to-stop control on ctcPause: pressing starts a 1 s fill towards 360 and releasing
     * starts a 1 s drain towards 0, each from the current angle. So only a hold of the full second
     * triggers the action, and returning true keeps the gesture coming here.
     */
    public class ProgressOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.e("Debug","Press");
                // While held, the main ViewPager gets the same kind of listener, which also
                // consumes its touches; release removes it.
                mActivity.findViewById(R.id.ViewPager).setOnTouchListener(new ProgressOnTouch());
                ctcPause.setDegreesUpTillPreFill(ctcPause.getDegreesUpTillPreFill());
                TimerCircleAngleAnimation animation = new TimerCircleAngleAnimation(ctcPause, 360, "Start");
                animation.setDuration(1000);
                ctcPause.startAnimation(animation);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.e("Debug","Not Press");
                mActivity.findViewById(R.id.ViewPager).setOnTouchListener(null);
                ctcPause.setDegreesUpTillPreFill(ctcPause.getDegreesUpTillPreFill());
                TimerCircleAngleAnimation animation = new TimerCircleAngleAnimation(ctcPause, 0, "End");
                animation.setDuration(1000);
                ctcPause.startAnimation(animation);
            }
            return true;
        }
    }


    /**
     * Asks whether to give up a competition run that has not reached its distance. Confirming
     * restores the selection screen, shows the bottom navigation, marks the run discarded so
     * stopTask opens no summary, and stops. Declining only closes the dialog and leaves the
     * workout running; both paths clear mDiscardDialog so it can open again.
     */
    private void showDiscardCompetitionDialog() {
        if (mDiscardDialog == null) {

            mDiscardDialog = MDialog.MessageBuilder(mActivity, mActivity.getString(R.string.error_disqualified))
                    .setCancelable(false)
                    .setTitle(mActivity.getString(R.string.error_are_you_sure))
                    .setPositiveButton(mActivity.getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            llRunPause.setVisibility(View.GONE);
                            llMap.setVisibility(View.GONE);

                            llWorkoutActivity.setVisibility(View.GONE);
                            llWorkoutCategory.setVisibility(View.VISIBLE);
                            llWorkoutLevel.setVisibility(View.VISIBLE);

                            ivLogo.setVisibility(View.VISIBLE);
                            ivMap.setVisibility(View.GONE);
                            MainActivity.mInstance.getController().mBottomNavigationView.setVisibility(View.VISIBLE);

                            isCompetitionDiscarded = true;
                            stopTask();

                            dialog.dismiss();
                            mDiscardDialog = null;
                        }
                    }).setNegativeButton(mActivity.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            mDiscardDialog = null;
                        }
                    }).create();

            mDiscardDialog.show();
        }


    }

    public MapCtrl getMapCtrl() {
        return mMapCtrl;
    }

    /**
     * Bound location service, set in onServiceConnected and cleared on disconnect; mBound records
     * whether stopLocationUpdate must unbind.
     */
    WorkOutLocationServiceV2 mService;

    boolean mBound = false;

    /**
     * On KitKat and newer it binds WorkOutLocationServiceV2 and listens for local "MOVEONUPDATES"
     * broadcasts; older versions start WorkOutLocationService instead. A SecurityException is
     * printed and swallowed, leaving no updates.
     */
    public void startLocationUpdate() {
        try {
            Log.e("Debug","Start location updates");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The map is initialised on every start, in addition to the null check in
                // startTask.
                mMapCtrl.initializeMap();

                // Binding and receiver registration wait 1 s after map initialisation, on the
                // path handler, so that stopLocationUpdate can still call them off.
                mPathHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.bindService(new Intent(mActivity, WorkOutLocationServiceV2.class), mServiceConnection, Context.BIND_AUTO_CREATE);

                        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mLocationReceiver,
                                new IntentFilter("MOVEONUPDATES"));
                    }
                }, 1000);

            } else {
                mMovingIntent = new Intent(mActivity, WorkOutLocationService.class);
                mActivity.startService(mMovingIntent);
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Undoes startLocationUpdate on the same API branch: stops the service's updates, unbinds only
     * when bound, and unregisters the receiver.
     */
    public void stopLocationUpdate() {
        Log.e("Debug","Stop location updates");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mService != null)
                mService.removeLocationUpdates();


            if (isBound()) {
                mFragment._mActivity.unbindService(mServiceConnection);
                setBound(false);
            }

            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLocationReceiver);

        } else {
            mActivity.stopService(mMovingIntent);
        }

        // Also drops a bind that startLocationUpdate has not yet made.
        mPathHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a broadcast PendingIntent for WorkOutLocationReceiver with the same action;
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(mActivity, WorkOutLocationReceiver.class);
        intent.setAction("MOVEONUPDATES");
        return PendingIntent.getBroadcast(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public ServiceConnection getServiceConnection() {
        return mServiceConnection;
    }
    /**
     * After bindService succeeds, it takes the service from its local binder, starts that
     * service's location updates and marks the controller bound.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WorkOutLocationServiceV2.LocalBinder binder = (WorkOutLocationServiceV2.LocalBinder) service;
            mService = binder.getService();
            mService.requestLocationUpdates();
            setBound(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            setBound(false);
        }
    };

    public boolean isBound() {
        return mBound;
    }

    public void setBound(boolean bound) {
        mBound = bound;
    }

    WorkOutLocationReceiver mLocationReceiver;
    Intent mMovingIntent;

    /**
     * Hands the level-card views to the holder, then lets WorkoutHistoryCtrl.calculateLevel fill
     * them using the main activity.
     */
    public void populateWorkoutLevel(WorkoutHistoryLevel workoutHistoryLevel) {
        workoutHistoryLevel.setTvAccountLevel(tvAccountLevel);
        workoutHistoryLevel.setTvRunningDistanceLeft(tv_running_distance_left);
        workoutHistoryLevel.setLlRunningCard(llRunningCard);
        workoutHistoryLevel.setTvCyclingDistanceLeft(tv_cycling_distance_left);
        workoutHistoryLevel.setLlCyclingCard(llCyclingCard);
        workoutHistoryLevel.setLlHighestLevel(llHighestLevel);
        workoutHistoryLevel.setPcRunningProgress(pcRunningProgress);
        workoutHistoryLevel.setPcCyclingProgress(pcCyclingProgress);

        WorkoutHistoryCtrl.calculateLevel(MainActivity.getInstance(), workoutHistoryLevel);
    }

    /**
     * Default history filter, set once in the fragment constructor from WorkOutHistoryActivity.
     */
    public FilterBean filterParam;
}
