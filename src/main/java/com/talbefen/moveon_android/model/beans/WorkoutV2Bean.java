package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;

/**
 * An upcoming competition of the workout page: its event type (VIRTUALRUN, COMPETITION or
 * another), workout type (running, cycling), distance in km and start and end in ms.
 */
public class WorkoutV2Bean implements Serializable {
    private int id;
    private String name;
    private String eventType;
    private String type;
    private double distance;
    private long eventstartDate;
    private long eventendDate;
    private String photoURL;
    private String t_and_c;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEventType() {
        return eventType;
    }

    public String getType() {
        return type;
    }

    public double getDistance() {
        return distance;
    }

    public long getEventstartDate() {
        return eventstartDate;
    }

    public long getEventendDate() {
        return eventendDate;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public String getT_and_c() {
        return t_and_c;
    }
}
