/*
 * Plays background sleep music as a foreground service controlled through EventBus messages, and
 * onBind returns null. Event turns each message into a palyMusic call, a pause or a resume;
 * palyMusic first records the request through saveSource, then starts, toggles or stops
 * MediaPlayerUtil players. Multi-source mode keeps up to three players side by side and turns a
 * repeated source off, while single-source mode keeps one player and toggles it. While exactly one
 * player exists, mHandler polls it every 500 ms and posts MUSIC_STATUS_UI, and stopSelfSafely ends
 * the service only once no players remain.
 */
package com.brivirel.sleep.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaPlayerStatusBean;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.util.MediaPlayerUtil;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.SPUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐后台播放的服务
 */
public class MusicPlayService extends Service {

    /**
     * Static so other screens, BreathActivity among them, can read it; onStartCommand also uses it
     * to decide whether to go foreground.
     */
    public static boolean isPlaying = false;
    /**
     * Holds at most three entries in multi-source mode and one in single-source mode, kept by
     * saveSource, which stores the whole list as JSON each time it runs.
     */
    List<MediaSourceBean> mSourceBeans = new ArrayList<>();

    List<MediaPlayerUtil> mMediaPlayerUtilList = new ArrayList<>();
    /**
     * One shared instance: the poller mutates and reposts it, so subscribers receive the same
     * object on every tick.
     */
    MediaPlayerStatusBean mMediaPlayerStatusBean = new MediaPlayerStatusBean();
    /**
     * filePath, polledPlaying and progress hold the latest poll results, which the pause branch of
     * Event reposts without reading the player again.
     */
    String filePath = "";
    boolean polledPlaying = false;
    int progress = 0;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the service, the main thread. Every started player receives it, and message 1 starts or
     * continues the status poll.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Only single-source playback is polled; with zero or several players the message
                // is dropped and the loop ends.
                if (mMediaPlayerUtilList == null || mMediaPlayerUtilList.size() != 1)
                    return;
                MediaPlayerUtil mediaPlayerUtil = mMediaPlayerUtilList.get(0);
                Handler playerHandler = mediaPlayerUtil.getHandler();
                final MediaPlayer mediaPlayer = mediaPlayerUtil.getMediaPlayer();
                filePath = mediaPlayerUtil.getFilePath();
                if (playerHandler != null && mediaPlayer != null) {
                    // The delayed read sends message 1 again, so polling repeats about every 500
                    // ms; an exception skips that resend and stops the loop.
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mediaPlayer != null) {
                                    polledPlaying = mediaPlayer.isPlaying();
                                    // Integer division truncates before the cast: 2750 ms gives
                                    // 2750 / 1000 = 2, so progress is whole seconds.
                                    progress = Math.round((float) (mediaPlayer.getCurrentPosition() / 1000));
                                    mMediaPlayerStatusBean.setPlaying(polledPlaying);
                                    mMediaPlayerStatusBean.setFilePath(filePath);
                                    mMediaPlayerStatusBean.setProgress(progress);
                                } else {
                                    mMediaPlayerStatusBean.setPlaying(false);
                                    mMediaPlayerStatusBean.setFilePath(filePath);
                                    mMediaPlayerStatusBean.setProgress(0);
                                }
                                EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_STATUS_UI, mMediaPlayerStatusBean));
                                MusicPlayService.this.mHandler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);

                }

            }
        }
    };
    private NotificationManager notificationManager;

    // 标记当前应用进程 ID;如果多个进程需要起前台服务，需要 ID 不同
    private final int PID = android.os.Process.myPid();

    /**
     * On API 26 and above the channel created in setForeGround and the builder in getNotification
     * must use this same id.
     */
    private String notificationId = "channelId";
    private String notificationName = "channelName";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy; messages posted before the service exists never
        // reach Event.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes foreground only when the flag is set or players exist; otherwise the service runs
        // as a plain background service.
        if (isPlaying || (mMediaPlayerUtilList != null && !mMediaPlayerUtilList.isEmpty())) {
            setForeGround();
        }
        // START_NOT_STICKY：被杀后不自动重启
        return START_NOT_STICKY;
    }

    // 前台服务
    private void setForeGround() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(PID, getNotification());
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From API 26 a foreground notification needs its channel to exist first; recreating a
            // channel with the same id on a later start is allowed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(notificationId, notificationName,
                        NotificationManager.IMPORTANCE_NONE);
                notificationManager.createNotificationChannel(channel);
            }
            // 支持到android 4.3及以上
            startForeground(1, getNotification());
        }
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
        builder.setContentTitle("萤火虫睡眠")
                .setContentText("正在播放助眠音乐")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setOngoing(true);
        return builder.getNotification();
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayerUtilList != null && mMediaPlayerUtilList.size() != 0) {
            for (MediaPlayerUtil mediaPlayerUtil : mMediaPlayerUtilList) {
                mediaPlayerUtil.stopMusic();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Dispatches on message ID. 0 toggles one source in multi-source mode. 1 plays a single
     * source. 3 pauses (or, for multi-source, stops). 2 resumes, either the current player or the
     * saved sources. MAIN mode runs this on the main thread, where the status poller and onDestroy
     * read the same player list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventBusMessage eventBusMessage) {
        if (eventBusMessage.getMessageId() == MessageId.MUSIC_NATURE) {
            MediaSourceBean mMediaSourceBean = (MediaSourceBean) eventBusMessage.getObject();
            // Posts a not-playing status at position 0 first so the UI drops its single-track
            // state, then adds or toggles the source in multi-source mode.
            EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_STATUS_UI, new MediaPlayerStatusBean(false,
                    "filePath", 0)));
            palyMusic(true, mMediaSourceBean);
        }
        if (eventBusMessage.getMessageId() == MessageId.MUSIC_UNNATURE) {
            palyMusic(false, (MediaSourceBean) eventBusMessage.getObject());
        }
        if (eventBusMessage.getMessageId() == MessageId.MUSIC_PAUSE) {
            // With no players there is nothing to pause, and the static flag stays as it was.
            if (mMediaPlayerUtilList == null || mMediaPlayerUtilList.size() == 0) return;
            isPlaying = false;

            //判断是否是自然呼吸
            boolean isNatural = false;
            for (MediaPlayerUtil mediaPlayerUtil : mMediaPlayerUtilList) {
                if (mediaPlayerUtil.isNature()) {
                    isNatural = true;
                    break;
                }
            }

            if (isNatural) {
                //停止
                for (MediaPlayerUtil mediaPlayerUtil : mMediaPlayerUtilList) {
                    mediaPlayerUtil.stopMusic();
                }
                // Emptying both lists lets stopSelfSafely take the service down; the sources in
                // preferences are not rewritten here.
                mMediaPlayerUtilList.clear();
                mSourceBeans.clear();
                stopSelfSafely();
            } else {
                // A single-source player is paused but kept, so polling continues and MUSIC_START
                // can resume it in place.
                MediaPlayerUtil mediaPlayerUtil = mMediaPlayerUtilList.get(0);
                mediaPlayerUtil.pauseMusic();
                // These poll values are up to 500 ms old and were taken before the pause, so the
                // post may still say playing until the next tick.
                mMediaPlayerStatusBean.setPlaying(polledPlaying);
                mMediaPlayerStatusBean.setFilePath(filePath);
                mMediaPlayerStatusBean.setProgress(progress);
                EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_STATUS_UI, mMediaPlayerStatusBean));
            }
        }
        if (eventBusMessage.getMessageId() == MessageId.MUSIC_START) {
            isPlaying = true;
            // When exactly one player survives, it resumes in place. Otherwise the sources saved
            // in preferences are replayed. An empty saved list leaves nothing to resume.
            if (mMediaPlayerUtilList != null && mMediaPlayerUtilList.size() == 1) {
                mMediaPlayerUtilList.get(0).restartMusic();
            } else {
                //按保存的音源重新播放
                List<MediaSourceBean> mediaSourceBeans = MyUtils.getSource(MusicPlayService.this);
                //判断是否是自然呼吸
                boolean isNatural = false;
                // If any saved source is multi-source, all are replayed through palyMusic(true,
                // ...); the pause branch emptied both lists for such sessions, so each is added
                // rather than toggled off. Otherwise only the first saved source plays.
                for (MediaSourceBean mediaSourceBean : mediaSourceBeans) {
                    if (mediaSourceBean.isNature()) {
                        isNatural = true;
                        break;
                    }
                }
                if (isNatural) {
                    for (MediaSourceBean mediaSourceBean : mediaSourceBeans) {
                        palyMusic(true, mediaSourceBean);
                    }
                    return;
                }
                if (!mediaSourceBeans.isEmpty()) {
                    palyMusic(false, mediaSourceBeans.get(0));
                }
            }

        }
    }

    public void palyMusic(boolean isMoreSource, MediaSourceBean mMediaSourceBean) {
        // Persisting comes first, even for a request that turns a source off, so mSourceBeans is
        // updated by the same add, remove and evict rules before the players are.
        saveSource(isMoreSource, mMediaSourceBean);
        final MediaPlayerUtil mediaPlayerUtil = new MediaPlayerUtil();
        if (isMoreSource) {
            // A path already playing is stopped and removed, so a repeated request turns that
            // source off; the service then stops only if no players remain.
            if (isNeedStopPlay(mMediaSourceBean)) {
                stopSelfSafely();
            } else {
                isPlaying = true;
                // Entering multi-source mode: a lone single-source player is stopped and dropped
                // so it does not mix with the new set.
                if (mMediaPlayerUtilList.size() == 1) {
                    final MediaPlayerUtil currentPlayer = mMediaPlayerUtilList.get(0);
                    if (!currentPlayer.isNature()) {
                        currentPlayer.stopMusic();
                        mMediaPlayerUtilList.clear();
                    }
                }
                // Three-player cap: with [A, B, C] playing, adding D stops A and leaves [B, C, D].
                if (mMediaPlayerUtilList.size() == 3) {
                    final MediaPlayerUtil oldestPlayer = mMediaPlayerUtilList.get(0);
                    oldestPlayer.stopMusic();
                    mMediaPlayerUtilList.remove(0);
                    mMediaPlayerUtilList.add(mediaPlayerUtil);
                } else {
                    mMediaPlayerUtilList.add(mediaPlayerUtil);
                }
                mediaPlayerUtil.playMusic(mMediaSourceBean.getFilePath(), true, mHandler);
            }
        } else {
            if (mMediaPlayerUtilList.size() > 1) {
                for (MediaPlayerUtil player : mMediaPlayerUtilList) {
                    player.stopMusic();
                }
                mMediaPlayerUtilList.clear();
            }
            if (mMediaPlayerUtilList.size() == 1) {
                final MediaPlayerUtil currentPlayer = mMediaPlayerUtilList.get(0);
                // The same path toggles the current player between playing and paused, and the
                // flag mirrors the result; a different path replaces the player.
                if (currentPlayer.getFilePath().equals(mMediaSourceBean.getFilePath())) {
                    currentPlayer.ChangePlayStatus();
                    isPlaying = currentPlayer.isPlaying();
                    if (!isPlaying) {
                        stopSelfSafely();
                    }
                } else {
                    isPlaying = true;
                    currentPlayer.stopMusic();
                    mMediaPlayerUtilList.clear();
                    mMediaPlayerUtilList.add(mediaPlayerUtil);
                    mediaPlayerUtil.playMusic(mMediaSourceBean.getFilePath(), false, mHandler);
                }
            } else {
                isPlaying = true;
                mMediaPlayerUtilList.add(mediaPlayerUtil);
                mediaPlayerUtil.playMusic(mMediaSourceBean.getFilePath(), false, mHandler);
            }
        }
    }

    /**
     * Acts on the match rather than only testing: it stops and removes the first player with the
     * same path, clears the flag even if others keep playing, and returns whether one was found.
     * The loop breaks right after removing, so shifted indexes are never read.
     */
    public boolean isNeedStopPlay(MediaSourceBean mediaSourceBean) {
        boolean isNeedStop = false;
        for (int i = 0; i < mMediaPlayerUtilList.size(); i++) {
            MediaPlayerUtil mediaPlayerUtil = mMediaPlayerUtilList.get(i);
            if (mediaPlayerUtil.getFilePath().equals(mediaSourceBean.getFilePath())) {
                isPlaying = false;
                mediaPlayerUtil.stopMusic();
                mMediaPlayerUtilList.remove(i);
                isNeedStop = true;
                break;
            }
        }

        return isNeedStop;
    }

    /**
     * Also mutates mSourceBeans: it first drops the first single-source entry, then removes the
     * first entry with the same path and returns true if one existed. Example: [X single] with
     * request A becomes [] and returns false, so saveSource then adds A.
     */
    public boolean isNeedRemove(MediaSourceBean mediaSourceBean) {
        boolean isNeedRemove = false;
        for (int i = 0; i < mSourceBeans.size(); i++) {
            if (!mSourceBeans.get(i).isNature()) {
                mSourceBeans.remove(i);
                break;
            }
        }
        for (int i = 0; i < mSourceBeans.size(); i++) {
            if (mSourceBeans.get(i).getFilePath().equals(mediaSourceBean.getFilePath())) {
                mSourceBeans.remove(i);
                isNeedRemove = true;
                break;
            }
        }
        return isNeedRemove;
    }

    public void saveSource(boolean isMoreSource, MediaSourceBean mediaSourceBean) {
        // Multi-source appends unless the path was just removed, dropping the oldest at three
        // entries like the player cap; single-source replaces the list with the one source.
        if (isMoreSource) {
            //多音源
            if (!isNeedRemove(mediaSourceBean)) {//不需要移除
                if (mSourceBeans.size() == 3) {
                    mSourceBeans.remove(0);
                    mSourceBeans.add(mediaSourceBean);
                } else {
                    mSourceBeans.add(mediaSourceBean);
                }
            }
        } else {
            //单音源
            mSourceBeans.clear();
            mSourceBeans.add(mediaSourceBean);
        }
        SPUtils.put(this, "media_player_source", new Gson().toJson(mSourceBeans));

    }

    /**
     * 安全停止后台服务，避免后台服务被系统唤醒
     */
    private void stopSelfSafely() {
        // Does nothing while any player remains, so callers can run it after every removal. Before
        // API 24 the boolean form of stopForeground removes the notification.
        if (mMediaPlayerUtilList == null || mMediaPlayerUtilList.isEmpty()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            stopSelf();
        }
    }
}
