package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;

/** A virtual race: one distance in km, start and end in ms. */
public class VirtualRaceBean implements Serializable {
    private int id;
    private String name;
    private double distance;
    private long startTime;
    private long endTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getDistance() {
        return distance;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
