/*
 * Gathers one workout's location points in data through getData, while callers keep the distance
 * totals up to date through setters. This class computes none of the totals, overSpeed or any
 * point's validPoint; it only stores them. When the workout ends, the built request and the start
 * code attach with chained setters.
 */
package com.talbefen.moveon_android.model.beans;

import com.talbefen.moveon_android.model.SubmitVirtualRunRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One workout's location fixes with its distances in metres: the total credited distance and the
 * reference distance the over-speed check reads and clears. It also carries the request built
 * from them and the start code (100, 101, 110) of the workout.
 */
public class LocationBean implements Serializable {
    /**
     * The list is never null. Callers add points to the returned list itself, and the points stay
     * in the order they were added.
     */
    private List<LocationItem> data = new ArrayList<>();
    /**
     * The distance is in metres. Divide by 1000 for the km that SubmitVirtualRunRequest expects,
     * e.g. 5230 m gives 5.23 km.
     */
    private double totalDistance;
    /**
     * It is kept apart from totalDistance, so setting it back to 0 leaves the credited total
     * unchanged.
     */
    private double totalReferenceDistance;
    private boolean overSpeed;
    private int resultCode;
    private SubmitVirtualRunRequest submitRequest;

    public List<LocationItem> getData() {
        return data;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotalReferenceDistance() {
        return totalReferenceDistance;
    }

    public void setTotalReferenceDistance(double totalReferenceDistance) {
        this.totalReferenceDistance = totalReferenceDistance;
    }

    public boolean isOverSpeed() {
        return overSpeed;
    }

    public void setOverSpeed(boolean overSpeed) {
        this.overSpeed = overSpeed;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * This setter and setSubmitRequest return this, so both can be set in one expression.
     */
    public LocationBean setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public SubmitVirtualRunRequest getSubmitRequest() {
        return submitRequest;
    }

    public LocationBean setSubmitRequest(SubmitVirtualRunRequest submitRequest) {
        this.submitRequest = submitRequest;
        return this;
    }

    /** One fix: speed in m/s, time in ms; a fix taken while over speed is not valid. */
    public static class LocationItem implements Serializable {
        private double latitude;
        private double longitude;
        /**
         * The speed is in metres per second; multiply by 3.6 for km/h, e.g. 2.5 m/s is 9 km/h.
         */
        private double speed;
        /**
         * The time is in milliseconds, the same unit as SubmitVirtualRunRequest's start and end
         * dates.
         */
        private long time;
        /**
         * It defaults to false, so a point counts as valid only after setValidPoint(true).
         */
        private boolean validPoint;

        public double getLatitude() {
            return latitude;
        }

        public LocationItem setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public double getLongitude() {
            return longitude;
        }

        public LocationItem setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public double getSpeed() {
            return speed;
        }

        public LocationItem setSpeed(double speed) {
            this.speed = speed;
            return this;
        }

        public long getTime() {
            return time;
        }

        public LocationItem setTime(long time) {
            this.time = time;
            return this;
        }

        public boolean isValidPoint() {
            return validPoint;
        }

        public LocationItem setValidPoint(boolean validPoint) {
            this.validPoint = validPoint;
            return this;
        }
    }
}
