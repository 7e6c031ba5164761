package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;

/** A workout event held at a venue: its distances in km, start and end in ms. */
public class WorkoutEventBean implements Serializable {
    private int id;
    private String name;
    private int[] distance;
    private long eventstartDate;
    private long eventendDate;
    private String venue;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int[] getDistance() {
        return distance;
    }

    public long getEventstartDate() {
        return eventstartDate;
    }

    public long getEventendDate() {
        return eventendDate;
    }

    public String getVenue() {
        return venue;
    }
}
