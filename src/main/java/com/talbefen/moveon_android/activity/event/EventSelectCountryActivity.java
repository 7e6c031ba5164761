/*
 * Sets the country picker's layout and toolbar title, then creates EventSelectCountryCtrl with
 * this activity, after the content view exists.
 */
package com.talbefen.moveon_android.activity.event;

import android.os.Bundle;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.controller.event.EventSelectCountryCtrl;

/** Country picker with a search box; the chosen name comes back as "SelectedItem". */
public class EventSelectCountryActivity extends BaseActivity {
    /**
     * Null until onCreate has run; it keeps the controller for as long as the screen lives.
     */
    EventSelectCountryCtrl mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_select_country);
        _SetToolbarTitle(getString(R.string.select_country));
        mController = new EventSelectCountryCtrl(this);
    }
}
