/*
 * Loads a list of sleep sources by passing 288 to RetrofitMethod.sleepSource, shows the first
 * item's image as a header and every item as a row in a vertical RecyclerView. Tapping a row
 * either offers the VIP purchase dialog or, once storage permission is granted, downloads that
 * item. When the download finishes, the item becomes the selected one: its row's time and play
 * views move into the "new" slot, the previous row's views drop to the "last" slot and are reset,
 * and a MUSIC_IMG event is posted. Playback status then arrives as MUSIC_STATUS_UI events on the
 * main thread, and only the selected row's views show progress and the stop icon.
 */
package com.brivirel.sleep.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.feichongtech.permissions.manager.PermissionsManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

public class MingxiangFragment extends BaseFragment {

    private RecyclerView mFmRv;
    private ImageView mFmIvImg;
    private MingxiangAdapter mMingxiangAdapter;
    /**
     * Item whose download finished most recently; null until the first one does. Both convert and
     * the event handler compare it by reference, so it only matches the exact object held in the
     * adapter's list.
     */
    SleepSourceBean mSleepSourceBean_selected;
    /**
     * The "new" views belong to the row picked last and the "last" views to the row picked before
     * it. Both are row views the RecyclerView may recycle, so they can end up pointing at rows
     * that now show other items; the bind resets those and moves "new" to the picked item's row.
     */
    TextView im_tv_current_last,im_tv_current_new;
    ImageView im_iv_play_last,im_iv_play_new;

    /**
     * The adapter starts empty here and is filled by initData once the request returns.
     */
    @Override
    protected void initView(View view) {
        mFmIvImg = view.findViewById(R.id.fm_iv_img);
        mFmRv = view.findViewById(R.id.fm_rv);
        mFmRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mMingxiangAdapter = new MingxiangAdapter();
        mFmRv.setAdapter(mMingxiangAdapter);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        RetrofitMethod.sleepSource(288, new BaseObserver<BaseEntity<List<SleepSourceBean>>>() {
            @Override
            public void onNext(BaseEntity<List<SleepSourceBean>> baseEntity) {
                // On a failed response, a null list or an empty list, the header and the list keep
                // whatever they showed before.
                if (!baseEntity.isSuccess() || baseEntity.getData() == null || baseEntity.getData().size() == 0) {
                    return;
                }
                // Index 0 is safe to read because the empty case returned above.
                Glide.with(mFmIvImg).load(baseEntity.getData().get(0).getDir_img()).into(mFmIvImg);
                // Replacing the data makes the adapter rebind visible rows through convert, which
                // restores the selected row's live views if it is still in the list.
                mMingxiangAdapter.setNewData(baseEntity.getData());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mingxiang;
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the view updates below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage eventBusMessage) {
        switch (eventBusMessage.getMessageId()) {
            //用来重置label
            case MessageId.MUSIC_STATUS_UI:
                // The previous pick's row is cleared first. If "last" and "new" are the same view,
                // the branch below writes over it straight away.
                if (im_tv_current_last!=null) {
                    im_tv_current_last.setText("00:00");
                }
                if (im_iv_play_last!=null) {
                    im_iv_play_last.setImageDrawable(getResources().getDrawable(R.mipmap.list_icon_play));
                }
                //如果文件在自身列表还在，刷新显示
                if (mSleepSourceBean_selected!=null) {
                    // For this message id, the payload is cast to MediaPlayerStatusBean.
                    MediaPlayerStatusBean mediaPlayerStatusBean = (MediaPlayerStatusBean) eventBusMessage.getObject();
                    //当前播放的是否是自己
                    String url = mSleepSourceBean_selected.getFile_path();
                    // Only the text after the last '/' is compared, so a remote URL and a local
                    // path with the same file name match, e.g. ".../a/sleep.mp3" and
                    // "/sdcard/x/sleep.mp3" both give "sleep.mp3". Without a '/', lastIndexOf
                    // returns -1 and the whole string is used.
                    String selectedFileName = url.substring(url.lastIndexOf("/") + 1);
                    String filePath = mediaPlayerStatusBean.getFilePath();
                    String playingFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    // If the selected item is set, the "new" views were set too, since both are
                    // assigned in onFinishDownload. Progress goes there only while that row still
                    // shows the selected item.
                    if (playingFileName.equals(selectedFileName) && im_tv_current_new.getTag() == mSleepSourceBean_selected) {
                        im_tv_current_new.setText(MyUtils.getTimeBySecond(mediaPlayerStatusBean.getProgress()));
                        im_iv_play_new.setImageDrawable(mediaPlayerStatusBean.isPlaying() ? getResources().getDrawable(R.mipmap.list_icon_stop) :getResources().getDrawable(R.mipmap.list_icon_play));
                    }else {
                        im_tv_current_new.setText("00:00");
                        im_iv_play_new.setImageDrawable(getResources().getDrawable(R.mipmap.list_icon_play));
                    }
                }
                break;
        }
    }

    public class MingxiangAdapter extends BaseQuickAdapter<SleepSourceBean, BaseViewHolder> {

        public MingxiangAdapter() {
            super(R.layout.item_mingxiang);
        }

        @Override
        protected void convert(BaseViewHolder helper,final SleepSourceBean item) {
            TextView im_tv_position=helper.getView(R.id.im_tv_position);
            ImageView im_iv_is_vip=helper.getView(R.id.im_iv_is_vip);
            ImageView im_iv_img=helper.getView(R.id.im_iv_img);
            TextView im_tv_title=helper.getView(R.id.im_tv_title);
            TextView im_tv_duration=helper.getView(R.id.im_tv_duration);
            TextView im_tv_current=helper.getView(R.id.im_tv_current);
            ImageView im_iv_play=helper.getView(R.id.im_iv_play);

            Glide.with(im_iv_img).load(item.getDir_img()).apply(new RequestOptions().circleCrop()).into(im_iv_img);
            // The shown number is one-based, so the row at layout position 0 shows "1".
            im_tv_position.setText(""+(helper.getLayoutPosition()+1));
            // An is_vip of 1 shows the VIP icon. Any other value shows the free icon.
            im_iv_is_vip.setImageDrawable(item.getIs_vip()==1?getResources().getDrawable(R.mipmap.icon_vip):getResources().getDrawable(R.mipmap.icon_free));
            im_tv_title.setText(item.getName());
            im_tv_duration.setText(MyUtils.getTimeBySecond(item.getDuration()));
            // A reused row is tagged with its item. The row showing the picked item takes the live
            // views; any other starts at 00:00 with a play icon.
            im_tv_current.setTag(item);
            if (item == mSleepSourceBean_selected) {
                im_tv_current_new = im_tv_current;
                im_iv_play_new = im_iv_play;
            } else {
                im_tv_current.setText("00:00");
                im_iv_play.setImageDrawable(getResources().getDrawable(R.mipmap.list_icon_play));
            }
            // The listener captures this bind's item and views, so a tap acts on what the row
            // showed when it was last bound.
            helper.getView(R.id.im_ll).setOnClickListener(view -> {
                // If the item needs buying, only the dialog appears. Confirming opens VipActivity
                // and cancelling does nothing, so no download starts either way.
                if (MyUtils.isNeedBuy(item)){
                    DialogManager.showNeedBuyVipDialog(getActivity(), new DialogManager.OnDialogListener() {
                        @Override
                        public void clickFirm(Object o) {
                            readyGo(VipActivity.class);
                        }

                        @Override
                        public void clickCancel(Object o) {

                        }
                    });
                }else {
                    // The callback's value is returned as null. When permission is denied, nothing
                    // happens.
                    PermissionsManager.INSTANCE.init().setPermissionsData("存储权限：用于访问本机存储的照片、视频和文件。\n",
                            new ArrayList<>()).setPermissionsSdList(true).request(mContext, granted->{
                        if(granted) {
                            // Only onFinishDownload acts. Start, progress and failure are empty,
                            // so a failed download leaves the selection and every row unchanged.
                            RetrofitMethod.downloadSource(getActivity(), false, item, new DownloadListener() {
                                @Override
                                public void onStartDownload() {

                                }

                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onFinishDownload(File path) {
                                    // The steps run in order: set the selection, shift the old
                                    // "new" views into "last" and give them a play icon, then
                                    // claim this row's views. For example, picking row A and then
                                    // row B resets A to 00:00 with a play icon and gives B the
                                    // stop icon. Re-picking the same row leaves last equal to new,
                                    // so its time text is kept.
                                    mSleepSourceBean_selected = item;
                                    if (im_tv_current_new!=null) {
                                        im_tv_current_last = im_tv_current_new;
                                    }
                                    if (im_iv_play_new!=null) {
                                        im_iv_play_last = im_iv_play_new;
                                        im_iv_play_last.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_play));
                                    }

                                    im_tv_current_new = im_tv_current;
                                    if (im_tv_current_last!=null && im_tv_current_last!=im_tv_current_new) {
                                        im_tv_current_last.setText("00:00");
                                    }
                                    im_iv_play_new = im_iv_play;
                                    im_iv_play_new.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_icon_stop));
                                    //通知更换默认图片
                                    EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_IMG, item.getDir_img()));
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
}
