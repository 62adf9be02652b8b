/*
 * Shows the user's profile screen: a header with avatar, name and VIP state, rows that open
 * feedback, online support, settings, the update check and sharing, and an inline ad slot.
 * initView binds the views, initData fills the header and subscribes to the RxBus UPDATE_USER_INFO
 * tag so other code can ask for a refresh, and initEvent wires the clicks. setUserInfo reads the
 * shared user model held by MyApplication and runs again on every onResume and every bus event, so
 * the header follows login or VIP changes made elsewhere. The bus subscription made in initData is
 * dropped in onDestroy.
 */
package com.brivirel.sleep.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.ShareModel;
import com.brivirel.sleep.config.RxBusTag;
import com.brivirel.sleep.update.CheckServiceHelper;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.ShareSdkUtil;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.config.AppBuildConfig;
import com.thl.thl_advertlibrary.helper.InterBannerAdvertHelper;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.utils.PackageUtil;

public class MineActivity extends BaseActivity {

    public String img_path = "https://cdn.vendor.example/sleep_resource/background/183.png";
    private LinearLayout mFmLlFeedback, mFmLlUpdate, mFmLlShare, mFmLlService, mFmLlSet, mFmLlUserTop;
    private ImageView mFmIvIcon, mFmIvUserHead;
    private TextView mFmTvAppName, mFmTvUserName, mFmTvVipTime, mFmTvIsVip;
    private RelativeLayout mRlAd;

    @Override
    protected void initView() {
        mRlAd = findViewById(R.id.rl_ad);
        mFmLlFeedback = findViewById(R.id.fm_ll_feedback);
        mFmLlUpdate = findViewById(R.id.fm_ll_update);
        mFmLlShare = findViewById(R.id.fm_ll_share);
        mFmIvIcon = findViewById(R.id.fm_iv_icon);
        mFmLlService = findViewById(R.id.fm_ll_service);
        mFmLlSet = findViewById(R.id.fm_ll_set);
        //界面头部部分
        mFmLlUserTop = findViewById(R.id.fm_ll_user_top);
        mFmTvUserName = findViewById(R.id.fm_tv_user_name);
        mFmIvUserHead = findViewById(R.id.fm_iv_user_head);
        mFmTvAppName = findViewById(R.id.fm_tv_app_name);
        mFmTvVipTime = findViewById(R.id.fm_tv_vip_time);
        mFmTvIsVip = findViewById(R.id.fm_tv_is_vip);
    }

    @Override
    protected void initData() {
        setUserInfo();
        //监听更新用户信息
        RxBus.getDefault().subscribe(this, RxBusTag.UPDATE_USER_INFO, new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {
                setUserInfo();
            }
        });

        // The helper is built for the first advert found for location "neirong1"; once it reports
        // a loaded view, initSuccess places that view inside mRlAd.
        InterBannerAdvertHelper interBannerAdvertHelper = new InterBannerAdvertHelper(this, AdvertUtils.searchFirstAdvertByLocation("neirong1"));
        interBannerAdvertHelper.setListener(new InterBannerAdvertHelper.OnIntercrionAdvertListener() {
            @Override
            public void initSuccess(View view) {
                interBannerAdvertHelper.showAdvert(mRlAd, view);
            }

            @Override
            public void advertClick() {

            }

            @Override
            public void advertDismiss() {

            }
        });
        // Only non-VIP users start loading the ad, so VIP users never see it; VIP status is read
        // once here and is not checked again on resume.
        if (!MyUtils.isVip()) {
            interBannerAdvertHelper.initAdvert(mRlAd);
        }
    }

    @Override
    protected void initEvent() {

        //意见反馈
        mFmLlFeedback.setOnClickListener(v -> FeedBackActivity.actionStart(mContext));

        //在线客服
        mFmLlService.setOnClickListener(v -> {
            // The support URL is built at click time by getContactUrl, so it reflects the login
            // state at the moment of the click.
            Fhad_WebPageActivity.openActivity(mContext, getContactUrl(), "在线客服");
        });

        //设置
        mFmLlSet.setOnClickListener(v -> readyGo(SettingActivity.class));

        //检查更新
        mFmLlUpdate.setOnClickListener(v -> {
            // A new helper is created for each click, so repeated clicks each start their own
            // check.
            new CheckServiceHelper(mContext).start(true);
        });

        //分享
        mFmLlShare.setOnClickListener(v -> {
            ShareModel shareModel = new ShareModel();
            shareModel.getObject();
            // Each click builds a fresh ShareModel and hands it to the bottom share sheet with
            // this activity as host.
            ShareSdkUtil.getInstance().shareFromBottom(this, shareModel);

        });

        mFmTvIsVip.setOnClickListener(v -> readyGo(VipActivity.class));

        mFmLlUserTop.setOnClickListener(v -> {
            // The header leads to login only when there is no user model, no login type, or the
            // login type is "skip"; for any other logged-in user the tap does nothing.
            if (MyApplication.getContext().mUserModel == null || MyApplication.getContext().mUserModel.getLogin_type() == null || MyApplication.getContext().mUserModel.getLogin_type().equals("skip"))
                readyGo(LoginActivity.class);
        });

    }

    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        // A logged-in session whose login type is "skip" is shown as a guest, with the launcher
        // icon and the guest label instead of a nickname; otherwise an empty avatar URL also falls
        // back to the launcher icon.
        if (MyApplication.getContext().isLogin()) {
            if (MyApplication.getContext().mUserModel.getLogin_type().equals("skip")) {
                Glide.with(mContext).load(R.mipmap.ic_launcher).apply(new RequestOptions().circleCrop()).into(mFmIvUserHead);
                mFmTvUserName.setText("游客登录");
            } else {
                mFmTvUserName.setText(MyApplication.getContext().mUserModel.getNickname());
                Glide.with(mContext).load(TextUtils.isEmpty(MyApplication.getContext().mUserModel.getAvatar()) ? R.mipmap.ic_launcher : MyApplication.getContext().mUserModel.getAvatar()).apply(new RequestOptions().circleCrop()).into(mFmIvUserHead);
            }
            // Only VIPs get the expiry date appended to the label; everyone else gets the join
            // prompt, and the button switches between the renew and open texts on the same check.
            mFmTvVipTime.setText(MyUtils.isVip() ? "会员用户有效期至" + MyApplication.getContext().mUserModel.getVip_expire_date() : "加入VIP 解锁全部权益");
            mFmTvIsVip.setText(MyUtils.isVip() ? "立即续费" : "立即开通");


        } else {
            // Logged-out state resets the avatar, the name (to the layout's prompt) and the VIP texts.
            Glide.with(mContext).load(R.mipmap.ic_launcher).apply(new RequestOptions().circleCrop()).into(mFmIvUserHead);
            mFmTvUserName.setText("点击登录");
            mFmTvVipTime.setText("加入VIP 解锁全部权益");
            mFmTvIsVip.setText("立即开通");
        }
    }

    /**
     * 获取联系客服的链接
     */
    private String getContactUrl() {
        // The support chat is told this app's display name, and the agent's nickname is that name
        // plus a fixed suffix.
        String appName = mContext.getResources().getString(R.string.app_name);
        String nickName = appName + "客服";
        // With no user model (logged out) the user id is left empty.
        String userId = MyApplication.getContext().isLogin() ? MyApplication.getContext().mUserModel.getUser_id() : "";
        // The device id is sent in every case, so the chat can tell devices apart even when
        // user_id is empty.
        String device_id = AppBuildConfig.getInstance().getDeviceId(this);
        String avatar = "";
        String nickname = "";
        if (MyApplication.getContext().isLogin()) {
            avatar = MyApplication.getContext().mUserModel.getAvatar();
            nickname = MyApplication.getContext().mUserModel.getNickname();
        } else {
            avatar = "https://chat.vendor.example/chat/imgs/ic_yonghu.png";
            nickname = "游客";
        }
        // The avatar and nickname are URL-encoded, so '&', '=' or spaces in them stay inside their
        // own values. custom_nickname gets a leading space from the literal.
        return AdvertConfig.freeTimeModel.getCustom_url() + "?user_id=" + userId + "&device_id=" + device_id + "&avatar=" + Uri.encode(avatar) + "&nickname=" + Uri.encode(nickname) + "&package_name=" + getPackageName() + "&custom_id=24&custom_nickname= " + nickName + "&custom_avatar=https://chat.vendor.example/chat/imgs/ic_kefu.png&app_name=" + appName + "&app_version=" + PackageUtil.getVersionName(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume lets the header pick up changes made on the login, VIP or
        // settings screens even when no bus event was posted.
        setUserInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every RxBus subscription registered with this activity, including the callback
        // from initData, so it no longer writes to these views after destruction.
        RxBus.getDefault().unregister(this);
    }

}
