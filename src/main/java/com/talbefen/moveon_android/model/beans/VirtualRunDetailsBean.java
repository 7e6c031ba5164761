package com.talbefen.moveon_android.model.beans;

/**
 * One virtual run's details: an event's details (its categories are VirtualRunDetailsBean's
 * CategoriesItem) with its activity type, "RUNNING" or "CYCLING".
 */
public class VirtualRunDetailsBean extends EventDetailsBean {
    private String type;

    public String getType() {
        return type;
    }
}
