/*
 * Turns each incoming Firebase Cloud Messaging data message into a notification that opens
 * MainActivity when tapped, optionally carrying a content URL from the payload. onMessageReceived
 * reads the label, message and content_url keys, bumps a shared counter and uses it as both the
 * notification id and the PendingIntent request code, so each message shows as its own
 * notification. Android 8 and later go through a high-importance channel with a big-text layout
 * and post only when the notification permission is granted; older versions post directly. Token
 * refreshes are logged and handed to sendRegistrationToServer.
 */
package jp.renralor.picro.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.renralor.picro.MainActivity;
import jp.renralor.picro.R;
import jp.renralor.picro.util.HMLLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared by every instance in the process, so the first data message gets id 1, the next 2,
     * and so on; it restarts from 0 when the process is recreated.
     */
    static int notificationId = 0;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        HMLLog.d("From: " + remoteMessage.getFrom());
        HMLLog.d("remoteMessage: " + remoteMessage.toString());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            HMLLog.d("Message data payload: " + remoteMessage.getData());


            // Each get returns null for an absent key, and label and message are passed to the
            // builder unchecked.
            String label = remoteMessage.getData().get("label");
            String message = remoteMessage.getData().get("message");
            String content_url = remoteMessage.getData().get("content_url");

            HMLLog.d("label: " + label);
            HMLLog.d("message: " + message);
            HMLLog.d("content_url: " + content_url);

            // Incremented before use so each posted notification and its PendingIntent get a
            // distinct id; reusing an id would replace the earlier notification.
            notificationId++;
            HMLLog.d("notificationId: " + notificationId);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create a notification channel  (Android8 or above)
                String channelId = "picro-app";
                String channelName = "通知バー";
                // Create a notification channel.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setShowBadge(false);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                // Runs on every message; once the channel id exists the system keeps the existing
                // channel and any settings the user changed.
                notificationManager.createNotificationChannel(channel);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(label);
                bigTextStyle.bigText(message);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setSmallIcon(R.drawable.ic_stat_name);

                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Extras are added only for a non-empty URL, so a null or "" content_url opens
                // MainActivity with no extras.
                if( content_url != null && content_url.length()>0 ) {
                    HMLLog.d("putExtra");
                    intent.putExtra("content", 2000);
                    intent.putExtra("content_url", content_url);
                }
                // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and
                // later, and the per-notification request code keeps each one's extras separate.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);

                // Android13からは POST_NOTIFICATIONS の許可が必要
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    // Without the permission the notification is built but never posted, and
                    // nothing is logged.
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                    notificationManagerCompat.notify(notificationId, builder.build());
                }

            } else{
                // Android7以下
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if( content_url != null && content_url.length()>0 ) {
                    HMLLog.d("putExtra");
                    intent.putExtra("content", 2000);
                    intent.putExtra("content_url", content_url);
                }
                // The request code notificationId gives each notification its own PendingIntent,
                // so each keeps its own extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // This builder has no channel id, which only works on devices below Android 8;
                // title and text are set directly instead of through the big-text style.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(label)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, builder.build());
            }

        }

    }


    /**
     * Called when the registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        // The token appears in the log only in debug builds.
        HMLLog.d("Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // TODO: Implement this method to send token to your app server.
    }
}
