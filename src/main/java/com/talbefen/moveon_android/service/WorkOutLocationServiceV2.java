/*
 * The workout page binds this service, takes the running instance from LocalBinder, and calls
 * requestLocationUpdates to start the flow of fixes. Fixes arrive on the main looper and leave as
 * local broadcasts, which only receivers registered through LocalBroadcastManager in this process
 * can see. Updates stop through removeLocationUpdates, and also when the service is destroyed.
 */
package com.talbefen.moveon_android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationRequest;
import com.talbefen.moveon_android.controller.MapCtrl;

/**
 * Bound by the workout page while a workout runs: asks the platform LocationManager for fixes at
 * MapCtrl's rate (its fastest interval and smallest displacement) and hands each fix to the page
 * as a local "MOVEONUPDATES" broadcast, the fix under LocationManager.KEY_LOCATION_CHANGED.
 */
public class WorkOutLocationServiceV2 extends Service implements LocationListener {
    /**
     * Returns this very instance to the client, so callers use its methods directly, which works
     * only within the same process.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public WorkOutLocationServiceV2 getService() {
            return WorkOutLocationServiceV2.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** GPS when it is on, else the network provider. */
    public void requestLocationUpdates() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationRequest request = MapCtrl.getInstance().getLocationRequest();
        // The provider is chosen once, when this method is called. If GPS is switched on later,
        // the network provider keeps being used until this method is called again.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // The interval is in milliseconds and the displacement in metres, both taken from
            // MapCtrl's shared LocationRequest.
            manager.requestLocationUpdates(provider, request.getFastestInterval(), request.getSmallestDisplacement(),
                    this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing location permission or an unusable provider only logs here. No fixes
            // follow, and the caller is not told.
            Log.e("Debug", "Location updates refused: " + e.getMessage());
        }
    }

    public void removeLocationUpdates() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The Location is Parcelable and goes in as an extra; WorkOutLocationReceiver reads it
        // back under the same key.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("MOVEONUPDATES").putExtra(LocationManager.KEY_LOCATION_CHANGED, location));
    }

    /**
     * The status and provider callbacks do nothing, so turning a provider off is not reported; the
     * fixes simply stop coming.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Updates are removed before super.onDestroy, so the platform holds no listener for a
        // destroyed service.
        removeLocationUpdates();
        super.onDestroy();
    }
}
