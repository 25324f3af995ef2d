/*
 * Posts a notification that arrives as a Parcelable extra, using an int id extra that defaults to
 * 0. Before posting it adds auto-cancel, vibration and sound. When a tracking label extra is
 * present, it logs a LOCAL_NOTIFICATION_FIRED event. Any exception is reported to Crashlytics
 * rather than thrown.
 */
package com.velnemex.prosehat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;

/**
 * Broadcast receiver that posts a scheduled local notification carried in the intent
 * and tracks that it was fired.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * Intent extra keys; the sender must use these exact names.
     */
    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_ID = "notificationID";
    public static String TRACKING_LABEL = "trackID";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            String tracking_id = intent.getStringExtra(TRACKING_LABEL);

            if (notification != null){
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (tracking_id != null){
                HashMap<String, String> params = new HashMap<>();
                params.put("label", tracking_id);
                Utilities.track("LOCAL_NOTIFICATION_FIRED", params);
            }

            // Posting again with an id that is already showing replaces that notification.
            notificationManager.notify(id, notification);
        }catch(Exception e){
            Crashlytics.logException(e);
        }
    }

}
