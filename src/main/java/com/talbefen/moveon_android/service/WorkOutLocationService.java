package com.talbefen.moveon_android.service;

import android.content.Intent;

/** The started form of the location service, used before KitKat: fixes flow while it runs. */
public class WorkOutLocationService extends WorkOutLocationServiceV2 {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestLocationUpdates();
        return START_NOT_STICKY;
    }
}
