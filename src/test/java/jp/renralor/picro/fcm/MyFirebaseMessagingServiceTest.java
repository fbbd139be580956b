/*
 * Robolectric tests of MyFirebaseMessagingService. They feed it data messages built as Firebase
 * builds them and inspect what the shadow NotificationManager then holds. They check the channel
 * and its importance, the big-text title and body, the icon, colour and auto-cancel flag. They
 * check that a tap opens MainActivity with content 2000 and the message's content_url, and that
 * separate messages get separate ids and links. They also check the posting rules for missing
 * permission, empty data and empty URLs across SDK levels, and that a new token never reaches the
 * log.
 */
package jp.renralor.picro.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import jp.renralor.picro.MainActivity;
import jp.renralor.picro.R;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * JUnit creates a new instance for each test, so these fields point at that test's application
     * and manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** Delivers a data message as Firebase does; returns the notification it posted, or null. */
    private StatusBarNotification receive(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("picro@fcm.googleapis.com");
        // keysAndValues alternates key and value; an odd count would index past the end on the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Comparing counts before and after tells a new post apart from notifications left by
        // earlier calls in the same test.
        int before = manager.getActiveNotifications().length;
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        StatusBarNotification[] active = manager.getActiveNotifications();
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : active) {
            // The highest id is taken as the newest post.
            if (newest == null || posted.getId() > newest.getId()) {
                newest = posted;
            }
        }
        // If the count did not grow, null is returned even though older notifications remain; for
        // example, after one post and then disabling notifications, before 1 and after 1 give
        // null.
        return active.length > before ? newest : null;
    }

    private StatusBarNotification receiveSale(String url) {
        return receive("label", "Sale", "message", "Today only", "content_url", url);
    }

    private static Intent tap(StatusBarNotification posted) {
        // The shadow exposes the Intent wrapped by the PendingIntent, so the tap can be checked
        // without sending it.
        return shadowOf(posted.getNotification().contentIntent).getSavedIntent();
    }

    @Test
    public void postsABigTextNotificationOnChannelPicroApp() {
        // Granted first because, as the third test shows, nothing is posted without this
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StatusBarNotification posted = receiveSale("https://example.com/sale");
        Notification notification = posted.getNotification();

        // The channel must exist with high importance, and the notification must use that same
        // channel.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("picro-app").getImportance());
        assertEquals("picro-app", notification.getChannelId());
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Today only", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        assertEquals(app.getColor(R.color.colorPrimary), notification.color);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent intent = tap(posted);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // These two extras are exactly what MainActivity.onCreate reads to load the page.
        assertEquals(2000, intent.getIntExtra("content", 0));
        assertEquals("https://example.com/sale", intent.getStringExtra("content_url"));
    }

    @Test
    @Config(sdk = {25, 35})
    public void eachNotificationOpensItsOwnLink() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StatusBarNotification a = receiveSale("https://example.com/A");
        StatusBarNotification b = receiveSale("https://example.com/B");

        // Distinct ids keep the second post from replacing the first, and each tap intent must
        // keep its own URL rather than the latest one.
        assertNotEquals(a.getId(), b.getId());
        assertEquals("https://example.com/A", tap(a).getStringExtra("content_url"));
        assertEquals("https://example.com/B", tap(b).getStringExtra("content_url"));
    }

    @Test
    public void postsNothingWithoutPermissionOrDataAndNoLinkForAnEmptyUrl() {
        // No permission has been granted yet, so this must post nothing.
        assertNull(receiveSale("https://example.com/sale"));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A message with no data at all must post nothing.
        assertNull(receive());
        // An empty content_url still posts a notification, but its tap intent carries neither
        // extra, so MainActivity opens without loading a URL.
        Intent intent = tap(receiveSale(""));
        assertFalse(intent.hasExtra("content"));
        assertFalse(intent.hasExtra("content_url"));
    }

    /** Below Android 13 there is no runtime permission: what counts is whether notifications are enabled. */
    @Test
    @Config(sdk = 28)
    public void postsBelowAndroid13WhileNotificationsAreEnabled() {
        // No grant is given here. The shadow manager starts with notifications enabled, so the
        // post goes through, on the picro-app channel since SDK 28 has channels.
        assertEquals("picro-app", receiveSale("https://example.com/sale").getNotification().getChannelId());

        // With notifications disabled, posting must stop even though no runtime permission
        // applies.
        shadowOf(manager).setNotificationsEnabled(false);
        assertNull(receiveSale("https://example.com/sale"));
    }

    @Test
    @Config(sdk = 25)
    public void postsWithTitleAndTextBelowAndroid8() {
        // SDK 25 has no channels and no runtime permission, and the title and text are read from
        // the plain EXTRA_TITLE and EXTRA_TEXT keys.
        StatusBarNotification posted = receiveSale("https://example.com/sale");
        Notification notification = posted.getNotification();

        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today only", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent intent = tap(posted);
        assertEquals(2000, intent.getIntExtra("content", 0));
        assertEquals("https://example.com/sale", intent.getStringExtra("content_url"));
    }

    @Test
    public void aNewTokenIsNotLoggedInReleaseBuilds() {
        // The token string is distinctive, so any log message containing it shows the token was
        // logged.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-123");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("token-123"));
        }
    }
}
