/*
 * Shows the tracks of one sleep-source category as a vertical list and marks the row being played.
 * The category bean comes in through the arguments set by newInstance. initData loads its cover
 * image and fetches its child tracks into MingxiangAdapter. Tapping a row checks whether a
 * purchase is needed, asks for storage permission and starts RetrofitMethod.downloadSource for
 * that track. When the download finishes, the "new"/"last" view references move to that row and
 * the category image is posted on EventBus. Playback-status events, handled on the main thread,
 * then use those same references to update the selected row's elapsed time and play icon.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhiteNoiseCommonFragment extends BaseFragment {


    /**
     * Bundle key that newInstance writes the category bean under and initData reads it back from;
     * both must use this same key.
     */
    private static final String KEY_ID = "WhiteNoiseCommonFragment";
    /**
     * Category whose tracks this page lists. It stays null until initData reads it, and initData
     * stops early if the arguments lack it.
     */
    SleepSourceBean mSleepSourceBean;
    private RecyclerView mFmRv;
    private MingxiangAdapter mMingxiangAdapter;
    /**
     * The "new" views belong to the row whose download finished last, and the "last" views to the
     * row before it. They are view references taken from recycled holders, so after scrolling they
     * may show a different item; the bind resets those and moves "new" to the picked track's row.
     */
    TextView im_tv_current_last,im_tv_current_new;
    /**
     * Play/stop icons paired with the time views above. The "new" icon is set to stop when a
     * download finishes, and after that playback events switch it.
     */
    ImageView im_iv_play_last,im_iv_play_new;
    /**
     * Track whose download finished most recently. convert compares it by object identity and
     * event compares it by file name. While it is null, event leaves the "new" views alone, which
     * matters because they are also unset until the first download.
     */
    SleepSourceBean mSleepSourceBean_selected;
    private ImageView mFmIvImg;

    /**
     * Stores the category as a Serializable argument so initData can read it back after the
     * fragment is created.
     */
    public static WhiteNoiseCommonFragment newInstance(SleepSourceBean data) {
        WhiteNoiseCommonFragment fragment = new WhiteNoiseCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ID, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_white_noise_common;
    }

    @Override
    protected void initView(View view) {
        mFmIvImg = view.findViewById(R.id.fm_iv_img);
        mFmRv = view.findViewById(R.id.fm_rv);
        mFmRv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        // The adapter starts empty; rows appear only when the reply in initData calls setNewData.
        mMingxiangAdapter = new MingxiangAdapter();
        mFmRv.setAdapter(mMingxiangAdapter);


    }

    @Override
    protected void initData() {
        // Without a category, neither the cover image nor the track request is made.
        if (getArguments() != null){
            mSleepSourceBean = (SleepSourceBean) getArguments().getSerializable(KEY_ID);
        }
        if (mSleepSourceBean == null){
            return;
        }
        Glide.with(mFmIvImg).load(mSleepSourceBean.getDir_img()).into(mFmIvImg);
        // Requests the tracks filed under this category's resource id; the reply arrives later
        // through onNext.
        RetrofitMethod.sleepSource(mSleepSourceBean.getResource_id(),new BaseObserver<BaseEntity<List<SleepSourceBean>>>(){
            @Override
            public void onNext(BaseEntity<List<SleepSourceBean>> entity) {
                // A reply with null data, a failure flag or an empty list leaves the adapter
                // unchanged, so whatever list it holds stays on screen.
                if (entity.getData() == null){
                    return;
                }
                if (entity.isSuccess() && entity.getData()!=null && entity.getData().size() != 0){
                    // setNewData replaces the adapter's list and rebinds the rows through convert.
                    mMingxiangAdapter.setNewData(entity.getData());

                }
            }
        });


    }

    @Override
    protected void initEvent() {

    }


    /**
     * Binds one track per row and wires the row click that leads to permission, download and
     * selection.
     */
    public class MingxiangAdapter extends BaseQuickAdapter<SleepSourceBean, BaseViewHolder>{

        public MingxiangAdapter() {
            super(R.layout.item_sleep_common);
        }

        @Override
        protected void convert(BaseViewHolder helper, final SleepSourceBean item) {
            TextView im_tv_position = helper.getView(R.id.im_tv_position);
            ImageView im_iv_is_vip = helper.getView(R.id.im_iv_is_vip);
            TextView im_tv_title = helper.getView(R.id.im_tv_title);
            TextView im_tv_duration = helper.getView(R.id.im_tv_duration);
            TextView im_tv_current = helper.getView(R.id.im_tv_current);
            ImageView im_iv_play = helper.getView(R.id.im_iv_play);

            // Each bind starts the time at 00:00. Only event writes live progress, so a rebound
            // row shows zero until the next status message.
            im_tv_current.setText("00:00");
            // Numbers are 1-based: layout position 0 shows "1".
            im_tv_position.setText(""+(helper.getLayoutPosition()+1));
            // An is_vip value of exactly 1 shows the VIP icon; any other value shows the free
            // icon.
            im_iv_is_vip.setImageDrawable(item.getIs_vip()==1?getResources().getDrawable(R.mipmap.icon_vip):getResources().getDrawable(R.mipmap.icon_free));
            im_tv_title.setText(item.getName());
            im_tv_duration.setText(MyUtils.getTimeBySecond(item.getDuration()));
            // A reused row is tagged with its item. The row showing the picked item takes the live
            // views; any other gets a play icon.
            im_tv_current.setTag(item);
            // Identity check against the same bean object stored by onFinishDownload, so a row
            // counts as selected only while it is bound to that exact object.
            if (item == mSleepSourceBean_selected) {
                im_tv_current_new = im_tv_current;
                im_iv_play_new = im_iv_play;
            } else {
                im_iv_play.setImageDrawable(getResources().getDrawable(R.mipmap.list_icon_play));
            }

            // The click listener sits on the whole row container, so tapping anywhere in the row
            // triggers it.
            helper.getView(R.id.isc_ll).setOnClickListener(v -> {
                // Items that need a purchase continue only for VIP users; free items go straight
                // to the permission request below.
                if (MyUtils.isNeedBuy(item)) {
                    if (MyUtils.isVip()){
                        // Asks for storage access with the rationale text; the download starts
                        // only when the callback receives true, and any other answer does nothing.
                        PermissionsManager.INSTANCE.init()
                                .setPermissionsData("存储权限：用于访问本机存储的照片、视频和文件。\n", new ArrayList<String>())
                                .setPermissionsSdList(true)
                                .request(getActivity(), new Function1<Boolean, Unit>() {
                                    @Override
                                    public Unit invoke(Boolean aBoolean) {
                                        if (aBoolean){
                                            // Only onFinishDownload acts, so start, progress and
                                            // failure leave the row as it was.
                                            RetrofitMethod.downloadSource(getActivity(), false, item,
                                                    new DownloadListener() {
                                                        @Override
                                                        public void onStartDownload() {
                                                        }

                                                        @Override
                                                        public void onProgress(int currentLength) {
                                                        }

                                                        @Override
                                                        public void onFinishDownload(File file) {
                                                            // Order matters: the previous "new" views are saved
                                                            // as "last" and reset before this row's views become
                                                            // "new". That way the earlier row returns to the
                                                            // play icon and 00:00 while this row shows stop.
                                                            mSleepSourceBean_selected = item;

                                                            if (im_tv_current_new != null){
                                                                im_tv_current_last = im_tv_current_new;
                                                            }
                                                            if (im_iv_play_new != null){
                                                                im_iv_play_last = im_iv_play_new;
                                                                im_iv_play_last.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_play));
                                                            }
                                                            im_tv_current_new = im_tv_current;
                                                            // Example: tap row 3, then row 5, and row 3's text
                                                            // and icon become "last" and reset to 00:00 and
                                                            // play. Tap row 5 again, and last equals new, so its
                                                            // time is kept and its icon ends on stop.
                                                            if (im_tv_current_last!= null && im_tv_current_last!=im_tv_current_new){
                                                                im_tv_current_last.setText("00:00");
                                                            }
                                                            im_iv_play_new = im_iv_play;
                                                            im_iv_play_new.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_stop));

                                                            // Posts this category's cover path, not a per-track
                                                            // image, under MUSIC_IMG for other subscribers.
                                                            EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_IMG,mSleepSourceBean.getDir_img()));
                                                        }

                                                        @Override
                                                        public void onFail(Throwable e) {

                                                        }
                                                    });
                                        }
                                        return null;
                                    }
                                });
                    }else {
                        // For a non-VIP user the dialog's confirm opens VipActivity and cancel
                        // does nothing, so no download happens on this path.
                        DialogManager.showNeedBuyVipDialog(getActivity(),
                                new DialogManager.OnDialogListener() {
                                    @Override
                                    public void clickFirm(Object object) {
                                        readyGo(VipActivity.class);
                                    }

                                    @Override
                                    public void clickCancel(Object object) {

                                    }
                                });
                    }

                }else{
                    // Free track: the same permission request, download and view handoff as the
                    // VIP branch above.
                    PermissionsManager.INSTANCE.init()
                            .setPermissionsData("存储权限：用于访问本机存储的照片、视频和文件。\n", new ArrayList<String>())
                            .setPermissionsSdList(true)
                            .request(getActivity(), new Function1<Boolean, Unit>() {
                                @Override
                                public Unit invoke(Boolean aBoolean) {
                                    if (aBoolean){
                                        RetrofitMethod.downloadSource(getActivity(), false, item,
                                                new DownloadListener() {
                                                    @Override
                                                    public void onStartDownload() {
                                                    }

                                                    @Override
                                                    public void onProgress(int currentLength) {
                                                    }

                                                    @Override
                                                    public void onFinishDownload(File file) {
                                                        // Same handoff as the VIP branch: the old "new"
                                                        // views become "last" and are reset, then this row
                                                        // becomes "new" with the stop icon.
                                                        mSleepSourceBean_selected = item;
                                                        if (im_tv_current_new != null) {
                                                            im_tv_current_last = im_tv_current_new;
                                                        }
                                                        if (im_iv_play_new != null) {
                                                            im_iv_play_last = im_iv_play_new;
                                                            im_iv_play_last.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_play));
                                                        }
                                                        im_tv_current_new = im_tv_current;
                                                        if (im_tv_current_last != null && im_tv_current_last != im_tv_current_new) {
                                                            im_tv_current_last.setText("00:00");
                                                        }
                                                        im_iv_play_new = im_iv_play;
                                                        im_iv_play_new.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_stop));

                                                        EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_IMG,mSleepSourceBean.getDir_img()));
                                                    }

                                                    @Override
                                                    public void onFail(Throwable e) {

                                                    }
                                                });
                                    }
                                    return null;
                                }
                            });


                }
            });
        }
    }

    /**
     * Delivered on the main thread, so the view updates below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage eventBusMessage) {
        switch (eventBusMessage.getMessageId()) {
            // Each playback update first resets the previous row. If a track was selected, it then
            // compares only the file names after the last "/". For example, "a/b/rain.mp3" matches
            // "c/rain.mp3". On a match, while the row still shows the selected track, it shows
            // progress and play state; otherwise the selected row is reset too.
            case MessageId.MUSIC_STATUS_UI://广播播放音频信息
                if (im_tv_current_last != null){
                    im_tv_current_last.setText("00:00");
                }
                if (im_iv_play_last != null){
                    im_iv_play_last.setImageDrawable(getResources().getDrawable(R.mipmap.list_icon_play));
                }
                if (mSleepSourceBean_selected!=null){
                    // The cast assumes every MUSIC_STATUS_UI message carries a
                    // MediaPlayerStatusBean.
                    MediaPlayerStatusBean mediaPlayerStatusBean = (MediaPlayerStatusBean) eventBusMessage.getObject();
                    String filePathSelected = mSleepSourceBean_selected.getFile_path();
                    // For a path with no "/", lastIndexOf gives -1, and -1 + 1 = 0, so the whole
                    // path is used as the name.
                    int lastIndexSelected = filePathSelected.lastIndexOf("/");
                    String fileNameSelected = filePathSelected.substring(lastIndexSelected + 1);
                    String filePathPlaying = mediaPlayerStatusBean.getFilePath();
                    int lastIndexPlaying = filePathPlaying.lastIndexOf("/");
                    String fileNamePlaying = filePathPlaying.substring(lastIndexPlaying + 1);
                    if (fileNamePlaying.equals(fileNameSelected) && im_tv_current_new.getTag() == mSleepSourceBean_selected){
                        // Progress is formatted by getTimeBySecond; the icon shows stop while
                        // playing and play otherwise.
                        im_tv_current_new.setText(MyUtils.getTimeBySecond(mediaPlayerStatusBean.getProgress()));
                        im_iv_play_new.setImageDrawable(mediaPlayerStatusBean.isPlaying()? getResources().getDrawable(R.mipmap.list_icon_stop):getResources().getDrawable(R.mipmap.list_icon_play));
                    }else {
                        im_tv_current_new.setText("00:00");
                        im_iv_play_new.setImageDrawable(getResources().getDrawable(R.mipmap.list_icon_play));
                    }
                }
                break;

        }
    }

    /**
     * Returning true opts this fragment into EventBus, which event needs in order to receive
     * playback status.
     */
    @Override
    protected boolean registerEventBus() {
        return true;
    }
}
