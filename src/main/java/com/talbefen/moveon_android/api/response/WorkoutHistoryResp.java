package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.api.base.BasicResponse;
import com.talbefen.moveon_android.model.beans.WorkoutHistoryBean;

import java.util.List;

/** A member's workouts (newest first) with the running and cycling sums in km of that list. */
public class WorkoutHistoryResp extends BasicResponse {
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
}
