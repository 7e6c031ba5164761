package com.talbefen.moveon_android.model;

/** A workout's figures: the steps counted by Google Fit and the summary's shown texts. */
public class WorkoutData {
    private int steps;
    private String workoutDuration;
    private String averageSpeed;
    private String distance;

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setWorkoutDuration(String workoutDuration) {
        this.workoutDuration = workoutDuration;
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
