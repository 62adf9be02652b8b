/*
 * Shows the sounds of one nature category in a four-column grid, fetched by the category's
 * resource id, and keeps each sound's selected flag in step with playback. A tap asks for storage
 * permission and applies the VIP rule. It then downloads the sound and toggles it through
 * setSleepSourceBeanForPlay, which drops the oldest pick once a fourth is added, and posts the
 * category image over EventBus. EventBus messages for playback start, pause or leaving nature
 * sounds re-mark or clear the grid from the saved current sources. The fetch callback, the tap
 * path and the event handler all share the fetched list mSourceData and the ordered selection
 * list.
 */
package com.brivirel.sleep.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.feichongtech.permissions.manager.PermissionsManager;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.bean.SleepSourceBean;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.custom.DialogManager;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.retrofit.http.download.DownloadListener;
import com.brivirel.sleep.retrofit.https.GlideApp;
import com.brivirel.sleep.ui.VipActivity;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhiteNoiseNatureFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the category bean and initData reads it back.
     */
    private static final String KEY_ID = "WhiteNoiseNatureFragment";

    /**
     * Category whose sounds are shown. Its resource id drives the fetch, and its directory image
     * fills the header and is posted after each download.
     */
    SleepSourceBean mSleepSourceBean;
    private ImageView mFnIvImg;
    private RecyclerView mFnRv;

    /**
     * The bean travels in the arguments bundle as a Serializable, so it is still there when the
     * system recreates the fragment.
     */
    public static WhiteNoiseNatureFragment newInstance(SleepSourceBean bean) {
        WhiteNoiseNatureFragment fragment = new WhiteNoiseNatureFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ID,bean);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initView(View rootView) {
        // initData uses both views, so these lookups must have run before it.
        mFnIvImg = rootView.findViewById(R.id.fn_iv_img);
        mFnRv = rootView.findViewById(R.id.fn_rv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nature;
    }

    /**
     * Created in initData only when a bean is present. The tap path, the toggle and the event
     * handler all use it.
     */
    private NatureAdapter mNatureAdapter;

    /**
     * Selected sounds in the order they were picked, oldest first. setSleepSourceBeanForPlay
     * relies on index 0 being the oldest.
     */
    private List<SleepSourceBean> mSleepSourceBeanSelected = new ArrayList<>();
    @Override
    protected void initData() {
        // Without a bean no adapter is made and no fetch runs, so mSourceData stays null and the
        // event handler's null guard keeps it idle.
        if(getArguments() != null) {
            mSleepSourceBean = (SleepSourceBean) getArguments().getSerializable(KEY_ID);
        }
        if(mSleepSourceBean == null){
            return;
        }
        mFnRv.setLayoutManager(new GridLayoutManager(mContext,4));
        mNatureAdapter = new NatureAdapter();
        mFnRv.setAdapter(mNatureAdapter);
        // Turning off change animations stops items flashing on every notifyItemRangeChanged. A
        // non-SimpleItemAnimator cast or a null animator throws here, and either is only logged.
        try {
            ((SimpleItemAnimator) mFnRv.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RetrofitMethod.sleepSource(mSleepSourceBean.getResource_id(), new BaseObserver<BaseEntity<List<SleepSourceBean>>>() {
            @Override
            public void onNext(BaseEntity<List<SleepSourceBean>> listBaseEntity) {
                // The data is stored before the success check, so a failed reply that carries a
                // list still becomes the list the toggle and event handler work on. The header and
                // grid are filled only on success with at least one item.
                mSourceData = listBaseEntity.getData();
                if(listBaseEntity.isSuccess()){
                    if(mSourceData == null || mSourceData.size() == 0){
                        return;
                    }
                    Glide.with(mFnIvImg).load(mSleepSourceBean.getDir_img()).into(mFnIvImg);
                    mNatureAdapter.setNewData(mSourceData);
                }
            }
        });

    }

    private List<SleepSourceBean> mSourceData;

    /**
     * Example: with A, B, C selected, picking D gives [A, B, C, D]. The size 4 exceeds 3, so A,
     * found by identity in mSourceData, is unselected and removed, leaving [B, C, D]. If the
     * oldest is not found in mSourceData, it stays selected. Synchronized so toggles from separate
     * download callbacks do not interleave on the shared list.
     */
    final synchronized void setSleepSourceBeanForPlay(SleepSourceBean bean) {
        bean.setSelected(!bean.isSelected());
        if(!bean.isSelected()){
            // Deselecting removes through List.remove, which matches with equals, while the
            // oldest-pick lookup below compares by identity.
            mSleepSourceBeanSelected.remove(bean);
        }else{
            mSleepSourceBeanSelected.add(bean);
            if(mSleepSourceBeanSelected.size() > 3){
                SleepSourceBean oldest = mSleepSourceBeanSelected.get(0);
                for (SleepSourceBean sourceBean : mSourceData) {
                    if(sourceBean == oldest){
                        sourceBean.setSelected(false);
                        mSleepSourceBeanSelected.remove(0);
                        break;
                    }
                }
            }
        }
        // The whole range is refreshed because both the tapped item and a dropped oldest item may
        // have changed, and their positions are not tracked.
        mNatureAdapter.notifyItemRangeChanged(0,mSourceData.size());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage event) {
        // Until a fetch has stored the sounds (or with no bean at all) there is nothing to mark.
        if (mSourceData == null) return;
        // Leaving nature sounds clears every mark, whatever the saved sources hold.
        if (event.getMessageId() == MessageId.MUSIC_UNNATURE) {
            mSleepSourceBeanSelected.clear();
            for (SleepSourceBean bean : mSourceData) {
                bean.setSelected(false);
            }
            mNatureAdapter.notifyDataSetChanged();
        }
        if(event.getMessageId() == MessageId.MUSIC_START || event.getMessageId() == MessageId.MUSIC_PAUSE){
            // MyUtils.getSource supplies the sources currently saved for playback. An empty list
            // passes the nature check below, so a start then marks nothing and a pause clears the
            // grid.
            List<MediaSourceBean> source = MyUtils.getSource(mContext);
            // Nothing saved yet reads as an empty source list.
            if (source == null) source = new ArrayList<>();
            // only continue when every current source is a nature sound
            if(source.size() > 0) {
                for (int i = 0; i < source.size(); i++) {
                    if(!source.get(i).isNature()){
                        return;
                    }
                }
            }
            // Playback start re-marks the grid from the saved sources. This path has no three-item
            // limit, so the selection can hold as many matching sounds as are saved.
            if(event.getMessageId() == MessageId.MUSIC_START) {
                for (MediaSourceBean bean : source) {
                    for (SleepSourceBean item : mSourceData) {
                        // Current sources are matched to grid items by name, not by identity. A
                        // sound already in the selection is not added twice.
                        if (bean.getSourceName().equals(item.getName()) && !mSleepSourceBeanSelected.contains(item)) {
                            item.setSelected(true);
                            mSleepSourceBeanSelected.add(item);
                        }
                    }
                }
                mNatureAdapter.notifyItemRangeChanged(0, mSourceData.size());
            }
            // A pause of nature sounds clears both the selection list and every item's flag.
            if(event.getMessageId() == MessageId.MUSIC_PAUSE){
                mSleepSourceBeanSelected.clear();
                for (SleepSourceBean bean : mSourceData) {
                    bean.setSelected(false);
                }
                mNatureAdapter.notifyItemRangeChanged(0,mSourceData.size());
            }
        }
    }


    /**
     * No listeners are set here; clicks are wired per row in NatureAdapter.convert.
     */
    @Override
    protected void initEvent() {

    }

    @Override
    protected boolean registerEventBus() {
        // Registered while the view exists, so a recreated view does not register twice.
        return true;
    }

    /**
     * Inner class, so its click path can reach mContext, getActivity, readyGo and the fragment's
     * selection state.
     */
    public class NatureAdapter extends BaseQuickAdapter<SleepSourceBean, BaseViewHolder> {
        public NatureAdapter() {
            super(R.layout.item_nature);
        }

        @Override
        protected void convert(BaseViewHolder holder, SleepSourceBean bean) {
            LinearLayout in_ll = holder.getView(R.id.in_ll);
            ImageView in_iv_img = holder.getView(R.id.in_iv_img);
            ImageView in_iv_vip = holder.getView(R.id.in_iv_vip);
            TextView in_tv_name = holder.getView(R.id.in_tv_name);

            // The VIP badge shows only when is_vip is exactly 1.
            in_iv_vip.setVisibility(1 == bean.getIs_vip()?View.VISIBLE:View.GONE);
            // The row and its name share the selected state, and the icon switches between the
            // selected and unselected image URLs.
            in_ll.setSelected(bean.isSelected());
            GlideApp.with(in_iv_img).load(bean.isSelected()?bean.getIcon_select_img():bean.getIcon_unselect_img()).into(in_iv_img);
            in_tv_name.setText(bean.getName());
            in_tv_name.setSelected(bean.isSelected());
            // Each bind sets a fresh listener that captures this row's bean, so a recycled row
            // acts on the item it now shows.
            in_ll.setOnClickListener(v -> {
                ArrayList<String> permissionList = new ArrayList<>();
                // Storage access is requested first. The callback receives whether it was granted,
                // and a refusal leaves the selection unchanged.
                PermissionsManager.INSTANCE.init()
                        .setPermissionsData("\u5b58\u50a8\u6743\u9650\uff1a\u7528\u4e8e\u8bbf\u95ee\u672c\u673a\u5b58\u50a8\u7684\u7167\u7247\u3001\u89c6\u9891\u548c\u6587\u4ef6\u3002\n", permissionList)
                        .setPermissionsSdList(true)
                        .request(mContext,(new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean aBoolean) {
                                if (aBoolean) {
                                    // Paid sounds download only for VIP users, and other users get
                                    // a dialog whose confirm button opens VipActivity. Free sounds
                                    // download directly.
                                    if (MyUtils.isNeedBuy(bean)){
                                        if (MyUtils.isVip()) {
                                            RetrofitMethod.downloadSource(getActivity(), true, bean, new DownloadListener() {
                                                @Override
                                                public void onStartDownload() { }

                                                @Override
                                                public void onFinishDownload(File file) {
                                                    // The selection toggles only after the file has
                                                    // downloaded, and then MUSIC_IMG carries the
                                                    // category's directory image to EventBus
                                                    // subscribers.
                                                    setSleepSourceBeanForPlay(bean);
                                                    EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_IMG, mSleepSourceBean.getDir_img()));
                                                }

                                                @Override
                                                public void onProgress(int currentLength) { }

                                                @Override
                                                public void onFail(Throwable errorInfo) {
                                                    // A failed download shows a short toast, logs the
                                                    // error and leaves the selection unchanged.
                                                    ToastUtil.showToastShort("下载失败,请重新下载");
                                                    LogUtils.e("aaaaaaa",errorInfo.getLocalizedMessage());
                                                }
                                            });
                                        }else{
                                            DialogManager.showNeedBuyVipDialog(getActivity(), new DialogManager.OnDialogListener() {
                                                @Override
                                                public void clickFirm(Object sender) {
                                                    readyGo(VipActivity.class);
                                                }

                                                @Override
                                                public void clickCancel(Object sender) { }
                                            });
                                        }
                                    } else {
                                        RetrofitMethod.downloadSource(getActivity(), true, bean, new DownloadListener() {
                                            @Override
                                            public void onStartDownload() {

                                            }

                                            @Override
                                            public void onFinishDownload(File file) {
                                                // Same completion as the paid path: toggle, then
                                                // post the directory image.
                                                setSleepSourceBeanForPlay(bean);
                                                EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_IMG, mSleepSourceBean.getDir_img()));
                                            }

                                            @Override
                                            public void onProgress(int currentLength) {

                                            }

                                            @Override
                                            public void onFail(Throwable errorInfo) {
                                                ToastUtil.showToastShort("下载失败,请重新下载");
                                                LogUtils.e("aaaaaaa",errorInfo.getLocalizedMessage());
                                            }
                                        });
                                    }
                                }
                                // Returns null as the Unit result that Function1 requires.
                                return null;
                            }
                        }));
            });
        }
    }

}
