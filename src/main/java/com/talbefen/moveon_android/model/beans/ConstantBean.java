package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;

/** One entry of a constants list: the key the server takes and the value shown. */
public class ConstantBean implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
