package jp.renralor.picro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.renralor.picro.fcm.MyFirebaseMessagingService;

/**
 * An example, not a test: it plays the app's hosts under Robolectric. It starts MainActivity as
 * the launcher does, delivers one data message to MyFirebaseMessagingService as Firebase Cloud
 * Messaging does (built from the system properties label, message and content_url), and taps the
 * newest notification. It prints what the app shows and asserts nothing.
 *
 * mvn -q test -Dtest=PushExample -Dlabel=Sale -Dmessage="Today only" -Dcontent_url=https://example.com/sale
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = start.findViewById(R.id.webview);
        System.out.println("start: " + webView.getParent().getClass().getName() + " holds the WebView; loaded url: "
                + shadowOf(webView).getLastLoadedUrl());

        // The user answers the app's request for notifications.
        shadowOf(start.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        RemoteMessage.Builder message = new RemoteMessage.Builder("picro@fcm.googleapis.com");
        for (String key : new String[]{"label", "message", "content_url"}) {
            if (System.getProperty(key) != null) {
                message.addData(key, System.getProperty(key));
            }
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());

        StatusBarNotification newest = null;
        for (StatusBarNotification posted : start.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("notification " + posted.getId()
                    + ": title " + notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG)
                    + ", text " + notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
                    + ", intent extras " + shadowOf(notification.contentIntent).getSavedIntent().getExtras());
            if (newest == null || posted.getPostTime() >= newest.getPostTime()) {
                newest = posted;
            }
        }
        if (newest == null) {
            System.out.println("no notification posted");
            return;
        }

        // The user taps the notification.
        newest.getNotification().contentIntent.send();
        Intent tap = shadowOf(start.getApplication()).getNextStartedActivity();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        System.out.println("after the tap: loaded url: "
                + shadowOf((WebView) opened.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
