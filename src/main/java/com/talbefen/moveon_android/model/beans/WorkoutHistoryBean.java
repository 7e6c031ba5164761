package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One submitted workout: distance in km, duration in ms, speed in km/h, dates in ms, its route as
 * JSON text and its photos.
 */
public class WorkoutHistoryBean implements Serializable {
    private int id;
    private String category;
    private double distance;
    private long duration;
    private double averageSpeed;
    private int calories;
    private long startDate;
    private long endDate;
    private String location;
    private List<String> photoUrl;

    public String getCategory() {
        return category;
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public int getCalories() {
        return calories;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getPhotoUrl() {
        return photoUrl;
    }
}
