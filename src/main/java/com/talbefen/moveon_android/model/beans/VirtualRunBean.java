package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;

/** A virtual run: its activity type ("RUNNING", "CYCLING"), distances in km and dates in ms. */
public class VirtualRunBean implements Serializable {
    private int id;
    private String name;
    private String type;
    private int[] distance;
    private long startDate;
    private long endDate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int[] getDistance() {
        return distance;
    }

    /** The given distance when this run offers it, else -1. */
    public int getDistance(int km) {
        if (distance != null) {
            for (int d : distance) {
                if (d == km) return km;
            }
        }
        return -1;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }
}
