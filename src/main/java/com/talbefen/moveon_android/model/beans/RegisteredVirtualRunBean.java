package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;

/** A virtual run the member registered for, which a submitted workout can be credited to. */
public class RegisteredVirtualRunBean implements Serializable {
    private int id;
    private String name;
    /** Whether the workout is credited to it: yes until the member unticks it. */
    private boolean checked = true;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
