package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Analytics tracker: records the screen names it is sent. */
public class Tracker {
    public static final List<String> SCREENS = new ArrayList<>();
    public void setScreenName(String screenName) {
        SCREENS.add(screenName);
    }
}
