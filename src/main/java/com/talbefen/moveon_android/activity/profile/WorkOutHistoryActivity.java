/*
 * Shows the member's workout level and the filtered workout list, each from its own GET request.
 * The filter lives in the static filterParam, so a recreated activity reuses it.
 * setupDefaultFilter supplies both the first filter and the filter screen's reset. onCreate and
 * every swipe-to-refresh run both requests, while a new filter reloads only the list.
 */
package com.talbefen.moveon_android.activity.profile;

import android.content.Intent;
import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.WorkoutHistoryResp;
import com.talbefen.moveon_android.controller.history.WorkoutHistoryCtrl;
import com.talbefen.moveon_android.model.beans.FilterBean;

import java.util.Calendar;

/**
 * The member's workouts: the level from this year's running and cycling sums, and the list that
 * the filter screen narrows (request 140, "filterParam" both ways), with its total.
 */
public class WorkOutHistoryActivity extends BaseActivity {
    /** The filter of the list; kept while the app runs. */
    public static FilterBean filterParam = setupDefaultFilter();
    /**
     * Built in onCreate before either request is sent, since both answers go to it.
     */
    public WorkoutHistoryCtrl mController;

    /** This year's workouts with their sums. */
    public static String getYearlyWorkoutHistoryUrl() {
        // The URL pattern's placeholder gets the current year from the device calendar.
        return UFormat.format(C.URL.App.GET_YEARLY_WORKOUT_HISTORY, Calendar.getInstance().get(Calendar.YEAR));
    }

    /** Every category, from the first of January to the end of today. */
    public static FilterBean setupDefaultFilter() {
        // The calendar moves to the last millisecond of today for the end. Setting DAY_OF_YEAR to
        // 1 then stays in the same year, and the midnight fields give the start.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        FilterBean filter = new FilterBean();
        filter.setEndDate(calendar.getTimeInMillis());
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        filter.setStartDate(calendar.getTimeInMillis());
        return filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_history);
        mController = new WorkoutHistoryCtrl(this);

        final SwipeRefreshLayout srlWorkoutHistory = findViewById(R.id.srlWorkoutHistory);
        srlWorkoutHistory.setOnRefreshListener(() -> {
            // The spinner is dropped at once; the list request's loading dialog shows progress
            // instead.
            srlWorkoutHistory.setRefreshing(false);
            getYearlyWorkoutHistory();
            getWorkoutHistory();
        });
        getYearlyWorkoutHistory();
        getWorkoutHistory();
    }

    /** A failed answer shows the level of zero distances. */
    private void getYearlyWorkoutHistory() {
        // No loading dialog here, so this answer may arrive before or after the list's.
        HAPI.getInstance().Get(new Container(getYearlyWorkoutHistoryUrl())
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, response, exception) -> {
                    WorkoutHistoryResp resp = status ? response.getClazz(WorkoutHistoryResp.class) : null;
                    boolean ok = resp != null && resp.getCode();
                    mController.populateWorkoutLevel(WorkoutHistoryCtrl.setWorkoutInfo(
                            ok ? resp.getSumOfDistanceRunning() : 0.0, ok ? resp.getSumOfDistanceCycling() : 0.0));
                }));
    }

    private void getWorkoutHistory() {
        HLoading.Dialog.Show(this);
        // A null category becomes an empty URL segment, and the two dates go in as epoch
        // milliseconds.
        String category = filterParam.getCategory() == null ? "" : filterParam.getCategory();
        HAPI.getInstance().Get(new Container(UFormat.format(C.URL.App.GET_WORKOUT_HISTORY, category,
                filterParam.getStartDate(), filterParam.getEndDate()))
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, response, exception) -> {
                    HLoading.Dialog.Hide();
                    WorkoutHistoryResp resp = status ? response.getClazz(WorkoutHistoryResp.class) : null;
                    // A failed or refused answer passes null to the controller instead of a list.
                    mController.setWorkoutHistoryAdapter(resp != null && resp.getCode() ? resp.getViewAObject() : null);
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancels and empty results keep the current filter.
        if (requestCode == 140 && resultCode == RESULT_OK && data != null) {
            // The filter screen answers with the whole bean, which replaces the static one.
            filterParam = (FilterBean) data.getSerializableExtra("filterParam");
            getWorkoutHistory();
        }
    }
}
