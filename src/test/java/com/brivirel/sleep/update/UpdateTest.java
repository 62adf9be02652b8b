/*
 * Exercises the update check started from the profile screen against the stub server. The server's
 * update answer is set per test: version, forced or market mode, market packages, checksum and
 * download URL. The tests cover a download that is checked and handed to the installer, a checksum
 * that does not match, file naming from the URL path, a forced dialog, the market route, an answer
 * that comes after the screen closed, and a silent startup check. tearDown puts the server back to
 * version 1 "1.0.0" and clears each field, so later tests see no pending update.
 */
package com.brivirel.sleep.update;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.ui.MineActivity;
import com.brivirel.sleep.util.AppFileConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UpdateTest {

    /**
     * One stub server is shared by all tests, which is why tearDown resets what each test changes.
     */
    private final StubServer mServer = AppTestRunner.server();

    @After
    public void tearDown() {
        mServer.setUpdateVersion(1, "1.0.0");
        mServer.setUpdateField("IsUpdate", null);
        mServer.setUpdateField("MarketPackages", null);
        mServer.setUpdateField("Md5", null);
        mServer.setUpdateField("AppUrl", null);
    }

    /** Taps 检查更新 on the profile and waits for the update dialog. */
    private Dialog checkFromProfile(MineActivity activity) {
        activity.findViewById(R.id.fm_ll_update).performClick();
        // The answer arrives asynchronously, so this polls for the dialog.
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private MineActivity profile() {
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    @Test
    public void newerVersionDownloadsChecksMd5AndInstalls() {
        // The download writes to the app's download folder, so external storage is marked mounted
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer.setUpdateVersion(2, "1.1.0");
        MineActivity activity = profile();
        Dialog dialog = checkFromProfile(activity);
        assertEquals("版本升级", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.download_label)).getText().toString().contains("1.1.0"));

        dialog.findViewById(R.id.btn_start).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // peek waits without taking the intent; get then takes it for the asserts.
        TestUtil.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at an APK served through the app's own DownloadProvider
        // authority.
        assertEquals(DownloadProvider.getAuthority(app), install.getData().getAuthority());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.download_pb)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_process)).getText().toString());
        // Once downloaded, the progress shows 100 percent and the dialog is closed; the file is
        // named from the package and version code.
        assertFalse(dialog.isShowing());
        assertTrue(new File(AppFileConfig.getDownloadFile(), "com.brivirel.sleep-2.apk").exists());
    }

    @Test
    public void wrongMd5IsRefused() {
        mServer.setUpdateVersion(2, "1.1.0");
        mServer.setUpdateField("Md5", "00000000000000000000000000000000");
        Dialog dialog = checkFromProfile(profile());
        dialog.findViewById(R.id.btn_start).performClick();
        // A checksum that does not match ends in a failure toast, no install intent and no file
        // kept.
        TestUtil.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(new File(AppFileConfig.getDownloadFile(), "com.brivirel.sleep-2.apk").exists());
        // the buttons come back, so the user can retry or close
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_progress).getVisibility());
    }

    @Test
    public void fileNameComesFromTheUrlPath() {
        new DownloadManager().setUrl(mServer.getBaseUrl() + "media/app/latest");
        mServer.setUpdateVersion(2, "1.1.0");
        // The query string is dropped: the file name is the last path segment, so it matches the
        // one in the first test.
        mServer.setUpdateField("AppUrl", mServer.getBaseUrl() + "media/app/com.brivirel.sleep-2.apk?ch=main");
        checkFromProfile(profile()).findViewById(R.id.btn_start).performClick();
        TestUtil.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(new File(AppFileConfig.getDownloadFile(), "com.brivirel.sleep-2.apk").exists());
    }

    @Test
    public void forcedUpdateOffersNoDismiss() {
        mServer.setUpdateVersion(2, "1.1.0");
        // IsUpdate 1 makes the update forced: no cancel button, the decline button is disabled,
        // and back does not close the dialog.
        mServer.setUpdateField("IsUpdate", 1);
        Dialog dialog = checkFromProfile(profile());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(dialog.findViewById(R.id.btn_update_no).isEnabled());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void marketUpdateOpensFirstInstalledMarket() {
        PackageInfo market = new PackageInfo();
        market.packageName = "com.market.b";
        // Only the second listed market is installed, so the intent goes to the first listed
        // market that is present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        mServer.setUpdateVersion(2, "1.1.0");
        mServer.setUpdateField("IsUpdate", 2);
        mServer.setUpdateField("MarketPackages", "com.market.a,com.market.b");
        MineActivity activity = profile();
        Dialog dialog = checkFromProfile(activity);
        dialog.findViewById(R.id.btn_start).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.market.b", intent.getPackage());
        // The market intent opens the details page for the app's own package and closes the
        // dialog.
        assertEquals("market://details?id=com.brivirel.sleep", intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void answerAfterTheScreenClosedIsDropped() {
        mServer.setUpdateVersion(2, "1.1.0");
        // A trampoline scheduler runs the IO work on this thread, so the request finishes inline
        // and its answer waits on the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            ActivityController<MineActivity> controller = Robolectric.buildActivity(MineActivity.class).setup();
            controller.get().findViewById(R.id.fm_ll_update).performClick();
            // The screen is destroyed before the looper runs, so the queued answer finds it gone
            // and shows no dialog.
            controller.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Reset in finally so later tests get the usual schedulers even when an assert fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void sameVersionStartupCheckIsSilent() {
        // the requests run on this thread, so each answer is in once the looper idles; the manual
        // check (also in ui/ProfileTest) shows the same answer does arrive
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            MineActivity activity = profile();
            // start(false) on the same version shows neither a dialog nor a toast; start(true)
            // with the same answer reports that the app is up to date.
            new CheckServiceHelper(activity).start(false);
            ShadowLooper.idleMainLooper();
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(ShadowToast.getLatestToast());
            new CheckServiceHelper(activity).start(true);
            ShadowLooper.idleMainLooper();
            assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
