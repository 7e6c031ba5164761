/*
 * Receives OneSignal notification-arrival callbacks and keeps a context passed at construction;
 * notificationReceived has an empty body, so an arriving notification leads to no work here.
 */
package com.talbefen.moveon_android.service;

import android.content.Context;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class CustomNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    private Context mContext;

    public CustomNotificationReceivedHandler(Context context){
        mContext = context;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
    }
}
