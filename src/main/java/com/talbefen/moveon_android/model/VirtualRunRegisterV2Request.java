/*
 * Holds one virtual run registration. Participants are added through the list that
 * getRegistrationList returns, because there is no setter for it. registrationType is a plain
 * string, so the caller keeps it in step with the list's size.
 */
package com.talbefen.moveon_android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A virtual run registration: "INDIVIDUAL" (one participant) or "TEAM" (two or more), all in one
 * category.
 */
public class VirtualRunRegisterV2Request implements Serializable {
    private int virtualRunId;
    private Integer categoryId;
    private String registrationType;
    /**
     * The list starts empty, never null, so callers can add to it at once; the getter hands out
     * this same list, not a copy.
     */
    private List<VirtualRunRegisterV2Details> registrationList = new ArrayList<>();

    public int getVirtualRunId() {
        return virtualRunId;
    }

    public void setVirtualRunId(int virtualRunId) {
        this.virtualRunId = virtualRunId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getRegistrationType() {
        return registrationType;
    }

    public void setRegistrationType(String registrationType) {
        this.registrationType = registrationType;
    }

    public List<VirtualRunRegisterV2Details> getRegistrationList() {
        return registrationList;
    }
}
