/*
 * Robolectric tests for the util package. They cover HMLAppUtil's manifest-based app info and its
 * running-service lookup, and check that HMLLog writes nothing under its tag and shows no toast.
 * They also check that OkhttpAsyncTask yields null.
 */
package jp.renralor.picro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import jp.renralor.picro.fcm.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoComesFromTheManifest() throws Exception {
        HMLAppUtil util = HMLAppUtil.getInstance();
        // The expected values are the manifest's versionCode 34 and versionName 3.0.7; the JSON
        // puts the name under version and the code under buildVersion.
        assertEquals(34, util.getVersionCode(app));
        assertEquals("3.0.7", util.getVersionName(app));
        assertEquals("{\"version\":\"3.0.7\",\"buildVersion\":34}", util.getAppInfoJson(app).toString());
    }

    @Test
    public void isRunningServiceLooksForTheClassName() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyFirebaseMessagingService.class);
        // The shadow ActivityManager gets a one-item list of running services, so the lookup
        // searches a known list.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        assertTrue(HMLAppUtil.getInstance().isRunningService(app, MyFirebaseMessagingService.class.getName()));
        // A class name absent from that list must give false.
        assertFalse(HMLAppUtil.getInstance().isRunningService(app, "jp.renralor.picro.OtherService"));
    }

    @Test
    public void releaseBuildsLogNothingAndShowNoToast() {
        HMLLog.d("d"); HMLLog.e("e"); HMLLog.w("w"); HMLLog.i("i"); HMLLog.v("v");
        HMLLog.showToast(app, "toast");
        // Idles the main looper so any toast posted to it would already be counted.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag(HMLLog.tag).isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void backgroundTaskHandsNullOn() throws Exception {
        // get() blocks until the task started with no arguments finishes, and its result must be
        // null.
        assertNull(new OkhttpAsyncTask().execute().get());
    }
}
