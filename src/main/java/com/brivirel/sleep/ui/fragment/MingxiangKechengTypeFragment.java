/*
 * Shows one category of sleep sources as a list. The category bean comes from the fragment
 * arguments: its image fills the header and its resource id fetches the child items that fill the
 * adapter. Tapping a row either opens a buy-VIP dialog or, once storage permission is granted,
 * downloads the item; when the download finishes, that item becomes the selected one, its row
 * switches to a stop icon and the category image is posted on the EventBus. The selected bean and
 * four row-view fields are shared by the adapter's convert calls, the download callback and the
 * EventBus handler, which writes player status back into the selected row. initData relies on
 * initView having run first, since it uses the header view and adapter that initView creates.
 */
package com.brivirel.sleep.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.feichongtech.permissions.manager.PermissionsManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaPlayerStatusBean;
import com.brivirel.sleep.bean.SleepSourceBean;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.custom.DialogManager;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.retrofit.http.download.DownloadListener;
import com.brivirel.sleep.ui.VipActivity;
import com.brivirel.sleep.util.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MingxiangKechengTypeFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the category bean and initData reads it back.
     */
    private static final String KEY_ID = "MingxiangKechengTypeFragment";

    /**
     * Puts the bean in the arguments as a Serializable, so initData can read it back after the
     * fragment is recreated.
     */
    public static MingxiangKechengTypeFragment newInstance(SleepSourceBean bean) {
        MingxiangKechengTypeFragment fg = new MingxiangKechengTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ID, bean);
        fg.setArguments(bundle);
        return fg;
    }

    private RecyclerView mFmRv;
    private MingxiangKechengTypeAdapter mMingxiangAdapter;
    private ImageView mFmIvImg;
    /**
     * Category bean from the arguments; its dir_img feeds the header and later the MUSIC_IMG
     * event, and its resource id selects which child items are fetched.
     */
    SleepSourceBean mSleepSourceBean;
    /**
     * Item whose download last finished. convert compares it by reference, so it only matches
     * while the adapter still holds that same object.
     */
    SleepSourceBean mSleepSourceBean_selected;

    @Override
    protected void initView(View view) {
        mFmIvImg = view.findViewById(R.id.fm_iv_img);
        mFmRv = view.findViewById(R.id.fm_rv);
        mFmRv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mMingxiangAdapter = new MingxiangKechengTypeAdapter();
        mFmRv.setAdapter(mMingxiangAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_white_noise_common;
    }

    @Override
    protected void initData() {
        // Without arguments or a bean, the method returns early and the list stays empty.
        if (getArguments() != null) {
            mSleepSourceBean = (SleepSourceBean) getArguments().getSerializable(KEY_ID);
        }
        if (mSleepSourceBean == null) return;
        Glide.with(mFmIvImg).load(mSleepSourceBean.getDir_img()).into(mFmIvImg);
        // The list is replaced only on a successful reply with at least one item; a failed or
        // empty reply keeps whatever the adapter showed before.
        RetrofitMethod.sleepSource(mSleepSourceBean.getResource_id(), new BaseObserver<BaseEntity<List<SleepSourceBean>>>() {

            @Override
            public void onNext(BaseEntity<List<SleepSourceBean>> data) {
                if (data.getData() == null) return;
                if (!data.isSuccess() || data.getData() == null || data.getData().size() == 0) {
                    return;
                }
                mMingxiangAdapter.setNewData(data.getData());
            }
        });
    }

    @Override
    protected void initEvent() {
    }


    /**
     * Binds each child item to an item_sleep_common row. As an inner class it reads and writes the
     * fragment's selected bean and row-view fields directly.
     */
    public class MingxiangKechengTypeAdapter extends BaseQuickAdapter<SleepSourceBean, BaseViewHolder> {

        public MingxiangKechengTypeAdapter() {
            super(R.layout.item_sleep_common);
        }

        @Override
        protected void convert(BaseViewHolder h, SleepSourceBean bean) {
            TextView im_tv_position = h.getView(R.id.im_tv_position);
            ImageView im_iv_is_vip = h.getView(R.id.im_iv_is_vip);
            TextView im_tv_title = h.getView(R.id.im_tv_title);
            TextView im_tv_duration = h.getView(R.id.im_tv_duration);
            TextView im_tv_current = h.getView(R.id.im_tv_current);
            ImageView im_iv_play = h.getView(R.id.im_iv_play);
            // The position label is one-based, so the third row shows 3.
            im_tv_position.setText("" + (h.getLayoutPosition() + 1));

            // An is_vip of 1 shows the VIP badge; any other value shows the free badge.
            im_iv_is_vip.setImageDrawable(bean.getIs_vip() == 1 ? getResources().getDrawable(R.mipmap.icon_vip) : getResources().getDrawable(R.mipmap.icon_free));
            im_tv_title.setText(bean.getName());
            // Duration is in seconds and is formatted by MyUtils.getTimeBySecond, the same
            // formatter used for progress in event.
            im_tv_duration.setText(MyUtils.getTimeBySecond(bean.getDuration()));
            // A reused row is tagged with its item. The row showing the picked item takes the live
            // views; any other starts at 00:00 with a play icon.
            im_tv_current.setTag(bean);
            if (bean == mSleepSourceBean_selected) {
                im_tv_current_new = im_tv_current;
                im_iv_play_new = im_iv_play;
            } else {
                im_tv_current.setText("00:00");
                im_iv_play.setImageDrawable(getResources().getDrawable(R.mipmap.list_icon_play));
            }

            h.getView(R.id.isc_ll).setOnClickListener(v -> {
                // Items flagged by MyUtils.isNeedBuy open a dialog instead of downloading;
                // confirming opens VipActivity and cancelling does nothing.
                if (MyUtils.isNeedBuy(bean)) {
                    DialogManager.showNeedBuyVipDialog(getActivity(), new DialogManager.OnDialogListener() {
                        @Override
                        public void clickFirm(Object data) {
                            readyGo(VipActivity.class);
                        }

                        @Override
                        public void clickCancel(Object data) {

                        }
                    });
                } else {
                    // Storage permission is requested on every tap of a free or unlocked item. The
                    // download starts only when all permissions are granted; a refusal leaves the
                    // row as it is.
                    PermissionsManager.INSTANCE
                            .init()
                            .setPermissionsData("存储权限：用于访问本机存储的照片、视频和文件。\n", new ArrayList<>())
                            .setPermissionsSdList(true)
                            .request(mContext, isAllPermissionSuccess -> {
                                if (isAllPermissionSuccess) {
                                    // Only onFinishDownload acts. Start, progress and failure are
                                    // ignored, so a failed download changes neither the selection
                                    // nor any icons.
                                    RetrofitMethod.downloadSource(getActivity(), false, bean, new DownloadListener() {
                                        @Override
                                        public void onStartDownload() {

                                        }

                                        @Override
                                        public void onProgress(int currentLength) {

                                        }

                                        @Override
                                        public void onFinishDownload(File file) {
                                            // The order of the handover matters: the previous
                                            // current views must move into the last fields before
                                            // the tapped row's views overwrite them, or the old
                                            // row could not be reset.
                                            mSleepSourceBean_selected = bean;
                                            if (im_tv_current_new != null)
                                                im_tv_current_last = im_tv_current_new;
                                            if (im_iv_play_new != null) {
                                                im_iv_play_last = im_iv_play_new;
                                                // The previously playing row's icon goes back to
                                                // play.
                                                im_iv_play_last.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_play));
                                            }
                                            im_tv_current_new = im_tv_current;
                                            // The old time text is reset only when it belongs to a
                                            // different view. Tapping row A and then row B sets A
                                            // to 00:00; tapping A twice leaves A's text unchanged.
                                            if (!(im_tv_current_last == null || im_tv_current_last == im_tv_current_new)) {
                                                im_tv_current_last.setText("00:00");
                                            }
                                            im_iv_play_new = im_iv_play;
                                            // The tapped row shows a stop icon right away, before
                                            // any player status message arrives.
                                            im_iv_play_new.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_stop));
                                            // Posts the category image, not the tapped item's,
                                            // under MUSIC_IMG.
                                            EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_IMG, mSleepSourceBean.getDir_img()));
                                        }

                                        @Override
                                        public void onFail(Throwable e) {
                                        }
                                    });
                                }
                                return null;
                            });
                }
            });
        }
    }

    /**
     * These hold row views of the last and the current played item across convert calls.
     * RecyclerView recycles row views, so after scrolling they may show another item; convert
     * resets those and moves the current views to the played item's row.
     */
    ImageView im_iv_play_last;
    ImageView im_iv_play_new;
    TextView im_tv_current_last;
    TextView im_tv_current_new;


    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * Runs on the main thread, so row views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage message) {
        switch (message.getMessageId()) {
            // On each player status message, the last row is reset to 00:00 with a play icon
            // before the selected row is updated.
            case MessageId.MUSIC_STATUS_UI:
                if (im_tv_current_last != null)
                    im_tv_current_last.setText("00:00");
                if (im_iv_play_last != null)
                    im_iv_play_last.setImageDrawable(getResources().getDrawable(R.mipmap.list_icon_play));
                // With no selected item, there is no row to update beyond the reset above.
                if (mSleepSourceBean_selected == null) return;
                MediaPlayerStatusBean mediaPlayerStatusBean = (MediaPlayerStatusBean) message.getObject();
                // the playing item is matched by file name only
                String selectedPath = mSleepSourceBean_selected.getFile_path();
                // lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole
                // string; for a/b/rain.mp3 it yields rain.mp3.
                String selectedName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
                String playingPath = mediaPlayerStatusBean.getFilePath();
                String playingName = playingPath.substring(playingPath.lastIndexOf("/") + 1);
                // A matching name shows the player's progress and a stop or play icon that follows
                // isPlaying, while the row still shows the selected item. Any other file, or a
                // row reused for another item, goes back to 00:00 with a play icon.
                if (playingName.equals(selectedName) && im_tv_current_new.getTag() == mSleepSourceBean_selected) {
                    // Progress is in seconds and uses the same formatter as the duration column.
                    im_tv_current_new.setText(MyUtils.getTimeBySecond(mediaPlayerStatusBean.getProgress()));
                    im_iv_play_new.setImageDrawable(mediaPlayerStatusBean.isPlaying() ? getResources().getDrawable(R.mipmap.list_icon_stop) : getResources().getDrawable(R.mipmap.list_icon_play));
                } else {
                    im_tv_current_new.setText("00:00");
                    im_iv_play_new.setImageDrawable(getResources().getDrawable(R.mipmap.list_icon_play));
                }
                break;
        }
    }
}
