/*
 * Sells membership plans: the plan list comes from getVipConfig, and the user picks a plan and a
 * payment channel (pay_type "wx" or "ali"). The selected plan lives in mResVipConfigBean, which
 * the adapter writes on tap and payVip reads when ordering. payVip checks login, double clicks,
 * plan data and the remotely configured agreement checkbox, then creates an order with vipOrder.
 * It hands the returned data to AlipayHelper or WechatHelper. A successful payment goes through
 * updateUserInfo, which reloads the profile, marks status "2", posts UPDATE_ANALYSE on EventBus
 * and closes the screen. A failed payment can show an interstitial advert dialog.
 */
package com.brivirel.sleep.ui;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.Res_ali;
import com.brivirel.sleep.bean.Res_vipConfigBean;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.custom.CustomDialogHelper;
import com.brivirel.sleep.custom.DialogManager;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.SPUtils;
import com.brivirel.sleep.util.ToastUtil;
import com.google.gson.Gson;
import com.thl.alipay.AlipayHelper;
import com.thl.alipay.OnAliPayListener;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.dialog.AppActiveAdvertDialog;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.utils.NumberUtil;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;
import com.thl.wechatutils.bean.WxPayInfo;
import com.tino.tino_statusbar.view.StatusBarHeightView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tino.library.customeview.CustomTitleBar;

public class VipActivity extends BaseActivity {

    /**
     * Payment channel sent with the order. Any value other than "ali" takes the WeChat branch when
     * the order response arrives.
     */
    private String pay_type = "wx";

    /**
     * Currently selected plan. It stays null until the config request returns a non-empty list,
     * and payVip closes the activity if it is still null.
     */
    private Res_vipConfigBean mResVipConfigBean;

    private StatusBarHeightView mAvStatus;
    private CustomTitleBar mAbCtbTitle;
    private RelativeLayout mAvRlTop;
    private ImageView mAvIvUserHead;
    private RecyclerView mRvVip;
    private LinearLayout mAvLlWeixin;
    private ImageView mAvIvWexin;
    private LinearLayout mAvLlAli;
    private ImageView mAvIvAli;
    private TextView mAvTvPay;
    private VipAdapter mVipAdapter;
    private TextView al_tv_user_agreement;
    private TextView al_tv_private;
    private CheckBox checkbox_agree;

    /**
     * Created only for non-VIP users when an advert exists at location "finishmulti". Otherwise it
     * stays null and the payment failure handlers skip it.
     */
    private AppActiveAdvertDialog mInteractionAdvertDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected boolean isBlackStatusBarTextView() {
        return false;
    }

    @Override
    protected void initView() {
        mAvStatus = findViewById(R.id.av_status);
        mAbCtbTitle = findViewById(R.id.ab_ctb_title);
        mAvRlTop = findViewById(R.id.av_rl_top);
        mAvIvUserHead = findViewById(R.id.av_iv_user_head);
        mRvVip = findViewById(R.id.rv_vip);
        mAvLlWeixin = findViewById(R.id.av_ll_weixin);
        mAvIvWexin = findViewById(R.id.av_iv_wexin);
        mAvLlAli = findViewById(R.id.av_ll_ali);
        mAvIvAli = findViewById(R.id.av_iv_ali);
        mAvTvPay = findViewById(R.id.av_tv_pay);

        al_tv_user_agreement=findViewById(R.id.al_tv_user_agreement);
        al_tv_private=findViewById(R.id.al_tv_private);
        checkbox_agree=findViewById(R.id.checkbox_agree);
    }

    @Override
    protected void initData() {
        AdvertModel interactionAdvert = AdvertUtils.searchFirstAdvertByLocation("finishmulti");
        // VIP users never get the advert dialog, so a payment failure shows only the toast.
        if (!MyUtils.isVip()) {
            if (interactionAdvert != null) {
                mInteractionAdvertDialog = new AppActiveAdvertDialog(this, interactionAdvert);
            }
        }

        mRvVip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A real avatar is loaded only for logged-in users whose login type is set and is not
        // "skip". Guests and unknown sessions get the default image. Both paths crop the image to
        // a circle.
        if (MyApplication.getContext().isLogin()&&MyApplication.getContext().mUserModel!=null&&MyApplication.getContext().mUserModel.getLogin_type()!=null&&!MyApplication.getContext().mUserModel.getLogin_type().equals("skip")) {
            Glide.with(mContext).load(MyApplication.getContext().mUserModel.getAvatar())
                    .apply(new RequestOptions().circleCrop())
                    .into(mAvIvUserHead);
        } else {
            Glide.with(mContext).load(R.mipmap.my_ic_mr)
                    .apply(new RequestOptions().circleCrop())
                    .into(mAvIvUserHead);
        }

        //Call接口获取vip配置数据
        RetrofitMethod.getVipConfig(new BaseObserver<BaseEntity<List<Res_vipConfigBean>>>() {
            @Override
            public void onNext(BaseEntity<List<Res_vipConfigBean>> entity) {
                if (entity.isSuccess()) {
                    // An empty or null list leaves the adapter unset and mResVipConfigBean null,
                    // so paying later ends the activity.
                    if (entity.getData() != null && entity.getData().size() != 0) {
                        mVipAdapter = new VipAdapter();
                        mRvVip.setAdapter(mVipAdapter);

                        // The first plan is preselected before setNewData binds the rows. convert
                        // compares each item against it, so it must be non-null by then.
                        mResVipConfigBean = entity.getData().get(0);
                        mVipAdapter.setNewData(entity.getData());
                    }
                }
            }
        });

        // F_PayConfirm controls the agreement checkbox. It is hidden when the value is "0" or the
        // remote config is missing, and shown for any other value.
        if (AdvertConfig.freeTimeModel!=null&&AdvertConfig.freeTimeModel.getF_PayConfirm()!=null){
            if (AdvertConfig.freeTimeModel.getF_PayConfirm().equals("0")) {
                //不显示checkbox
                checkbox_agree.setVisibility(View.GONE);
            }
        }else {
            checkbox_agree.setVisibility(View.GONE);
        }


        // F_PayChannel "1" hides the Alipay row and "2" hides the WeChat row. Any other value, or
        // no config, leaves both rows visible.
        if (AdvertConfig.freeTimeModel!=null&&AdvertConfig.freeTimeModel.getF_PayChannel()!=null){
            if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("1")) {
                mAvLlAli.setVisibility(View.GONE);
            }else if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("2")) {
                mAvLlWeixin.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void initEvent() {
        mAbCtbTitle.setLeftIconOnClickListener(view -> finish());

        mAvLlWeixin.setOnClickListener(view -> {
            // Each channel row sets pay_type and swaps the two indicator images, so exactly one
            // channel appears selected.
            pay_type = "wx";
            mAvIvWexin.setImageDrawable(getResources().getDrawable(R.mipmap.vip_selected));
            mAvIvAli.setImageDrawable(getResources().getDrawable(R.mipmap.vip_unselected));
        });

        mAvLlAli.setOnClickListener(view -> {
            pay_type = "ali";
            mAvIvWexin.setImageDrawable(getResources().getDrawable(R.mipmap.vip_unselected));
            mAvIvAli.setImageDrawable(getResources().getDrawable(R.mipmap.vip_selected));
        });

        mAvTvPay.setOnClickListener(view -> payVip());

        al_tv_user_agreement.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(
                    mContext,
                    "http://www.docs-site.example/d5767cf6-df30-45d8-a060-8c1050dc7621.html",
                    "会员服务协议");
        });

        al_tv_private.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(
                    mContext,
                    "http://www.docs-site.example/efdf3fab-6dcb-449f-bd96-2a2f61b41ba1.html",
                    "隐私政策");
        });

    }

    private void payVip() {
        // Guests (no user model, no login type, or "skip") get a login prompt instead of an order.
        // The dialog cannot be dismissed by tapping outside, so the user must choose one of the
        // two buttons.
        if (MyApplication.getContext().mUserModel==null||MyApplication.getContext().mUserModel.getLogin_type()==null||MyApplication.getContext().mUserModel.getLogin_type().equals("skip")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("登录提示");
            builder.setMessage("避免数据丢失，请您立即登录！");

            builder.setPositiveButton("立即登录",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            readyGo(LoginActivity.class);
                        }
                    });

            builder.setNegativeButton("取消", null);
            builder.setCancelable(false);
            builder.show();

            return;
        }

        // Rejects a second tap inside the NumberUtil.isFastDoubleClick window, which stops
        // duplicate orders from being created.
        if (NumberUtil.isFastDoubleClick()) {
            ToastUtil.showToastShort("请勿频繁操作");
            return;
        }

        // No plan is available because the config failed to load or was empty, so the screen
        // closes instead of ordering.
        if (mResVipConfigBean == null) {
            ToastUtil.showToastShort("VIP数据异常");
            finish();
            return;
        }

        // Repeats the visibility rule from initData. Agreement is required only when F_PayConfirm
        // is present and not "0"; in that case an unchecked box blocks the order.
        if (AdvertConfig.freeTimeModel!=null&&AdvertConfig.freeTimeModel.getF_PayConfirm()!=null){
            if (AdvertConfig.freeTimeModel.getF_PayConfirm().equals("0")) {
                //不显示checkbox
                checkbox_agree.setVisibility(View.GONE);
            }else if (!checkbox_agree.isChecked()) {
                ToastUtil.showToastShort("请先阅读并同意会员服务协议");
                return;
            }
        }else {
            checkbox_agree.setVisibility(View.GONE);
        }

        // The order is created for the selected plan's config_id and the current channel. The
        // response data then decides which payment helper is launched.
        RetrofitMethod.vipOrder(mResVipConfigBean.getConfig_id(), pay_type, new BaseObserver<BaseEntity<Object>>() {
            @Override
            public void onNext(BaseEntity<Object> entity) {
                CustomDialogHelper.hideDialog();

                // Code 9999 shows the server message. This check is separate from isSuccess, so
                // the toast can appear whether or not the order succeeded.
                if (entity.getCode()==9999){
                    Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
                }

                if(entity.isSuccess()){
                    // getData is typed as Object, so it is serialised back to JSON and parsed into
                    // the shape each channel needs.
                    String mDataJson = new Gson().toJson(entity.getData());
                    if (pay_type.equals("ali")) {
                        // The Alipay branch needs only the link field of the response, which it
                        // passes to AlipayHelper.
                        doPay_Ali(new Gson().fromJson(mDataJson, Res_ali.class).getLink());
                    } else {
                        // A JSON parse error, or a key that doUpdate-free doPay_weixin cannot
                        // find, is caught and only printed. In that case no payment screen opens.
                        try {
                            Log.i("paydebug", "onNext: "+mDataJson);
                            JSONObject mJSONObject =new JSONObject(mDataJson);
                            JSONObject data =new JSONObject(mJSONObject.toString());
                            doPay_weixin(data);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                CustomDialogHelper.hideDialog();
            }
        });
    }

    private void doPay_Ali(String link) {
        new AlipayHelper(mContext, new OnAliPayListener() {
            @Override
            public void paySuccess() {
                updateUserInfo();
            }

            @Override
            public void payFailure(Exception e) {
                //播放支付失败广告
                if (mInteractionAdvertDialog != null && !mInteractionAdvertDialog.isShowing()) {
                    mInteractionAdvertDialog.show();
                }

                ToastUtil.showToastShort("支付失败");
            }
        }).startAliPay(link);
    }

    //微信支付
    //服务器返回支付相关参数
    private void doPay_weixin(JSONObject data) throws JSONException {
        // Every key read here must be present, because getString throws JSONException for a
        // missing key and that exception reaches the catch in payVip.
        String trade_no = data.getString("trade_no");
        WxPayInfo mWxPayInfo = new WxPayInfo();
        // The signed fields from the server are copied one by one into WxPayInfo, which
        // WechatHelper uses to open the WeChat payment screen.
        mWxPayInfo.appId = data.getString("appid");
        mWxPayInfo.nonceStr = data.getString("noncestr");
        mWxPayInfo.packageValue = data.getString("package");
        mWxPayInfo.partnerId = data.getString("partnerid");
        mWxPayInfo.prepayId = data.getString("prepayid");
        mWxPayInfo.sign = data.getString("sign");
        mWxPayInfo.timeStamp = data.getString("timestamp");
        WechatHelper.toWechatPay(mContext.getFragmentManager(), mWxPayInfo, new WXchatListener() {
            @Override
            public void onFailed(Exception e) {
                //播放支付失败广告
                if (mInteractionAdvertDialog != null && !mInteractionAdvertDialog.isShowing()) {
                    mInteractionAdvertDialog.show();
                }

                ToastUtil.showToastShort("支付失败");
            }

            @Override
            public void onSuccess(String result) {
                // Shows a success toast, then updateUserInfo adds the membership toast and
                // refreshes the profile.
                ToastUtil.showToastShort("支付成功");
                updateUserInfo();
            }
        });
    }

    /**
     * Takes an already built WxPayInfo. Failures are handled as in the JSON version, but success
     * goes straight to updateUserInfo without the extra toast.
     */
    private void doPay_weixin(WxPayInfo mWxPayInfo) {

        WechatHelper.toWechatPay(mContext.getFragmentManager(), mWxPayInfo, new WXchatListener() {
            @Override
            public void onFailed(Exception e) {
                //播放支付失败广告
                if (mInteractionAdvertDialog != null && !mInteractionAdvertDialog.isShowing()) {
                    mInteractionAdvertDialog.show();
                }

                ToastUtil.showToastShort("支付失败");
            }

            @Override
            public void onSuccess(String result) {
                updateUserInfo();
            }
        });
    }

    /**
     * Runs after a successful payment. It shows a progress dialog while reloading the profile and
     * closes the activity on success. If the response is not successful, the dialog is hidden and
     * the screen stays open.
     */
    private void updateUserInfo() {
        ToastUtil.showToastShort("恭喜您成为会员");

        CustomDialogHelper.showDialog(mContext, "正在更新个人信息", true);
        RetrofitMethod.baseInfo(new BaseObserver<BaseEntity<UserModel>>() {

            @Override
            public void onNext(BaseEntity<UserModel> entity) {
                CustomDialogHelper.hideDialog();

                if (entity.isSuccess()) {
                    UserModel mUserModel = entity.getData();
                    // The stored id and token are reapplied to the fresh profile, as on the splash
                    // screen, and default to "0" when missing.
                    mUserModel.setUser_id((String) SPUtils.get(mContext, "user_id", "0"));
                    mUserModel.setToken((String) SPUtils.get(mContext, "user_token", "0"));

                    MyApplication.getContext().saveLogin(entity.getData());

                    // Status is forced to "2" after saving, so the membership shows at once
                    // whatever the refreshed profile contains.
                    MyApplication.getContext().mUserModel.setStatus("2");

                    // Notifies EventBus subscribers of UPDATE_ANALYSE so other screens can refresh
                    // after the purchase.
                    EventBusMessage message = new EventBusMessage(MessageId.UPDATE_ANALYSE, "");
                    EventBus.getDefault().post(message);

                    // A guest who has just paid is asked to log in. Both dialog buttons close this
                    // screen, and confirming also opens LoginActivity.
                    if (TextUtils.isEmpty(mUserModel.getLogin_type()) || "skip".equals(mUserModel.getLogin_type())) {
                        DialogManager.showNeedLoginDialog(VipActivity.this, new DialogManager.OnDialogListener() {
                            @Override
                            public void clickCancel(Object o) {
                                finish();
                            }

                            @Override
                            public void clickFirm(Object o) {
                                readyGo(LoginActivity.class);
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Binds one row per plan. Row highlighting and tap selection both go through the activity's
     * mResVipConfigBean.
     */
    public class VipAdapter extends BaseQuickAdapter<Res_vipConfigBean, BaseViewHolder> {
        public VipAdapter() {
            super(R.layout.item_vip_3);
        }

        @Override
        protected void convert(BaseViewHolder holder, Res_vipConfigBean item) {
            LinearLayout vip3_ll = (LinearLayout) holder.getView(R.id.iv_ll);
            TextView iv_tv_title = (TextView) holder.getView(R.id.iv_tv_title);
            TextView iv_tv_price = (TextView) holder.getView(R.id.iv_tv_price);
            TextView iv_tv_origin = (TextView) holder.getView(R.id.iv_tv_origin);

            iv_tv_title.setText(item.getTitle());
            // The price is prefixed with "¥". The original price is converted to a string and
            // struck through.
            iv_tv_price.setText("¥" + item.getPrice());
            iv_tv_origin.setText("" + item.getOrigin());
            iv_tv_origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // The highlighted border goes to the row whose item equals the current selection. This
            // needs mResVipConfigBean to be non-null whenever rows bind.
            vip3_ll.setBackground(mResVipConfigBean.equals(item) ? getResources().getDrawable(R.drawable.shape_stoke_vip_selected_20) : getResources().getDrawable(R.drawable.shape_stoke_gray_20));

            vip3_ll.setOnClickListener(view -> {
                // For example, tapping the second plan stores it as the selection, and the full
                // rebind moves the highlight from row one to row two. The next payVip then orders
                // that plan's config_id.
                mResVipConfigBean = item;
                notifyDataSetChanged();
            });
        }
    }
}
