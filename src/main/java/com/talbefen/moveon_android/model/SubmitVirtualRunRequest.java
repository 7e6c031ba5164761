/*
 * Builds one workout's submission with chained setters that return this. Only distance, duration,
 * average speed, calories and category have getters; the other fields are only written. Primitive
 * fields default to 0 or false when not set, while calories and competitionId stay null.
 */
package com.talbefen.moveon_android.model;

import java.io.Serializable;
import java.util.List;

/**
 * A workout sent to the server: distance in km, duration in ms, average speed in km/h, dates in
 * ms, the category key, the route as JSON text, the competition and the virtual runs it counts
 * for, and an optional photo (base64 JPEG).
 */
public class SubmitVirtualRunRequest implements Serializable {
    private double distance;
    private long duration;
    /**
     * The speed is stored as given, not derived. For example, 5 km over a duration of 1800000 ms
     * (30 min) gives 10 km/h, and the caller must keep the three values consistent.
     */
    private double averageSpeed;
    /**
     * It is an Integer, so a workout without a calorie figure sends null rather than 0.
     */
    private Integer calories;
    private String category;
    private Integer competitionId;
    private long startDate;
    private long endDate;
    /**
     * The route is JSON text, not a list of points, so the caller serializes the points before
     * setting it.
     */
    private String route;
    /**
     * The list reference is stored as given, and a null list stays distinct from an empty one.
     */
    private List<Integer> virtualRunIds;
    /**
     * It is false unless setManualSubmission(true) is called.
     */
    private boolean manualSubmission;
    private String photo;

    public double getDistance() {
        return distance;
    }

    public SubmitVirtualRunRequest setDistance(double distance) {
        this.distance = distance;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public SubmitVirtualRunRequest setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public SubmitVirtualRunRequest setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
        return this;
    }

    public Integer getCalories() {
        return calories;
    }

    public SubmitVirtualRunRequest setCalories(Integer calories) {
        this.calories = calories;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public SubmitVirtualRunRequest setCategory(String category) {
        this.category = category;
        return this;
    }

    public SubmitVirtualRunRequest setCompetitionId(Integer competitionId) {
        this.competitionId = competitionId;
        return this;
    }

    public SubmitVirtualRunRequest setStartDate(long startDate) {
        this.startDate = startDate;
        return this;
    }

    public SubmitVirtualRunRequest setEndDate(long endDate) {
        this.endDate = endDate;
        return this;
    }

    public SubmitVirtualRunRequest setRoute(String route) {
        this.route = route;
        return this;
    }

    public SubmitVirtualRunRequest setVirtualRunIds(List<Integer> virtualRunIds) {
        this.virtualRunIds = virtualRunIds;
        return this;
    }

    public SubmitVirtualRunRequest setManualSubmission(boolean manualSubmission) {
        this.manualSubmission = manualSubmission;
        return this;
    }

    public SubmitVirtualRunRequest setPhoto(String photo) {
        this.photo = photo;
        return this;
    }
}
