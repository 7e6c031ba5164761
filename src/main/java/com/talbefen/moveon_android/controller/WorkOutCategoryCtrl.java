/*
 * Drives the workout tab of a WorkOutFragment: it wires the fragment's views, shows competitions
 * in an image slider, and starts or stops tracked workouts. Starting follows a fixed chain:
 * startCountDownIntent stores a result code, then checks Play Services, permissions, Google Fit
 * sign-in and GPS before it opens CountDownTimerActivity for a result under that code. mResultCode
 * is shared state that getWorkoutCategory later reads to pick a category key. Stopping with Google
 * Fit merges pedometer distance with location distance and works out speed and calories before the
 * fragment's workout controller stops the task.
 */
package com.talbefen.moveon_android.controller;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.cheese.geeksone.core.Container;
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnResultListener;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.WorkoutManager;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.helper.HSystem;
import com.talbefen.moveon_android.acore.util.Permission;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.activity.CountDownTimerActivity;
import com.talbefen.moveon_android.activity.LoginActivity;
import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.activity.ManualSubmissionActivity;
import com.talbefen.moveon_android.activity.profile.WorkOutHistoryActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.ProfileResp;
import com.talbefen.moveon_android.fragment.WorkOutFragment;
import com.talbefen.moveon_android.model.WorkoutData;
import com.talbefen.moveon_android.model.beans.ConstantBean;
import com.talbefen.moveon_android.model.beans.LocationBean;
import com.talbefen.moveon_android.model.beans.ProfileBean;
import com.talbefen.moveon_android.model.beans.WorkoutV2Bean;
import com.talbefen.moveon_android.service.GoogleFitController;
import com.talbefen.moveon_android.ui.CompetitionViewSlider;
import com.talbefen.moveon_android.workout.WorkoutCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives clicks for the tab's views and for each slide of the competition slider.
 */
public class WorkOutCategoryCtrl extends BaseController implements View.OnClickListener, BaseSliderView.OnSliderClickListener{

    /**
     * Competition or event chosen last through setEvent, kept while the workout it starts runs.
     */
    WorkoutV2Bean mSelectedEventBean;
    MainActivity mActivity;
    WorkOutFragment mFragment;

    LinearLayout llWorkoutLevel,llWorkoutCategory,llWorkoutActivity, llCompetitionDesc, llRunPause;
    TextView btnOk;
    public ImageView ivWorkoutType;
    public ImageView ivMap;
    SliderLayout slWorkOut;
    CardView cvCompetition;
    CardView cvWorkoutLevel;
    CardView cvCardStackBackground;
    ImageView ivRunning, ivCycling;
    ImageView ivLogo;
    CardView btnSubmitManually;

    View mRootView;
    MapCtrl mMapCtrl;

    /**
     * Code of the last workout start: 100 for running, 101 for cycling, 110 for a competition. It
     * is used both as the request code for CountDownTimerActivity and by getWorkoutCategory.
     */
    int mResultCode;

    /**
     * Only calls super: no view, fragment or map controller is set here, and every other method
     * uses them, so they need the fragment constructor.
     */
    public WorkOutCategoryCtrl(BaseActivity activity) {
        super(activity);
    }

    /**
     * The fragment must be a WorkOutFragment whose mRootView is already inflated and whose
     * activity is a MainActivity; otherwise the casts or findViewById calls fail.
     */
    public WorkOutCategoryCtrl(BaseFragment fragment) {
        super(fragment);
        this.mFragment = (WorkOutFragment) fragment;
        this.mRootView = mFragment.mRootView;
        this.mActivity = (MainActivity) mFragment._mActivity;


        llWorkoutLevel = mRootView.findViewById(R.id.llWorkoutLevel);
        llWorkoutCategory = mRootView.findViewById(R.id.llWorkoutCategory);
        llWorkoutActivity = mRootView.findViewById(R.id.llWorkoutActivity);

        llCompetitionDesc = mRootView.findViewById(R.id.llCompetitionDesc);
        llRunPause = mRootView.findViewById(R.id.llRunPause);

        ivWorkoutType = mRootView.findViewById(R.id.ivWorkoutType);
        ivMap = mRootView.findViewById(R.id.ivMap);

        slWorkOut = mRootView.findViewById(R.id.slider);

        cvCompetition = mRootView.findViewById(R.id.cvCompetition);
        cvWorkoutLevel = mRootView.findViewById(R.id.cvWorkoutLevel);
        cvCardStackBackground = mRootView.findViewById(R.id.cvCardStackBackground);

        ivRunning = mRootView.findViewById(R.id.ivRunning);
        ivCycling = mRootView.findViewById(R.id.ivCycling);
        ivLogo = mRootView.findViewById(R.id.ivLogo);
        btnSubmitManually = mRootView.findViewById(R.id.btnSubmitManually);

        // Every view registered here routes into the switch in onClick.
        ivRunning.setOnClickListener(this);
        ivCycling.setOnClickListener(this);
        slWorkOut.setOnClickListener(this);
        cvCompetition.setOnClickListener(this);
        cvWorkoutLevel.setOnClickListener(this);
        btnSubmitManually.setOnClickListener(this);

        // Disable Cycling
        ivCycling.setEnabled(false);
        // A disabled view gets no clicks, so the ivCycling case in onClick is not reached from a
        // tap while this holds; the alpha only greys it out.
        ivCycling.setAlpha(0.5f);

        // checkLocationService uses this for its GPS check and settings prompt.
        mMapCtrl = new MapCtrl(mFragment);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // A null "Object" marks the placeholder slide that setupSlider adds when there are no
        // competitions; tapping it restarts MainActivity in a cleared task with startFragment "0".
        if(slider.getBundle().getSerializable("Object") == null){
            Intent intent = new Intent(mActivity, MainActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("startFragment", "0");
            mActivity.startActivity(intent);
        }else{
            showTncDialog((WorkoutV2Bean)slider.getBundle().getSerializable("Object"));
        }

    }

    public void setEvent(WorkoutV2Bean event) {
        mSelectedEventBean = event;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivPlay:
                // Start
                GoogleFitController.getInstance().performActionForRequestCode(1004, mActivity);
                // Runs after the Fit controller is given action 1004, so Fit handling starts
                // alongside the task.
                mFragment.mWorkoutCtrl.startTask();

                break;

            case R.id.ivStop:
                if (!GoogleFitController.getInstance().isTrackingWithFit()) { // Did not use google fit
                    mFragment.mWorkoutCtrl.stopTask();
                } else { // Used google fit
                    // Stop google fit tracking
                    GoogleFitController.getInstance().performActionForRequestCode(1005, mActivity);
                    // The end time is set before the read below, so the cumulative read covers the
                    // whole session.
                    GoogleFitController.getInstance().setEndTime(new Date());

                    // Get steps count
                    GoogleFitController.getInstance().readCumulativeWorkoutData(mActivity, new GoogleFitController.ActionListenerCallback(){
                        @Override
                        public void onSuccessListener(WorkoutData data) {
                            // Get steps and convert to KM
                            double distanceForSteps = data.getSteps() * 0.000762;

                            // Get distance tracked via location
                            LocationBean bean = WorkoutManager.get().getLocationBean();

                            // Set the greater between pedometer and location
                            double finalDistanceInKM = Math.max(distanceForSteps, bean.getTotalDistance() / 1000.0);
                            double finalDistanceInMeter = finalDistanceInKM * 1000.0;

                            // Continuing the example, 3200 m of location distance is 3.2 km, so
                            // the larger value, 3.81 km, wins and is written back as 3810 m in the
                            // bean and as 3.81 km in the submit request.
                            bean.setTotalDistance(finalDistanceInMeter);
                            bean.getSubmitRequest().setDistance(finalDistanceInKM);

                            // The duration is in milliseconds: 1 800 000 ms is 0.5 h, giving 3.81
                            // / 0.5 = 7.62 km/h. The hour > 0 check keeps a zero duration from
                            // dividing by zero, so the speed stays 0.
                            double hour = bean.getSubmitRequest().getDuration() / 1000.0 / 3600.0;
                            double averageSpeed = 0;

                            if (hour > 0)
                                averageSpeed = finalDistanceInKM / hour;

                            int calories = 0;
                            ProfileResp profileResp = Warehouse.getInstance().getProfileResp();
                            // Without a loaded profile and member, the calories stay 0 and the
                            // distance and speed are still saved.
                            if (profileResp != null && profileResp.getViewAObject() != null && profileResp.getViewAObject().getMember() != null) {
                                ProfileBean.MemberItem member = profileResp.getViewAObject().getMember();
                                // Height and weight must be numeric strings, because parseFloat
                                // throws otherwise; then the calories stay 0 as well. Dob is read
                                // as epoch milliseconds.
                                try {
                                    float height = Float.parseFloat(member.getHeight());
                                    float weight = Float.parseFloat(member.getWeight());
                                    Date birthdate = new Date(member.getDob());
                                    long timeInSeconds = bean.getSubmitRequest().getDuration() / 1000L;
                                    // Any gender other than "male", ignoring case, counts as
                                    // FEMALE; a null gender throws and is caught below, which
                                    // leaves the calories at 0.
                                    WorkoutCalculator.Gender gender = member.getGender().equalsIgnoreCase("male") ? WorkoutCalculator.Gender.MALE : WorkoutCalculator.Gender.FEMALE;

                                    double kCal = WorkoutCalculator.calculateEnergyExpenditure(height, weight, birthdate, gender, timeInSeconds, (float)averageSpeed);
                                    // The cast truncates, so 312.8 kcal becomes 312.
                                    calories = (int)kCal;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            bean.getSubmitRequest().setAverageSpeed(averageSpeed);
                            bean.getSubmitRequest().setCalories(calories);

                            mFragment.mWorkoutCtrl.stopTask();
                        }

                        @Override
                        public void onFailureListener(Exception e) {
                            // When the Fit read fails, the task still stops, with the location
                            // distance left unchanged and no speed or calories set here.
                            mFragment.mWorkoutCtrl.stopTask();
                        }
                    });
                }

                break;

            case R.id.ivRunning:
                // Logs an analytics event, then starts the running chain with code 100.
                mActivity._Application.sendEvent(2, "Running workout", "Clicked", "");

                startCountDownIntent(100);
                break;

            case R.id.ivCycling:
                mActivity._Application.sendEvent(2, "Cycling workout", "Clicked", "");

                startCountDownIntent(101);
                break;

            case R.id.cvWorkoutLevel:
                Intent intent = new Intent(mActivity.getApplicationContext(), WorkOutHistoryActivity.class);
                mActivity.startActivity(intent);
                break;

            case R.id.btnOk:
                // Only pauses location updates; the task itself keeps going.
                mFragment.mWorkoutCtrl.pauseLocationUpdate();
                break;

            case R.id.btnSubmitManually:
                promptToManualSubmissionPage();
                break;
        }

    }

    /**
     * Rebuilds the slider from the given competitions. A null or empty list gives a single
     * placeholder slide and returns early, before the indicator, auto-cycle or transformer are set
     * up.
     */
    public void  setupSlider(List<WorkoutV2Bean> competitions){
        if(competitions == null || competitions.size() == 0){
            slWorkOut.removeAllSliders();
            cvCardStackBackground.setVisibility(View.GONE);
            CompetitionViewSlider competitionViewSlider = new CompetitionViewSlider(mFragment._mActivity);
            competitionViewSlider.setCategory(null).bundle(new Bundle()).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);

            competitionViewSlider.getBundle().putSerializable("Object", null);

            slWorkOut.addSlider(competitionViewSlider);

            return;
        }else{
            // The stacked-card background shows only when there are two or more competitions.
            if(competitions.size() == 1)
                cvCardStackBackground.setVisibility(View.GONE);
            else
                cvCardStackBackground.setVisibility(View.VISIBLE);


            cvCompetition.setVisibility(View.VISIBLE);
        }

        // Setup slider
        PagerIndicator customIndicator = mRootView.findViewById(R.id.custom_indicator);
        // Clears the old slides first, so calling this again replaces the slides rather than
        // adding to them.
        slWorkOut.removeAllSliders();
        slWorkOut.setCustomIndicator(customIndicator);


        Log.e("Debug", "Removed");

        for (WorkoutV2Bean category : competitions) {
            CompetitionViewSlider competitionViewSlider = new CompetitionViewSlider(mFragment._mActivity);
            competitionViewSlider.setCategory(category).bundle(new Bundle()).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);

            // onSliderClick reads this "Object" entry back to open the terms dialog for this
            // competition.
            competitionViewSlider.getBundle().putSerializable("Object", category);

            slWorkOut.addSlider(competitionViewSlider);
        }

        // Stop sliding if only one category
        if (competitions.size() > 1) {
            slWorkOut.startAutoCycle();
            slWorkOut.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
        } else {
            slWorkOut.stopAutoCycle();
            slWorkOut.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            // A transformer that does nothing, so a lone slide shows no page animation.
            slWorkOut.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {}
            });
        }
    }



    /**
     * Shows the competition details and terms. The start and end dates are epoch milliseconds, and
     * registration is only wired up once the start time has passed.
     */
    public void showTncDialog(WorkoutV2Bean itm){
        View promptView = mFragment.getLayoutInflater().inflate(R.layout.dialog_competition, null, false);

        TextView tvDistance = promptView.findViewById(R.id.tvDistance);
        TextView tvTitle = promptView.findViewById(R.id.tvTitle);
        TextView tvTncTitle = promptView.findViewById(R.id.tvTncTitle);
        TextView tvTncContent = promptView.findViewById(R.id.tvTncContent);
        TextView tvPrice = promptView.findViewById(R.id.tvPrice);
        TextView tvDate = promptView.findViewById(R.id.tvDate);
        TextView tvStart = promptView.findViewById(R.id.tvStart);
        ImageView ivEvent = promptView.findViewById(R.id.ivEvent);
        final CheckBox cbTnc = promptView.findViewById(R.id.cbTnc);

        AlertDialog alertD = new AlertDialog.Builder(mFragment.getContext()).setView(promptView).create();

        Date startDate = new Date(itm.getEventstartDate());
        Date endDate = new Date(itm.getEventendDate());

        // Two decimals plus the km string, so a distance of 5.0 shows as "5.00" followed by that
        // string.
        tvDistance.setText(UFormat.format("%.2f", itm.getDistance()) + mFragment.getContext().getString(R.string.km));
        tvTitle.setText(itm.getName());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy (h:mma)", Locale.getDefault());

        tvDate.setText(simpleDateFormat.format(startDate) + " - " + simpleDateFormat.format(endDate));
        tvTncTitle.setText(Html.fromHtml(mFragment.getContext().getString(R.string.workout_tnc_title)));
        // The event's terms text is placed into the resource template and then parsed as HTML. An
        // auto-link mask of 0 together with LinkMovementMethod makes only the HTML anchors
        // clickable.
        tvTncContent.setText(Html.fromHtml(UFormat.format(mFragment.getContext().getString(R.string.workout_tnc_content), itm.getT_and_c())));
        tvTncContent.setAutoLinkMask(0);
        tvTncContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvTncContent.setLinkTextColor(mFragment.getContext().getResources().getColor(R.color.PaleBlue));
        tvStart.setVisibility(View.GONE);
        tvPrice.setVisibility(View.GONE);
        promptView.findViewById(R.id.tvStartNow).setVisibility(View.VISIBLE);

        // Check if competition has started
        if(System.currentTimeMillis() < itm.getEventstartDate()){
            ((TextView) promptView.findViewById(R.id.tvStartNow)).setText(R.string.coming_soon);
        }else{
            // Before the start time no listener is set, so the register area does nothing and the
            // button reads "coming soon".
            promptView.findViewById(R.id.llRegister).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The terms checkbox must be ticked; otherwise a toast is shown and the dialog
                    // stays open.
                    if(cbTnc.isChecked()){
                        alertD.dismiss();

                        // VIRTUALRUN starts with code 100 and COMPETITION with 110, each after
                        // setEvent. Any other type first goes through getGreenLightStatus.
                        if (itm.getEventType().equals("VIRTUALRUN") || itm.getEventType().equals("COMPETITION")) {
                            setEvent(itm);
                            startCountDownIntent(itm.getEventType().equals("VIRTUALRUN") ? 100 : 110);
                        } else {
                            getGreenLightStatus(itm);
                        }
                    }else{
                        mFragment._Toast(mFragment.getContext().getString(R.string.error_workout_tnc));
                    }


                }
            });

        }


        Glide.with(mFragment.getContext()).load(itm.getPhotoURL())
                .placeholder(R.mipmap.placeholder)
                .dontAnimate()
                .into(ivEvent);


        alertD.show();
    }

    /**
     * Always asks for fine location and storage read/write; it adds FOREGROUND_SERVICE from
     * Android P and ACTIVITY_RECOGNITION from Q, so a Q or newer device gets five entries.
     */
    public String[] getRequiredPermissions() {
        List<String> requiredPermissions = new ArrayList<>();
        requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            requiredPermissions.add(Manifest.permission.FOREGROUND_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            requiredPermissions.add(Manifest.permission.ACTIVITY_RECOGNITION);

        return requiredPermissions.toArray(new String[requiredPermissions.size()]);
    }

    /**
     * Stores the code before any check, so an early return still leaves the latest code in
     * mResultCode for getWorkoutCategory.
     */
    public void startCountDownIntent(int resultCode) {
        mResultCode = resultCode;

        // Check google play services
        if (!HSystem.isGooglePlayServicesAvailable(mActivity))
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check required permissions on Android 6.0 and above
            String[] permissions = getRequiredPermissions();

            if (Permission.hasPermission(mActivity, permissions)) {
                fitSignIn();
            } else {
                // Missing permissions are requested with code 1001, and the chain stops here, so
                // this method goes no further after the request.
                mFragment.requestPermissions(permissions, 1001);
            }
        } else {
            // Below Android M the Fit sign-in step is skipped, so this path never sets the
            // tracking-with-Fit flag itself.
            checkLocationService();
        }
    }

    /**
     * With Fit access already approved, it records the start time, marks Fit tracking and moves on
     * to the GPS check. Otherwise a dialog offers a Google sign-in request on the fragment with
     * code 1004, or on cancel continues without Fit.
     */
    public void fitSignIn() {
        if (GoogleFitController.getInstance().oAuthPermissionsApproved(mActivity)) {
            GoogleFitController.getInstance().setStartTime(new Date());
            GoogleFitController.getInstance().setTrackingWithFit(true);
            GoogleFitController.getInstance().performActionForRequestCode(1004, mActivity);

            checkLocationService();
        } else {
            new AlertDialog.Builder(mActivity)
                    .setMessage(mActivity.getString(R.string.workout_google_sign_in_permission))
                    .setPositiveButton(mActivity.getString(R.string.btn_ok), (dialog, which) -> {
                        GoogleSignIn.requestPermissions(
                                mFragment,
                                1004,
                                GoogleFitController.getInstance().getGoogleAccount(mFragment.getContext()),
                                GoogleFitController.fitnessOptions);
                    })
                    .setNegativeButton(mActivity.getString(R.string.btn_cancel), (dialog, which) -> {
                        GoogleFitController.getInstance().setTrackingWithFit(false);

                        checkLocationService();
                    })
                    .create()
                    .show();
        }
    }

    /**
     * With GPS on, opens the countdown with mResultCode as its request code; with GPS off, only
     * the settings alert is shown and no countdown starts.
     */
    public void checkLocationService() {
        if (mMapCtrl.isGPSEnabled()) {
            Intent intent = new Intent(mActivity, CountDownTimerActivity.class);
            mFragment.startActivityForResult(intent, mResultCode);
        } else {
            mMapCtrl.showSettingsAlert();
        }
    }



    /**
     * Shows a loading dialog, then requests the status for this event id in the URL.
     */
    public void getGreenLightStatus(WorkoutV2Bean itm){
        HLoading.Dialog.Show(mFragment.getActivity());
        HAPI.getInstance().Get(new Container(UFormat.format(C.URL.App.GET_GREENLIGHT_STATUS, itm.getId()))
                .setHeaders(HAPI.getInstance().getHeader())
                .setActions(3)
                .setOnResult(new OnResultListener() {


                    @Override
                    public void OnResult(Boolean status, Container container, Geeksone geeksone, Exception exception) {

                        // Do Startup workout mode
                        setEvent(itm);

                        // The callback sets the event and starts the countdown whatever status or
                        // exception comes back: type "running" (any case) gives 100, and any other
                        // type gives 101.
                        if (itm.getType().equalsIgnoreCase("running"))
                            startCountDownIntent(100);
                        else
                            startCountDownIntent(101);

                    }
                }));
    }

    private void promptToManualSubmissionPage() {
        // Logged-in users go to manual submission; everyone else is sent to the login screen.
        if (HAPI.getInstance().isValidSession()) { // Logged in user
            mFragment.startActivity(new Intent(mActivity, ManualSubmissionActivity.class));
        } else {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Scans every workout category, so if several match, the last one wins. Code 110 maps to
     * Running just like 100, and any other code returns null.
     */
    public String getWorkoutCategory() {
        String category = null;

        try {
            for (ConstantBean bean : Warehouse.getInstance().getConstantKeyItem().getCategoryWorkout()) {
                if (mResultCode == 101 && bean.getValue().equalsIgnoreCase("Cycling"))
                    category = bean.getKey();
                else if (mResultCode == 100 && bean.getValue().equalsIgnoreCase("Running"))
                    category = bean.getKey();
                else if (mResultCode == 110 && bean.getValue().equalsIgnoreCase("Running"))
                    category = bean.getKey();
            }
        } catch(Exception e) {
            // A failure here, such as a missing constant list or a null value, is caught, and
            // whatever key was found before it is returned.
            e.printStackTrace();
        }

        return category;
    }
}
