/*
 * Builds the profile screen: a user header, an advert slot, and rows that open feedback, settings,
 * update check, sharing, VIP purchase, login and online support. setUserInfo fills the header from
 * the application's login state and user model, and it is called on first data load, on every
 * resume, when the fragment becomes visible, and on each UPDATE_USER_INFO bus event. The bus
 * subscription made in initData is removed in onDestroyView. getContactUrl builds the support page
 * address from a device id and a user id that it creates once and stores in private preferences,
 * plus the current user's avatar and nickname.
 */
package com.brivirel.sleep.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.rxbus.RxBus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.ShareModel;
import com.brivirel.sleep.config.RxBusTag;
import com.brivirel.sleep.ui.FeedBackActivity;
import com.brivirel.sleep.ui.LoginActivity;
import com.brivirel.sleep.ui.SettingActivity;
import com.brivirel.sleep.ui.VipActivity;
import com.brivirel.sleep.update.CheckServiceHelper;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.ShareSdkUtil;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.helper.InterBannerAdvertHelper;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.utils.PackageUtil;

import java.util.UUID;

public class MineFragment extends BaseFragment {

    /**
     * 广告
     */
    private RelativeLayout mRlAd;

    private LinearLayout mFmLlFeedback;
    private LinearLayout mFmLlUpdate;
    private LinearLayout mFmLlShare;
    private ImageView mFmIvIcon;
    private LinearLayout mFmLlService;
    private LinearLayout mFmLlSet;

    /**
     * 头像下边的
     */
    private LinearLayout mFmLlUserTop;
    /**
     * This view and the four below it in the header are rewritten by setUserInfo each time it
     * runs.
     */
    private TextView mFmTvUserName;
    private ImageView mFmIvUserHead;
    private TextView mFmTvAppName;
    private TextView mFmTvVipTime;
    private TextView mFmTvIsVip;

    public String img_path = "https://oss.sleepapp.example/sleep_resource/background/183.png";

    @Override
    protected void initView(View view) {
        mRlAd = view.findViewById(R.id.rl_ad);
        mFmLlFeedback = view.findViewById(R.id.fm_ll_feedback);
        mFmLlUpdate = view.findViewById(R.id.fm_ll_update);
        mFmLlShare = view.findViewById(R.id.fm_ll_share);
        mFmIvIcon = view.findViewById(R.id.fm_iv_icon);
        mFmLlService = view.findViewById(R.id.fm_ll_service);
        mFmLlSet = view.findViewById(R.id.fm_ll_set);
        mFmLlUserTop = view.findViewById(R.id.fm_ll_user_top);
        mFmTvUserName = view.findViewById(R.id.fm_tv_user_name);
        mFmIvUserHead = view.findViewById(R.id.fm_iv_user_head);
        mFmTvAppName = view.findViewById(R.id.fm_tv_app_name);
        mFmTvVipTime = view.findViewById(R.id.fm_tv_vip_time);
        mFmTvIsVip = view.findViewById(R.id.fm_tv_is_vip);
    }

    @Override
    protected void initData() {
        // Fills the header immediately, before any event or resume has happened.
        setUserInfo();
        // Any UPDATE_USER_INFO event posted on RxBus refreshes the header, in addition to resume
        // and visibility changes.
        RxBus.getDefault().subscribe(this, RxBusTag.UPDATE_USER_INFO, new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {
                setUserInfo();
            }
        });

        //加载广告
        InterBannerAdvertHelper helper = new InterBannerAdvertHelper((AppCompatActivity) getActivity(), AdvertUtils.searchFirstAdvertByLocation("neirong1"));
        // The listener is attached before initAdvert so that initSuccess can place the loaded
        // view.
        helper.setListener(new InterBannerAdvertHelper.OnIntercrionAdvertListener() {
            @Override
            public void initSuccess(View advertView) {
                // Puts the loaded advert view into the mRlAd container.
                helper.showAdvert(mRlAd, advertView);
            }

            @Override
            public void advertClick() {

            }

            @Override
            public void advertDismiss() {

            }
        });
        // VIP users never call initAdvert, so no advert is loaded into mRlAd for them.
        if (!MyUtils.isVip()) {
            helper.initAdvert(mRlAd);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The header is refreshed only when the fragment turns visible, not when it is hidden.
        if (isVisibleToUser) {
            setUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the subscription made in initData, so bus events stop reaching setUserInfo after
        // the view is gone.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserInfo();
    }

    private void setUserInfo() {
        // The VIP text is set only in this branch and the else branch; logged out, the name goes
        // back to the layout's prompt.
        if (MyApplication.getContext().isLogin()) {
            // A guest login of type "skip" gets the default avatar and a fixed name. Other users
            // get their nickname and avatar, falling back to the default image when the avatar is
            // empty.
            if (MyApplication.getContext().mUserModel.getLogin_type().equals("skip")) {
                Glide.with(mContext).load(R.mipmap.my_ic_mr).apply(new RequestOptions().circleCrop()).into(mFmIvUserHead);
                mFmTvUserName.setText("游客登录");
            } else {
                mFmTvUserName.setText(MyApplication.getContext().mUserModel.getNickname());
                Glide.with(mContext).load(!TextUtils.isEmpty(MyApplication.getContext().mUserModel.getAvatar()) ? MyApplication.getContext().mUserModel.getAvatar() : R.mipmap.my_ic_mr).apply(new RequestOptions().circleCrop()).into(mFmIvUserHead);
            }
            // A VIP sees the expiry date appended to the prefix text, and the button offers
            // renewal instead of sign-up.
            mFmTvVipTime.setText(MyUtils.isVip() ? "会员用户有效期至" + MyApplication.getContext().mUserModel.getVip_expire_date() : "加入VIP 解锁全部权益");
            mFmTvIsVip.setText(MyUtils.isVip() ? "立即续费" : "立即开通");
        } else {
            Glide.with(mContext).load(R.mipmap.my_ic_mr).apply(new RequestOptions().circleCrop()).into(mFmIvUserHead);
            mFmTvUserName.setText("点击登录");
            mFmTvVipTime.setText("加入VIP 解锁全部权益");
            mFmTvIsVip.setText("立即开通");
        }
    }

    @Override
    protected void initEvent() {
        //意见反馈
        mFmLlFeedback.setOnClickListener(v -> FeedBackActivity.actionStart(mContext));
        //在线客服
        mFmLlService.setOnClickListener(v -> Fhad_WebPageActivity.openActivity(getContext(), getContactUrl(), "在线客服"));
        //设置
        mFmLlSet.setOnClickListener(v -> readyGo(SettingActivity.class));
        //检查更新
        mFmLlUpdate.setOnClickListener(v -> new CheckServiceHelper(mContext).start(true));

        //分享
        mFmLlShare.setOnClickListener(v -> {
            // Builds a share model and opens the bottom share sheet for it.
            ShareModel shareModel = new ShareModel();
            shareModel.getObject();
            ShareSdkUtil.getInstance().shareFromBottom(getActivity(), shareModel);
        });
        //立即开通会员
        mFmTvIsVip.setOnClickListener(v -> readyGo(VipActivity.class));

        //==============头像下边的=================//
        mFmLlUserTop.setOnClickListener(v -> {
            //未登录或游客登录
            if (MyApplication.getContext().mUserModel == null || MyApplication.getContext().mUserModel.getLogin_type() == null ||
                    MyApplication.getContext().mUserModel.getLogin_type().equals("skip")) {
                // Taps do nothing for users who are logged in with a login type other than "skip".
                readyGo(LoginActivity.class);
            }
        });
    }

    /**
     * 获取客服地址
     */
    private String getContactUrl() {
        // Assembles the query string for the support chat page from the package, app name, version
        // and channel, plus the device id, user id, avatar and nickname resolved below.
        String packageName = getActivity().getPackageName();
        String appChannel = "yingyongbao";
        String appName = mContext.getResources().getString(R.string.app_name);
        String customNickname = appName + "客服";

        // This private preferences file holds the generated device id and user id across calls.
        SharedPreferences prefs = getActivity().getSharedPreferences("kefu_sharedfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        //设备标识符
        String device_id = prefs.getString("my_device_id", "");
        // A random UUID is made only when no device id is stored yet, so later calls reuse the
        // same id.
        if (TextUtils.isEmpty(device_id)) {
            device_id = UUID.randomUUID().toString();
            editor.putString("my_device_id", device_id);
            editor.apply();
        }
        String userId;
        String avatarUrl;
        String nickname;
        if (MyApplication.getContext().mUserModel != null && MyApplication.getContext().mUserModel.getLogin_type() != null &&
                !MyApplication.getContext().mUserModel.getLogin_type().equals("skip")) {
            //登录用户
            userId = prefs.getString("newUserId", "");
            if (TextUtils.isEmpty(userId)) {
                // A stored user id is reused. Otherwise the current time in milliseconds, as
                // decimal text, becomes the id.
                userId = System.currentTimeMillis() + "";//时间戳
            }
            // The id is written back on every call, including when it was only read from the
            // preferences.
            editor.putString("newUserId", userId);
            editor.apply();

            avatarUrl = MyApplication.getContext().mUserModel.getAvatar();
            nickname = MyApplication.getContext().mUserModel.getNickname();
        } else {
            //游客
            userId = prefs.getString("newUserId", "");
            if (TextUtils.isEmpty(userId)) {
                userId = System.currentTimeMillis() + "";//时间戳
            }
            editor.putString("newUserId", userId);
            editor.apply();

            // Guests get a fixed avatar and nickname instead of values from the user model.
            avatarUrl = "https://resource.chatassets.example/chat/imgs/ic_yonghu.png";
            nickname = "游客";
        }

        // The support-side id is fixed and sent as custom_id.
        String customID = "11555";
        // The avatar and nickname are URL-encoded, so '&', '#' or spaces in them stay inside their
        // own values.
        return "http://oss.sleepapp.example/chat-client/index.html?" + "user_id=" + userId + "&device_id=" + device_id + "&avatar=" +
                Uri.encode(avatarUrl) + "&nickname=" + Uri.encode(nickname) + "&package_name=" + packageName + "&custom_id=" + customID + "&custom_nickname= "
                + customNickname + "&custom_avatar=https://resource.chatassets.example/chat/imgs/ic_kefu.png&app_name=" + appName + "&app_version=" + PackageUtil.getVersionName(getContext())
                + "&channel=" + appChannel + "&custom_img1&android_req_permission=1";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }
}
