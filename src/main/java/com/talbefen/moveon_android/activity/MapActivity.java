/*
 * Shows an event route on a map. The MapLocationBean from the "Object" extra is given to MapCtrl
 * before initializeMap is called.
 */
package com.talbefen.moveon_android.activity;

import android.os.Bundle;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.controller.MapCtrl;
import com.talbefen.moveon_android.model.beans.MapLocationBean;

/** Draws an event's route (the "Object" extra, a MapLocationBean) with its start and end. */
public class MapActivity extends BaseActivity {
    public MapCtrl mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        _SetToolbarTitle(getString(R.string.workout_route));

        mController = new MapCtrl(this);
        // If the extra is missing, the cast yields null and that null is handed to the controller.
        mController.setMapLocationBean((MapLocationBean) getIntent().getSerializableExtra("Object"));
        mController.initializeMap();
    }
}
