/*
 * Runs whole playback scenarios through the screens against the test server that AppTestRunner
 * provides. openHelpSleep logs a guest in, optionally makes the guest VIP and refreshes the saved
 * user, then opens MainActivity on the help-sleep tab. list finds a fragment's list once its data
 * has loaded and lays it out so rows exist, and a test clicks rows or cells in it. service() then
 * builds MusicPlayService from the intent the app started, and players() reads that service's
 * player list. service() must therefore run after the click that starts the service and before
 * players() is waited on. The fields mController, mMain and mService hold the screens and service
 * for the current test, and tearDown destroys whichever of them exists.
 */
package com.brivirel.sleep.service;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.rxbus.RxBus;
import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.ui.MainActivity;
import com.brivirel.sleep.ui.SleepActivity;
import com.brivirel.sleep.ui.VipActivity;
import com.brivirel.sleep.ui.fragment.MingxiangFragment;
import com.brivirel.sleep.ui.fragment.MingxiangKechengTypeFragment;
import com.brivirel.sleep.ui.fragment.WhiteNoiseCommonFragment;
import com.brivirel.sleep.ui.fragment.WhiteNoiseNatureFragment;
import com.brivirel.sleep.util.FileUtils;
import com.brivirel.sleep.util.MediaPlayerUtil;
import com.brivirel.sleep.util.MyUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PlaybackTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    private ServiceController<MusicPlayService> mService;

    @After
    public void tearDown() {
        // Null when a test has already destroyed the activity itself.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        if (mService != null) {
            mService.destroy();
        }
        MusicPlayService.isPlaying = false;
        RxBus.getDefault().unregister("");
    }

    /** A guest (made VIP on the server when asked) who agreed to storage access, on the help-sleep tab. */
    private void openHelpSleep(boolean vip) {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Logs in as a guest through the same call the app uses and saves the returned user;
        // waitFor is needed because the reply arrives from another thread.
        RetrofitMethod.loginSkip(new BaseObserver<BaseEntity<UserModel>>() {
            @Override
            public void onNext(BaseEntity<UserModel> entity) {
                MyApplication.getContext().saveLogin(entity.getData());
            }
        }, mApp);
        TestUtil.waitFor(() -> MyApplication.getContext().isLogin());
        if (vip) {
            // The server marks the user VIP; baseInfo then refetches the user so the locally saved
            // record reflects it.
            AppTestRunner.server().makeVip(MyApplication.getContext().mUserModel.getUser_id());
            RetrofitMethod.baseInfo(new BaseObserver<BaseEntity<UserModel>>() {
                @Override
                public void onNext(BaseEntity<UserModel> entity) {
                    MyApplication.getContext().saveLogin(entity.getData());
                }
            });
            TestUtil.waitFor(MyUtils::isVip);
        }
        // Built after login so the screens start with a logged-in user.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        mMain.findViewById(R.id.am_ll_help_sleep).performClick();
    }

    /** The shown rows of the list in the first fragment of that type, once it has count rows. */
    private RecyclerView list(Class<? extends Fragment> type, int listId, int count) {
        // A one-element array lets the lambda hand back the list it found.
        RecyclerView[] rv = new RecyclerView[1];
        TestUtil.waitFor(() -> {
            Fragment f = shown(mMain.getSupportFragmentManager(), type);
            if (f != null) {
                rv[0] = f.getView().findViewById(listId);
                // Waits for exactly count rows, meaning the fragment's data has loaded.
                return rv[0].getAdapter().getItemCount() == count;
            }
            return false;
        });
        // The list has no parent layout pass here, so it is measured and laid out at 1080 by 2000
        // pixels, which creates the row views that getChildAt returns.
        rv[0].measure(0, 0);
        rv[0].layout(0, 0, 1080, 2000);
        return rv[0];
    }

    /** The first shown fragment of that type, pages of pagers nested in fragments included. */
    private static Fragment shown(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            // Depth first: a matching fragment without a view is skipped, but its child fragments
            // are still searched.
            Fragment found = type.isInstance(f) && f.getView() != null ? f : shown(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Where the app keeps a downloaded track, told to the player as a device's decoder would accept it. */
    private static String local(String key) {
        // For example, key "rain_night" gives "<dir path>/rain_night.wav"; media info of 60000 ms
        // is registered so the shadow player can open the downloaded file.
        String path = FileUtils.getDirPath() + "/" + key + ".wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return path;
    }

    /** The service the app started, created as the system would create it. */
    private MusicPlayService service() {
        if (mService == null) {
            // getNextStartedService consumes the recorded intent, so only the first call reads it
            // and later calls reuse mService.
            Intent intent = shadowOf(mApp).getNextStartedService();
            assertEquals(MusicPlayService.class.getName(), intent.getComponent().getClassName());
            // startCommand(0, 1) delivers the app's intent with no flags and start id 1, as the
            // system would after creating the service.
            mService = Robolectric.buildService(MusicPlayService.class, intent).create().startCommand(0, 1);
        }
        return mService.get();
    }

    private List<String> players() {
        try {
            List<String> paths = new ArrayList<>();
            // Iterates a copy since the service's handler may change the list; "paused" marks a
            // player that is not playing.
            for (MediaPlayerUtil player : new ArrayList<>(mService.get().mMediaPlayerUtilList)) {
                paths.add(player.isPlaying() ? player.getFilePath() : "paused");
            }
            return paths;
        } catch (RuntimeException e) {
            // A null result never equals an expected list, so waitFor simply retries.
            return null;
        }
    }

    private static int icon(View row) {
        // The resource id the icon's drawable was created from, compared below with mipmap ids.
        return shadowOf(((ImageView) row.findViewById(R.id.im_iv_play)).getDrawable()).getCreatedFromResId();
    }

    /** Binds the playing row's holder to the next track, as a scroll does: that track shows at rest while this one plays. */
    @SuppressWarnings("unchecked")
    private void assertReusedRowAtRest(RecyclerView list, View row) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Rebinds this holder to position 1; after 1000 ms of progress updates it must still show
        // the play icon and 00:00, then it is bound back to position 0.
        adapter.bindViewHolder(list.getChildViewHolder(row), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(R.mipmap.list_icon_play, icon(row));
        assertEquals("00:00", ((TextView) row.findViewById(R.id.im_tv_current)).getText().toString());
        adapter.bindViewHolder(list.getChildViewHolder(row), 0);
    }

    @Test
    public void freeTrackDownloadsPlaysAndItsRowFollowsPlayback() throws Exception {
        openHelpSleep(false);
        String rain = local("rain_night");
        // A free user's meditation list has 4 rows; row 0 is a free track.
        RecyclerView meditation = list(MingxiangFragment.class, R.id.fm_rv, 4);
        View row = meditation.getChildAt(0);
        row.performClick();
        service();
        TestUtil.waitFor(() -> Arrays.asList(rain).equals(players()));
        // The file fetched from the server must match the downloaded file byte for byte.
        try (InputStream in = new URL(AppTestRunner.server().getBaseUrl() + "media/sound/rain_night.wav").openStream()) {
            assertArrayEquals(readAll(in), Files.readAllBytes(new File(rain).toPath()));
        }
        assertEquals(R.mipmap.list_icon_stop, icon(row));
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.am_rl_play).getVisibility());
        // 3500 ms of playback shows as "00:03", since the half second is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", ((TextView) row.findViewById(R.id.im_tv_current)).getText().toString());
        assertReusedRowAtRest(meditation, row);

        // A second tap plays the local file again (here: pauses it) without downloading.
        Files.write(new File(rain).toPath(), new byte[]{1});
        row.performClick();
        TestUtil.waitFor(() -> Arrays.asList("paused").equals(players()));
        assertEquals(1, new File(rain).length());
        // Gives the row's update time to switch back to the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.mipmap.list_icon_play, icon(row));

        // The sleep screen's play button resumes and pauses it.
        ActivityController<SleepActivity> sleepScreen = Robolectric.buildActivity(SleepActivity.class).setup();
        SleepActivity sleep = sleepScreen.get();
        sleep.findViewById(R.id.as_iv_play).performClick();
        TestUtil.waitFor(() -> Arrays.asList(rain).equals(players()));
        sleep.findViewById(R.id.as_iv_play).performClick();
        TestUtil.waitFor(() -> Arrays.asList("paused").equals(players()));
        sleepScreen.pause().stop().destroy();
    }

    @Test
    public void vipTrackSendsNonVipUserToBuyVip() {
        openHelpSleep(false);
        // Row 3 is a VIP track, so a non-VIP user gets a dialog whose buy button opens
        // VipActivity.
        list(MingxiangFragment.class, R.id.fm_rv, 4).getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        // No playback service is started for a track the user may not play.
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void natureSoundsMixUpToThreeAndToggleOff() {
        openHelpSleep(true);
        String[] keys = {"nature_bird", "nature_insect", "nature_fire", "nature_wind"};
        List<String> paths = new ArrayList<>();
        for (String key : keys) {
            paths.add(local(key));
        }
        RecyclerView grid = list(WhiteNoiseNatureFragment.class, R.id.fn_rv, 5);
        // Clicks three cells one at a time; service() builds the service on the first pass and
        // returns it after. n is copied so the lambda sees a fixed value.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.in_ll).performClick();
            service();
            int n = i + 1;
            TestUtil.waitFor(() -> paths.subList(0, n).equals(players()));
        }
        grid.getChildAt(3).findViewById(R.id.in_ll).performClick();
        // The fourth sound pushes out the first, leaving paths 1 to 3.
        TestUtil.waitFor(() -> paths.subList(1, 4).equals(players()));
        // Laid out again so the cells rebind and show the current selection.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        assertFalse(grid.getChildAt(0).findViewById(R.id.in_ll).isSelected());
        assertTrue(grid.getChildAt(3).findViewById(R.id.in_ll).isSelected());

        grid.getChildAt(1).findViewById(R.id.in_ll).performClick();
        // Turning the second sound off leaves the third and fourth.
        TestUtil.waitFor(() -> Arrays.asList(paths.get(2), paths.get(3)).equals(players()));
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        assertFalse(grid.getChildAt(1).findViewById(R.id.in_ll).isSelected());
        List<String> saved = new ArrayList<>();
        for (MediaSourceBean bean : MyUtils.getSource(mApp)) {
            saved.add(bean.getSourceName());
        }
        // The names saved for the two sounds still playing, in mix order.
        assertEquals(Arrays.asList("篝火", "风声"), saved);
    }

    @Test
    public void courseRowReusedForAnotherTrackShowsItAtRest() {
        openHelpSleep(false);
        String breath = local("intro_breath");
        // A course list with 2 rows.
        RecyclerView course = list(MingxiangKechengTypeFragment.class, R.id.fm_rv, 2);
        View row = course.getChildAt(0);
        row.performClick();
        service();
        TestUtil.waitFor(() -> Arrays.asList(breath).equals(players()));
        assertEquals(R.mipmap.list_icon_stop, icon(row));
        assertReusedRowAtRest(course, row);
    }

    @Test
    public void vipTrackDownloadedAfterLeavingTheAppStillPlays() {
        openHelpSleep(true);
        String eaves = local("rain_eaves");
        // The download waits until the screens are gone.
        TestScheduler io = new TestScheduler();
        // IO work is queued on the test scheduler until triggerActions runs it; the reset in
        // finally restores the normal schedulers for later code.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            list(WhiteNoiseCommonFragment.class, R.id.fm_rv, 2).getChildAt(1).performClick();
            mController.pause().stop().destroy();
            // Nulled so tearDown does not destroy the activity a second time.
            mController = null;
            io.triggerActions();
        } finally {
            RxJavaPlugins.reset();
        }
        // The service must still have been started even though the screens were gone when the
        // download finished.
        service();
        TestUtil.waitFor(() -> Arrays.asList(eaves).equals(players()));
    }

    @Test
    public void natureResumeKeepsEachSoundOnceInTheMix() {
        openHelpSleep(true);
        List<String> paths = Arrays.asList(local("nature_bird"), local("nature_insect"), local("nature_fire"), local("nature_wind"));
        RecyclerView grid = list(WhiteNoiseNatureFragment.class, R.id.fn_rv, 5);
        // Bird and insect, insect off again, then a resume as the sleep screen sends it when nothing plays.
        grid.getChildAt(0).findViewById(R.id.in_ll).performClick();
        service();
        TestUtil.waitFor(() -> paths.subList(0, 1).equals(players()));
        grid.getChildAt(1).findViewById(R.id.in_ll).performClick();
        TestUtil.waitFor(() -> paths.subList(0, 2).equals(players()));
        grid.getChildAt(1).findViewById(R.id.in_ll).performClick();
        TestUtil.waitFor(() -> paths.subList(0, 1).equals(players()));
        // A resume (id 2) while only the bird plays; the following clicks must not add the bird a
        // second time.
        EventBus.getDefault().post(new EventBusMessage(2, ""));
        grid.getChildAt(2).findViewById(R.id.in_ll).performClick();
        TestUtil.waitFor(() -> Arrays.asList(paths.get(0), paths.get(2)).equals(players()));
        grid.getChildAt(3).findViewById(R.id.in_ll).performClick();
        TestUtil.waitFor(() -> Arrays.asList(paths.get(0), paths.get(2), paths.get(3)).equals(players()));
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        // The bird cell is still selected after the resume and the new additions.
        assertTrue(grid.getChildAt(0).findViewById(R.id.in_ll).isSelected());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in chunks of 8192 bytes until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
