package com.velnemex.prosehat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velnemex.prosehat.db.NotifDbHelper;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The app's push receiver. A new registration token is saved as "gcmToken" (sign-in and sign-up
 * send it as regId) and registered with device/register; "sentTokenToServer" is set once the
 * server took it. A message (data: notif_id, title, message, image, link) is stored unread in the
 * notification inbox (NotifDbHelper) and posted as a notification whose tap opens Home_Activity
 * with the message's link as "link".
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Utilities.setGCMToken(token);
        SharedPreference.Clear(this, "sentTokenToServer");
        API.registerDevice(token, new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                if (statusCode == 200)
                    SharedPreference.Save(PushMessagingService.this, "sentTokenToServer", true);
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                Log.e("PUSH", "device/register failed");
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        long id = new NotifDbHelper(this).insertNotif(data.get("notif_id"), data.get("title"), data.get("message"),
                data.get("image"), data.get("link"), date);

        Intent i = new Intent(this, Home_Activity.class).putExtra("link", data.get("link"));
        PendingIntent intent = PendingIntent.getActivity(this, (int) id, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this);
        b.setContentTitle(data.get("title")).setContentText(data.get("message"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message")))
                .setSmallIcon(R.mipmap.ic_launcher).setContentIntent(intent);
        Notification notification = b.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) id, notification);
    }
}
