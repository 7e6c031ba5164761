package com.talbefen.moveon_android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.talbefen.moveon_android.WorkoutManager;
import com.talbefen.moveon_android.model.beans.LocationBean;

import java.util.List;

/**
 * Adds each fix of the location service ("MOVEONUPDATES") to the workout in WorkoutManager: the
 * step from the previous fix goes to the reference distance the over-speed check reads and,
 * unless the member is over speed, to the total distance; a fix taken while over speed is kept
 * as an invalid point.
 */
public class WorkOutLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location == null) return;

        LocationBean bean = WorkoutManager.get().getLocationBean();
        List<LocationBean.LocationItem> data = bean.getData();
        double distance = 0;
        double speed = location.getSpeed();
        if (!data.isEmpty()) {
            LocationBean.LocationItem last = data.get(data.size() - 1);
            float[] result = new float[1];
            Location.distanceBetween(last.getLatitude(), last.getLongitude(), location.getLatitude(), location.getLongitude(), result);
            distance = result[0];
            // Without a speed from the provider it is the step over the time between the fixes.
            long seconds = (location.getTime() - last.getTime()) / 1000;
            if (!location.hasSpeed() && seconds > 0) speed = distance / seconds;
        }

        boolean valid = !bean.isOverSpeed();
        if (valid) bean.setTotalDistance(bean.getTotalDistance() + distance);
        bean.setTotalReferenceDistance(bean.getTotalReferenceDistance() + distance);
        data.add(new LocationBean.LocationItem().setLatitude(location.getLatitude()).setLongitude(location.getLongitude())
                .setSpeed(speed).setTime(location.getTime()).setValidPoint(valid));
    }
}
