/*
 * Tests the sound chooser against the stub server. Its categories become title rows and pager
 * pages, a tapped sound starts MusicPlayService and becomes the saved source, the play button
 * stops and resumes that sound, and the seek bar sets the music stream volume. Robolectric records
 * the service start without running it, so the test builds the service from the recorded intent
 * and keeps it in mService for tearDown to stop. Events may be posted from threads other than the
 * test's own, so mPosted is a copy-on-write list and mDrained is volatile.
 */
package com.brivirel.sleep.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.service.MusicPlayService;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.ui.fragment.WhiteNoiseCommonFragment;
import com.brivirel.sleep.ui.fragment.WhiteNoiseNatureFragment;
import com.brivirel.sleep.util.MyUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ChooseVoiceTest {

    private final List<Integer> mPosted = new CopyOnWriteArrayList<>();
    private ServiceController<MusicPlayService> mService;

    @Subscribe
    public void onEvent(EventBusMessage message) {
        mPosted.add(message.getMessageId());
    }

    /** Marks that the service's background thread has handled every event posted before it. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDrained(String marker) {
        // Set on the EventBus background thread and read by the test thread through waitFor, which
        // is why the field is volatile.
        mDrained = true;
    }

    private volatile boolean mDrained;

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        // The downloaded sounds are accepted as a device's decoder would accept them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @After
    public void tearDown() {
        if (mService != null) {
            // The stop (message 3) is posted before the String marker, and the service is
            // destroyed only once the marker has come through the background thread.
            EventBus.getDefault().post(new EventBusMessage(3, ""));
            EventBus.getDefault().post("drained");
            TestUtil.waitFor(() -> mDrained);
            mService.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    private static int icon(ImageView view) {
        // Returns the resource id the drawable was created from, so the play and stop icons can be
        // told apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void whiteNoiseCategoriesBecomeTitlesAndPagesAndAChosenSoundIsTheSource() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ChooseVoiceActivity voice = Robolectric.buildActivity(ChooseVoiceActivity.class).setup().get();
        RecyclerView titles = voice.findViewById(R.id.fwn_rv_title);
        ViewPager pager = voice.findViewById(R.id.fwn_vp);
        // The three categories load from the server, so the test waits for the title rows to
        // appear.
        TestUtil.waitFor(() -> titles.getChildCount() == 3);
        assertEquals("自然", ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals("雨声", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        List<Fragment> pages = voice.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof WhiteNoiseNatureFragment);
        assertTrue(pages.get(1) instanceof WhiteNoiseCommonFragment);

        // Tapping a title selects it and turns the pager to the same index.
        titles.getChildAt(1).performClick();
        TestUtil.waitFor(() -> titles.getChildAt(1).isSelected());
        assertEquals(1, pager.getCurrentItem());
        RecyclerView rain = pages.get(1).getView().findViewById(R.id.fm_rv);
        TestUtil.waitFor(() -> rain.getAdapter().getItemCount() == 2);

        // No sound chosen yet: the play button asks for one.
        ImageView play = voice.findViewById(R.id.as_iv_play);
        play.performClick();
        assertEquals("请选择想要播放的音频资源", ShadowToast.getTextOfLatestToast());

        // Back on the first category, the nature page's list is filled once it shows five items.
        titles.getChildAt(0).performClick();
        RecyclerView nature = pages.get(0).getView().findViewById(R.id.fn_rv);
        TestUtil.waitFor(() -> nature.getAdapter().getItemCount() == 5 && nature.getChildCount() > 0);
        nature.getChildAt(0).findViewById(R.id.in_ll).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), start.getComponent().getClassName());
        // The service is created and started by hand with flags 0 and start id 1.
        mService = Robolectric.buildService(MusicPlayService.class, start).create().startCommand(0, 1);
        // The source is saved and the sound is playing, and the first item, "鸟鸣", is now the
        // source.
        TestUtil.waitFor(() -> MyUtils.getSource(app) != null && MusicPlayService.isPlaying);
        assertEquals("鸟鸣", MyUtils.getSource(app).get(0).getSourceName());

        // The play button stops (event 3) and resumes (event 2) the chosen sound.
        mPosted.clear();
        // One tap stops the sound and shows the play icon; a second tap resumes it and shows the
        // stop icon.
        play.performClick();
        assertEquals(R.mipmap.icon_play_big, icon(play));
        TestUtil.waitFor(() -> !MusicPlayService.isPlaying);
        play.performClick();
        assertEquals(R.mipmap.icon_stop_big, icon(play));
        TestUtil.waitFor(() -> MusicPlayService.isPlaying);
        // The stop request (3) must be posted before the resume request (2).
        assertTrue(mPosted.indexOf(3) < mPosted.indexOf(2));
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        ChooseVoiceActivity voice = Robolectric.buildActivity(ChooseVoiceActivity.class).setup().get();
        AudioManager audio = (AudioManager) voice.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = voice.findViewById(R.id.seek_bar);
        // The bar's maximum equals the music stream's maximum, and moving the bar sets the stream
        // volume to the same value.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
