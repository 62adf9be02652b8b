/*
 * Runs the small app helpers under Robolectric, using the runner's application as context. It
 * covers screen density, the shared thread pool, camera preview size choice, app folders that
 * depend on external storage state, the package info and persisted device id, the
 * SharedPreferences wrapper keyed by value type, and the second-based time formatters.
 */
package com.brivirel.sleep.util;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Size;

import com.brivirel.sleep.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HelpersTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void screenDensityAndThreadPool() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A delta of 0f means the density must match the display metrics exactly.
        assertEquals(mApp.getResources().getDisplayMetrics().density, ScreenUtil.getDensity(activity), 0f);

        ThreadPoolExecutor pool = ThreadPoolExecutorUtils.getInstance();
        // A second getInstance call returns the same pool.
        assertSame(pool, ThreadPoolExecutorUtils.getInstance());
        assertEquals(4, pool.getCorePoolSize());
        // The five-second limit makes a stuck pool fail the test instead of hanging it.
        assertEquals("ran", pool.submit(() -> "ran").get(5, TimeUnit.SECONDS));
    }

    @Test
    public void closestCameraSize() {
        List<Size> sizes = Arrays.asList(new Size(640, 480), new Size(1280, 720), new Size(1920, 1080));
        // With true and 1080 by 1920, the exact 1920x1080 entry is chosen.
        assertEquals(new Size(1920, 1080), CameraUtilKt.getCloselyPreSize(true, 1080, 1920, sizes));
        // With false and 800 by 600, 640x480 is expected; it is the only listed size with the same
        // 4:3 ratio.
        assertEquals(new Size(640, 480), CameraUtilKt.getCloselyPreSize(false, 800, 600, sizes));
    }

    @Test
    public void appFoldersFollowExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without mounted storage, the download folder falls back to the app-private "brivirel"
        // directory.
        assertEquals(new File(mApp.getDir("brivirel", 0), "download"), AppFileConfig.getDownloadFile());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File media = AppFileConfig.getMediaFile();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "brivirel/media"), media);
        // getMediaFile creates the folder, not only the path.
        assertTrue(media.isDirectory());
    }

    @Test
    public void packageInfoAndDeviceId() {
        PackageUtil info = PackageUtil.getInstance();
        assertEquals("com.brivirel.sleep", info.getPackageName());
        assertEquals(1, info.getVersionCode());
        String id = info.getDeviceId(mApp);
        assertEquals(36, id.length());
        // A second call gives the same id, because the first call stored it in the default
        // preferences under "my_device_id".
        assertEquals(id, info.getDeviceId(mApp));
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(mApp).getString("my_device_id", null));
    }

    @Test
    public void spUtilsStoresByTypeAndRemovesOnNull() {
        SPUtils.put(mApp, SPUtils.PLAY_TIME, 30);
        assertEquals(30, SPUtils.get(mApp, SPUtils.PLAY_TIME, 0));
        SPUtils.put(mApp, "ratio", 1.5d);
        // The type of the default decides how the value is read. A stored 1.5 comes back as "1.5"
        // with a String default, but as null with a Double default.
        assertEquals("1.5", SPUtils.get(mApp, "ratio", ""));
        assertNull(SPUtils.get(mApp, "ratio", 1.5d));
        // Putting null removes the key instead of storing a value.
        SPUtils.put(mApp, SPUtils.PLAY_TIME, null);
        assertFalse(SPUtils.contains(mApp, SPUtils.PLAY_TIME));
    }

    @Test
    public void timeFormatters() {
        // 3725 s is 1 h 2 min 5 s. Under an hour the hour part is dropped (125 s gives "02:05"),
        // and a negative input gives "00:00".
        assertEquals("01:02:05", MyUtils.getTimeBySecond(3725));
        assertEquals("02:05", MyUtils.getTimeBySecond(125));
        assertEquals("00:00", MyUtils.getTimeBySecond(-5));
        // 7199 s truncates to hour "01". For -1 the result is an unpadded "0".
        assertEquals("01", MyUtils.getHourBySecond(7199));
        assertEquals("0", MyUtils.getHourBySecond(-1));
        assertEquals("02", MyUtils.getMinuteBySecond(3725));
        assertEquals("00", MyUtils.getMinuteBySecond(3600));
        // (5401000 − 1000) / 3600000 = 1.5 hours, which gives "1.5".
        assertEquals("1.5", MyUtils.getHour(1000, 5401000));
    }
}
