package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.api.base.BaseResponse;
import com.talbefen.moveon_android.model.beans.WorkoutHistoryBean;

import java.util.List;

/** A member's workouts (newest first) with the running and cycling sums in km of that list. */
public class WorkoutHistoryResp extends BaseResponse {
    private List<WorkoutHistoryBean> viewAObject;
    private double sumOfDistanceRunning;
    private double sumOfDistanceCycling;

    public List<WorkoutHistoryBean> getViewAObject() {
        return viewAObject;
    }

    public double getSumOfDistanceRunning() {
        return sumOfDistanceRunning;
    }

    public double getSumOfDistanceCycling() {
        return sumOfDistanceCycling;
    }

    @Override
    public boolean isValid(BaseActivity activity) {
        return getCode();
    }

    @Override
    public boolean onError(BaseActivity activity) {
        return false;
    }
}
