/*
 * Handles cloud messaging registration and message intents on a background worker thread. Callers
 * hand an intent to runIntentInService, which takes a shared partial wake lock and then starts
 * this service. onHandleIntent sends the intent to a handler by its action and releases the lock
 * when it is done. Registration stores the token in DataControler and DatabaseManager and passes
 * it to DataControler.ggregclient. A received message becomes a notification that opens Dir with
 * the device uid.
 */
package com.telnotor.psdcamera;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

public class MyIntentService extends IntentService {
    private static final Object LOCK = MyIntentService.class;
    /**
     * Shared by every call; it is created once, from the first context passed in, and reused by
     * each later acquire.
     */
    private static PowerManager.WakeLock sWakeLock = null;

    public MyIntentService(String name) {
        super(name);
    }

    /**
     * Android creates services through a no-argument constructor; this one names the worker
     * thread.
     */
    public MyIntentService() {
        super("MyIntentService");
    }

    static void runIntentInService(Context context, Intent intent) {
        if (sWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock2");
        }
        // Acquired before startService so the device stays awake until onHandleIntent runs and
        // releases the lock in its finally block.
        sWakeLock.acquire();
        // The intent keeps its action and extras but is sent to this service.
        intent.setClassName(context, MyIntentService.class.getName());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                    handleRegistration(intent);
                } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                    handleMessage(intent);
                }
            }
        } finally {
            // Runs even if handling throws. The isHeld check skips the release when nothing was
            // acquired, as for the intent that onDestroy sends.
            if (sWakeLock != null && sWakeLock.isHeld()) {
                sWakeLock.release();
            }
        }
    }

    private void handleRegistration(Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        // Stored even when null, so a registration that brings no token clears any earlier value.
        DataControler.ggToken = registrationId;
        DatabaseManager.s_GCM_token = registrationId;
        // Logs only whether a token arrived, not the token itself.
        DataControler.logfile("handleRegistration registrationId=" + (registrationId != null ? "<received>" : null));
        if (registrationId != null) {
            DataControler.ggregclient(registrationId);
        }
        if (unregistered != null) {
            DataControler.logfile("handleRegistration unregistered=" + unregistered);
        }
        if (error != null) {
            DataControler.logfile("handleRegistration error=" + error);
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
            }
        }
    }

    private void handleMessage(Intent intent) {
        String dev_uid = intent.getStringExtra("uid");
        String dev_alert = intent.getStringExtra("alert");
        DataControler.logfile("handleMessage uid=" + dev_uid + " alert=" + dev_alert);
        showNotification(dev_uid, dev_alert);
    }

    @Override
    public void onDestroy() {
        // Each time the service is destroyed it starts itself again with an intent that has no
        // action, which onHandleIntent ignores.
        Intent sevice = new Intent(this, MyIntentService.class);
        startService(sevice);
        super.onDestroy();
    }

    private void showNotification(String dev_uid, String dev_alert) {
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bd = new Bundle();
            bd.putString("dev_uid", dev_uid);
            Intent intent = new Intent(this, Dir.class);
            intent.putExtras(bd);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so a tap
            // opens Dir with the latest dev_uid.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification(R.drawable.nty_alert, dev_alert, 0L);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // With FLAG_NO_CLEAR the notification survives clear-all and goes away only when
            // tapped, through FLAG_AUTO_CANCEL.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.setLatestEventInfo(this, getText(R.string.app_name), dev_alert, contentIntent);
            notification.defaults = Notification.DEFAULT_ALL;
            notification.setLatestEventInfo(getApplicationContext(), getText(R.string.app_name), dev_alert, contentIntent);
            // The fixed id 1 means each new alert replaces the one shown before it.
            nMgr.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
