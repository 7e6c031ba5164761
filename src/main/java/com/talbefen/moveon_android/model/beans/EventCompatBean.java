/*
 * Gives the events list one shape for three kinds of source item. The constructor takes the shared
 * fields, and setObject attaches the source item and returns this for chaining. Since getObject
 * returns Serializable, callers use type to know which bean to cast it back to.
 */
package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;

/**
 * One row of the events page, whatever its kind: 1000 virtual run, 2000 virtual race, 3000
 * workout event. The original bean rides along as the object.
 */
public class EventCompatBean implements Serializable {
    private int id;
    private String name;
    /**
     * The array is stored as given, not copied, so changing the caller's array also changes this
     * row.
     */
    private int[] distances;
    private long startAt;
    private long endAt;
    private String venue;
    private int type;
    /**
     * The constructor does not set this field; it stays null until setObject is called.
     */
    private Serializable object;

    public EventCompatBean(int id, String name, int[] distances, long startAt, long endAt, String venue, int type) {
        this.id = id;
        this.name = name;
        this.distances = distances;
        this.startAt = startAt;
        this.endAt = endAt;
        this.venue = venue;
        this.type = type;
    }

    public EventCompatBean setObject(Serializable object) {
        this.object = object;
        return this;
    }

    public Serializable getObject() {
        return object;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int[] getDistances() {
        return distances;
    }

    public long getStartAt() {
        return startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public String getVenue() {
        return venue;
    }

    public int getType() {
        return type;
    }
}
