package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;

/** The workout history filter: a category key (null for all) and a date range in ms. */
public class FilterBean implements Serializable {
    private String category;
    private long startDate;
    private long endDate;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
