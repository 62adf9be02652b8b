/*
 * Drives MusicPlayService only through EventBus messages, with fake media paths registered with
 * Robolectric's ShadowMediaPlayer. As used here, id 1 plays a single source, id 0 toggles a
 * mixable nature source, id 3 pauses, id 2 resumes, and the service answers with id 4 status
 * events. Each test waits on the service's player list through awaitPlayers, checks the sources it
 * saved through MyUtils.getSource, and checks whether the service stopped itself. setUp creates a
 * fresh service and listener and tearDown destroys them. tearDown also resets the static playing
 * flag, which would otherwise carry over to the next test.
 */
package com.brivirel.sleep.service;

import android.os.Looper;

import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaPlayerStatusBean;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.util.MediaPlayerUtil;
import com.brivirel.sleep.util.MyUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MusicPlayServiceTest {

    /** Collects the service's status events (id 4) as the screens receive them. */
    public static class StatusListener {
        /**
         * Each status is copied on receipt, so the list holds values as they were when each event
         * arrived.
         */
        final List<MediaPlayerStatusBean> mStatus = new ArrayList<>();

        /**
         * MAIN delivery means events only arrive while the test idles the main looper.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(EventBusMessage message) {
            if (message.getMessageId() == 4) {
                MediaPlayerStatusBean bean = (MediaPlayerStatusBean) message.getObject();
                mStatus.add(new MediaPlayerStatusBean(bean.isPlaying(), bean.getFilePath(), bean.getProgress()));
            }
        }
    }

    /**
     * Rebuilt in setUp for each test; one test also replaces it mid-test.
     */
    private ServiceController<MusicPlayService> mController;
    private final StatusListener mListener = new StatusListener();

    @Before
    public void setUp() {
        // Each fake path is given media info (30000 ms long, ready after 0 ms) so the shadow
        // player can open it.
        for (String name : Arrays.asList("a", "b", "n1", "n2", "n3", "n4")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(name)), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        // Only onCreate runs; the posts below reach the service without any start command.
        mController = Robolectric.buildService(MusicPlayService.class).create();
        EventBus.getDefault().register(mListener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(mListener);
        mController.destroy();
        // A static field, so it is reset by hand between tests.
        MusicPlayService.isPlaying = false;
    }

    private static String path(String name) {
        // Produces the same strings that setUp registered, e.g. "a" becomes "/sdcard/media/a.wav".
        return "/sdcard/media/" + name + ".wav";
    }

    private static void post(int id, String name, boolean nature) {
        EventBus.getDefault().post(new EventBusMessage(id, new MediaSourceBean(nature, name, path(name))));
    }

    /** Waits until the service's background handler has left the players in this state. */
    private void awaitPlayers(String... names) {
        // With no names the expected list is empty, meaning every player has been removed.
        List<String> expected = new ArrayList<>();
        for (String name : names) {
            expected.add(path(name));
        }
        TestUtil.waitFor(() -> {
            try {
                List<String> paths = new ArrayList<>();
                // Iterates a copy because the service's handler may change the list meanwhile; any
                // runtime error still thrown counts as "not yet" and the wait retries.
                for (MediaPlayerUtil player : new ArrayList<>(mController.get().mMediaPlayerUtilList)) {
                    // A player that is not playing is recorded as "paused", so expectations can
                    // tell stopped players from missing ones.
                    paths.add(player.isPlaying() ? player.getFilePath() : "paused");
                }
                return paths.equals(expected);
            } catch (RuntimeException e) {
                return false;
            }
        });
    }

    private List<String> saved() {
        List<String> names = new ArrayList<>();
        // Returns the source names the service persisted, in saved order.
        for (MediaSourceBean bean : MyUtils.getSource(mController.get())) {
            names.add(bean.getSourceName());
        }
        return names;
    }

    private MediaPlayerStatusBean lastStatus() {
        // Throws if no status event has arrived yet.
        return mListener.mStatus.get(mListener.mStatus.size() - 1);
    }

    @Test
    public void singleSourcePlaysPausesResumesAndReportsEveryHalfSecond() {
        post(1, "a", false);
        awaitPlayers("a");
        MediaPlayerUtil a = mController.get().mMediaPlayerUtilList.get(0);
        assertTrue(a.isPlaying() && MusicPlayService.isPlaying);
        assertEquals(Arrays.asList("a"), saved());

        // 2000 ms of looper time yields 4 status events, one per 500 ms; progress then reads 2
        // after 2000 ms of playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(4, mListener.mStatus.size());
        assertEquals(path("a"), lastStatus().getFilePath());
        assertTrue(lastStatus().isPlaying());
        assertEquals(2, lastStatus().getProgress());

        EventBus.getDefault().post(new EventBusMessage(3, ""));
        TestUtil.waitFor(() -> !a.isPlaying());
        assertFalse(MusicPlayService.isPlaying);
        // Lets the next half-second report deliver the paused state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(lastStatus().isPlaying());
        EventBus.getDefault().post(new EventBusMessage(2, ""));
        TestUtil.waitFor(a::isPlaying);
        // Resume reuses the same player object instead of building a new one.
        assertSame(a, mController.get().mMediaPlayerUtilList.get(0));

        // Another source replaces the player; the same one again pauses it.
        post(1, "b", false);
        awaitPlayers("b");
        MediaPlayerUtil b = mController.get().mMediaPlayerUtilList.get(0);
        // A different source gets a new player, and the old one stops.
        assertNotSame(a, b);
        assertFalse(a.isPlaying());
        assertEquals(Arrays.asList("b"), saved());
        post(1, "b", false);
        TestUtil.waitFor(() -> !b.isPlaying());
        assertFalse(MusicPlayService.isPlaying);
        // Pausing a single source leaves the service running, unlike a paused mix below.
        assertFalse(shadowOf(mController.get()).isStoppedBySelf());
    }

    @Test
    public void natureSourcesMixUpToThreeToggleOffAndStopTheService() {
        post(0, "n1", true);
        post(0, "n2", true);
        post(0, "n3", true);
        awaitPlayers("n1", "n2", "n3");
        // A fourth nature source drops the oldest, so n1 goes and n2, n3, n4 remain.
        post(0, "n4", true);
        awaitPlayers("n2", "n3", "n4");
        assertEquals(Arrays.asList("n2", "n3", "n4"), saved());
        // Posting a source that is already in the mix turns it off.
        post(0, "n3", true);
        awaitPlayers("n2", "n4");
        assertEquals(Arrays.asList("n2", "n4"), saved());
        assertFalse(shadowOf(mController.get()).isStoppedBySelf());
        // With more than one player the status poll ends after the report already scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Counted after the last report already scheduled, so the next 2000 ms must add none.
        int events = mListener.mStatus.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(events, mListener.mStatus.size());

        // Pausing a mix stops it and the service; resuming replays the saved sources.
        EventBus.getDefault().post(new EventBusMessage(3, ""));
        awaitPlayers();
        TestUtil.waitFor(() -> shadowOf(mController.get()).isStoppedBySelf());
        EventBus.getDefault().post(new EventBusMessage(2, ""));
        // Resume rebuilds the players from the saved list n2 and n4.
        awaitPlayers("n2", "n4");
        assertTrue(mController.get().mMediaPlayerUtilList.get(1).isPlaying());

        // Turning off the last sound ends a service that was still running.
        mController.destroy();
        mController = Robolectric.buildService(MusicPlayService.class).create();
        post(0, "n1", true);
        awaitPlayers("n1");
        post(0, "n1", true);
        awaitPlayers();
        TestUtil.waitFor(() -> shadowOf(mController.get()).isStoppedBySelf());
    }
}
