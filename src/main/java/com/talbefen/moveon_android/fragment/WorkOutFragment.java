/*
 * Drives the workout tab. On creation it builds a WorkOutCtrl around itself, then fetches upcoming
 * events into a slider and yearly running and cycling distances into a level panel. Both fetches
 * repeat on pull-to-refresh, or on a resume after the static API flag is set. Results of started
 * activities switch the panel between idle and in-progress layouts and toggle
 * MainActivity.isRunning, which the delayed resume prompt reads to decide whether to offer to
 * submit a workout saved in shared preferences. Pausing cancels that prompt, stopping unbinds the
 * controller's service, and destruction stops location updates.
 */
package com.talbefen.moveon_android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cheese.geeksone.core.Container;
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnResultListener;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.WorkoutManager;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.acore.util.Permission;
import com.talbefen.moveon_android.acore.util.UGson;
import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.activity.WorkOutSummaryV2Activity;
import com.talbefen.moveon_android.activity.profile.WorkOutHistoryActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.WorkoutHistoryResp;
import com.talbefen.moveon_android.controller.WorkOutCtrl;
import com.talbefen.moveon_android.controller.history.WorkoutHistoryCtrl;
import com.talbefen.moveon_android.model.WorkoutEventV2Resp;
import com.talbefen.moveon_android.model.beans.LocationBean;
import com.talbefen.moveon_android.model.beans.WorkoutHistoryLevel;
import com.orhanobut.logger.Logger;

public class WorkOutFragment extends BaseFragment {

    /**
     * Read and cleared in onResume: when true, the next resume rebuilds the map through the
     * controller once.
     */
    public static boolean REFRESH_REQUIRED = false;
    /**
     * When true, the next resume clears it and refetches both the upcoming events and the yearly
     * history.
     */
    public static boolean REFRESH_API_REQUIRED = false;

    /**
     * Created in onActivityCreated, and every fetch callback and later lifecycle method goes
     * through it, so none of them can run before that point.
     */
    public WorkOutCtrl mWorkoutCtrl;
    public WorkoutHistoryResp mWorkoutHistoryResp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_work_out, container, false);
        return mRootView;
    }

    @Override
    public void
    onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must exist before the two fetches, since getUpcomingEvent resets the slider on it right
        // away and both callbacks populate views through it.
        mWorkoutCtrl = new WorkOutCtrl(this);
        getUpcomingEvent();
        getYearlyWorkoutHistory();

        final SwipeRefreshLayout swipeRefreshLayout = mRootView.findViewById(R.id.srlWorkout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The built-in spinner is stopped at once; each fetch shows its own loading dialog
            // instead.
            swipeRefreshLayout.setRefreshing(false);

            getUpcomingEvent();
            getYearlyWorkoutHistory();
        });

    }

    /**
     * Never leaves the level panel empty: a failed request, or a response whose code is false, is
     * shown as zero running and zero cycling distance.
     */
    private void getYearlyWorkoutHistory(){
        HLoading.Dialog.Show(getActivity());
        String url = WorkOutHistoryActivity.getYearlyWorkoutHistoryUrl();
        HAPI.getInstance().Get(new Container(url)
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, response, exception) -> {
                    HLoading.Dialog.Hide();
                    if(status) {
                        // Kept in a field, so after this callback returns it still holds the last
                        // parsed response, which may be null.
                        mWorkoutHistoryResp = response.getClazz(WorkoutHistoryResp.class);
                        if(mWorkoutHistoryResp != null && mWorkoutHistoryResp.getCode()) {
                            WorkoutHistoryLevel whl = WorkoutHistoryCtrl.setWorkoutInfo(
                                    mWorkoutHistoryResp.getSumOfDistanceRunning(),
                                    mWorkoutHistoryResp.getSumOfDistanceCycling()
                            );

                            mWorkoutCtrl.populateWorkoutLevel(whl);
                        } else {
                            WorkoutHistoryLevel whl = WorkoutHistoryCtrl.setWorkoutInfo(0.0, 0.0);
                            mWorkoutCtrl.populateWorkoutLevel(whl);
                        }
                    } else {
                        WorkoutHistoryLevel whl = WorkoutHistoryCtrl.setWorkoutInfo(0.0, 0.0);
                        mWorkoutCtrl.populateWorkoutLevel(whl);
                    }
                }));
    }

    public void getUpcomingEvent() {
        // Clearing first means stale events disappear even when there is no valid session, the
        // request fails, or the list comes back empty.
        mWorkoutCtrl.setupSlider(null);      // reset slider

        // Without a valid session no request is made and the slider stays reset.
        if (HAPI.getInstance().isValidSession()) {
            HLoading.Dialog.Show(getActivity());

            HAPI.getInstance().Get(new Container(C.URL.App.GET_UPCOMING_EVENT)
                    .setHeaders(HAPI.getInstance().getHeader())
                    .setOnResult(new OnResultListener() {
                        @Override
                        public void OnResult(Boolean aStatus, Container aContainer, Geeksone aResponse, Exception aException) {
                            HLoading.Dialog.Hide();
                            if (aStatus) {
                                WorkoutEventV2Resp response = aResponse.getClazz(WorkoutEventV2Resp.class);

                                if (response != null && response.getCode()) {
                                    // An empty list leaves the slider in the reset state set at
                                    // the top of this method.
                                    if (response.getViewAObject().size() > 0) {
                                        mWorkoutCtrl.setupSlider(response.getViewAObject());
                                    }
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Only successful results change the layout; a cancelled or failed result is acted on only
        // for request code 1004.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 101:
                case 110:
                    // Marks a workout as in progress so the resume prompt for a saved session is
                    // skipped; the category and level panels give way to the activity panel.
                    MainActivity.isRunning = true;
                    find(R.id.llWorkoutCategory).setVisibility(View.GONE);
                    find(R.id.llWorkoutLevel).setVisibility(View.GONE);
                    find(R.id.llWorkoutActivity).setVisibility(View.VISIBLE);

                    // Request code 110 shows the stop icon, while 100 and 101 show the pause icon;
                    // the controller then gets the code to set up the matching activity.
                    if (requestCode == 110) {
                        mWorkoutCtrl.ivWorkoutType.setImageResource(R.mipmap.stop);
                    } else {
                        mWorkoutCtrl.ivWorkoutType.setImageResource(R.mipmap.pause);
                    }

                    mWorkoutCtrl.setWorkOutActivity(requestCode);
                    break;
                // Puts the screen back in its idle state: clears the running flag, restores the
                // workout status bar colour, and re-enables paging and the bottom navigation in
                // MainActivity.
                case 120:
                    MainActivity.isRunning = false;
                    _mActivity.getWindow().setStatusBarColor(_mActivity.getResources().getColor(R.color.workout_color));
                    MainActivity.mInstance.getController().mViewPager.setCanScroll(true);
                    MainActivity.mInstance.getController().mBottomNavigationView.setVisibility(View.VISIBLE);
                    break;

            }
        } else if(requestCode == 1004){
            // The activity may already be detached when the result arrives, and in that case no
            // message is shown.
            if(activity != null) {
                MDialog.Message(activity, activity.getString(R.string.failed_google_fit_auth));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1000:
            case 1001: {
                // Rechecks the controller's whole required permission set instead of reading
                // grantResults, so the dialog appears while any of those permissions is still
                // missing.
                String[] permissionArray = mWorkoutCtrl.getRequiredPermissions();
                boolean hasPermission = Permission.hasPermission(_mActivity, permissionArray);
                if (!hasPermission) {
                    MDialog.PermissionMessage(_mActivity, getString(R.string.permission_acceptance_required));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (REFRESH_REQUIRED) {
            // Cleared after rebuilding, so the map is set up once per request and not on every
            // resume.
            mWorkoutCtrl.setupMap();
            REFRESH_REQUIRED = false;
        }

        if (REFRESH_API_REQUIRED) {
            // Cleared before fetching, so a failing fetch is not repeated on later resumes.
            REFRESH_API_REQUIRED = false;
            getUpcomingEvent();
            getYearlyWorkoutHistory();
        }

        // Waits one second (1000 ms) before checking; onPause removes this callback, so pausing
        // within that second cancels the prompt.
        mPromptHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isRunning = MainActivity.isRunning;
                Log.e("Debug", _mSharedPreferences.getString("5869A6818E5A5", ""));
                // A workout in progress suppresses the prompt; otherwise the prompt appears only
                // when the preference under that key holds a non-empty string.
                if (!isRunning) {
                    try {
                        if (!isNullOrEmpty(_mSharedPreferences.getString("5869A6818E5A5", ""))) {

                            // Not cancelable, so the user must pick OK to submit the saved workout
                            // or No to discard it.
                            _GetAlertDialogBuilder(getString(R.string.previous_session_submission_message))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            LocationBean locationBean = UGson.reflect(_mSharedPreferences.getString("5869A6818E5A5", ""),
                                                    LocationBean.class);
                                            // If the stored text does not parse, nothing is opened
                                            // and the preference stays in place, so the prompt
                                            // returns on the next resume.
                                            if (locationBean != null) {
                                                Logger.json(UGson.flatten(locationBean));
                                                WorkoutManager.get().setLocationBean(locationBean);
                                                Intent intent = new Intent(_mActivity, WorkOutSummaryV2Activity.class);
                                                // The summary screen gets mode 0 and the result code
                                                // stored in the saved bean, and WorkoutManager
                                                // already holds that bean when the screen starts.
                                                intent.putExtra("Mode", 0);
                                                intent.putExtra("Code", locationBean.getResultCode());
                                                startActivity(intent);
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Removing the key stops the prompt from coming back,
                                            // and resetting WorkoutManager drops any in-memory
                                            // workout state as well.
                                            _mSharedPreferences.edit().remove("5869A6818E5A5").apply();
                                            WorkoutManager.reset();
                                        }
                                    })
                                    .show();
                        }
                    } catch (Exception e) {
                        // Any failure while reading preferences or building the dialog is only
                        // printed, and the prompt is skipped.
                        e.printStackTrace();
                    }
                }

            }
        }, 1000);
    }

    /** Asks about an unsent workout a second after each resume; a pause calls it off. */
    private final Handler mPromptHandler = new Handler();

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending callback and message on this handler, including the
        // delayed prompt.
        mPromptHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The bound flag is reset after unbinding so a later stop does not unbind the same
            // connection again; any exception from unbinding is only printed.
            if (mWorkoutCtrl.isBound()) {
                _mActivity.unbindService(mWorkoutCtrl.getServiceConnection());
                mWorkoutCtrl.setBound(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If stopping updates throws, the running flag is not cleared, because both steps
            // share the same try block.
            mWorkoutCtrl.stopLocationUpdate();
            MainActivity.isRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
