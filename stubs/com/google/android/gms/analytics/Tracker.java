package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the Google Analytics tracker: records the screen of each screen view it is sent. */
public class Tracker {
    public static final List<String> SCREENS = new ArrayList<>();
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if ("screenview".equals(hit.get("&t"))) SCREENS.add(mScreenName);
    }
}
