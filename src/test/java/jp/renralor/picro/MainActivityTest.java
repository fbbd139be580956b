/*
 * Robolectric tests of MainActivity. Each builds the activity through its lifecycle, with or
 * without a launch intent, then reads back state the shadows recorded: the WebView's last loaded
 * URL, its reload count and the last permission request. They cover how the views are nested, the
 * notification-permission request before and after a grant, which intents load a URL, and which
 * pull gestures on the refresh layout reload the page.
 */
package jp.renralor.picro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import jp.renralor.picro.util.StickyRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() drives the activity to resumed, so onCreate's URL load and permission request have
     * already run when the activity is returned; a null intent gives Robolectric's default launch
     * intent.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String loadedUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void launcherShowsTheWebViewInTheRefreshLayoutAndAsksForNotifications() {
        MainActivity activity = start(null);
        WebView webView = activity.findViewById(R.id.webview);
        assertSame(activity.findViewById(R.id.refresh), webView.getParent());
        assertEquals(StickyRefreshLayout.class, webView.getParent().getClass());
        // Without the notification extras nothing is loaded, so the shadow reports null.
        assertNull(loadedUrl(activity));
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A fresh activity built after the grant finds the permission held and records no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(start(null)).getLastRequestedPermission());
    }

    @Test
    public void loadsTheUrlOfANotificationOnly() {
        Intent tap = new Intent().putExtra("content", 2000).putExtra("content_url", "https://example.com/sale");
        assertEquals("https://example.com/sale", loadedUrl(start(tap)));

        Intent other = new Intent().putExtra("content", 1000).putExtra("content_url", "https://example.com/sale");
        // Only content 2000 triggers the load, so content_url is ignored here even though it is
        // present.
        assertNull(loadedUrl(start(other)));
    }

    /** Pulls down from y on a page scrolled to scrollY; returns how often the page was reloaded. */
    private static int pull(int y, int scrollY) {
        MainActivity activity = start(null);
        StickyRefreshLayout layout = activity.findViewById(R.id.refresh);
        WebView webView = activity.findViewById(R.id.webview);
        // A nonzero scrollY means the page is no longer at its top, which the last case in the
        // test uses.
        webView.scrollTo(0, scrollY);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0);
        layout.dispatchTouchEvent(down);
        // Robolectric leaves the WebView 0x0, so the touch is handed to it here.
        webView.dispatchTouchEvent(down);
        // Ten moves of 60 px carry the finger 600 px below y, far enough for the first case in the
        // test to trigger a refresh.
        for (int step = 1; step <= 10; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + step, MotionEvent.ACTION_MOVE, 10, y + 60 * step, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 11, MotionEvent.ACTION_UP, 10, y + 600, 0));
        // Runs the spinner animation for up to a second so the layout can call its refresh
        // listener.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The listener calls setRefreshing(false) right after reload, so the layout must never be
        // left refreshing.
        assertFalse(layout.isRefreshing());
        return shadowOf(webView).getReloadInvocations();
    }

    /** The spinner's animation ends, and calls the listener, only when the views are really drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullFromTheTopOfAPageAtItsTopReloadsIt() {
        // Half the display height serves as a touch point in the middle of the screen and as a
        // scroll offset of half a screen.
        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        try {
            // A pull starting near the top of an unscrolled page reloads once. A pull starting
            // mid-screen, or on a page scrolled down half a screen, reloads nothing.
            assertEquals(1, pull(10, 0));
            assertEquals(0, pull(height / 2, 0));
            assertEquals(0, pull(10, height / 2));
        } finally {
            ShadowView.setUseRealViewAnimations(false);
            ShadowView.setUseRealDrawTraversals(false);
        }
    }
}
