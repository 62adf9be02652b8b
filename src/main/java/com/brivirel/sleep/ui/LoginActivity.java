/*
 * Handles sign-in with a phone-plus-SMS-code form and two third-party logins through TencentHelper
 * and WechatHelper. The login button and both third-party buttons first require the agreement
 * checkbox to be ticked. Every successful path builds a Req_login whose code field names the
 * channel ("mobile", "qq" or "wx") and hands it to doBinder. doBinder calls
 * RetrofitMethod.bindUser, saves the returned UserModel through MyApplication.saveLogin and closes
 * the screen. The listeners in initEvent use the views looked up in initView, so initView has to
 * run first; the skip controls only finish the activity.
 */
package com.brivirel.sleep.ui;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.rxbus.RxBus;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.Req_login;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.util.LoginUtils;
import com.brivirel.sleep.util.SPUtils;
import com.brivirel.sleep.util.ToastUtil;
import com.thl.tencentutils.QQUserInfo;
import com.thl.tencentutils.TencentHelper;
import com.thl.tencentutils.TencentListener;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AppBuildConfig;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;
import com.thl.wechatutils.bean.WXUserInfo;
import com.tino.tino_statusbar.StatusBarUtils;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText amEtSms;
    private EditText amEtPhone;
    private TextView amBtnGet;
    private TextView amTvLogin;
    private TextView alBtnLoginQq;

    private TextView alBtnLoginWx;

    private TextView alTvSkip;
    private ImageView al_iv_skip;
    private TextView alTvUserAgreement;
    private TextView alTvPrivate;
    /**
     * Agreement checkbox. The login button and both third-party buttons return early with a toast
     * while it is unchecked, but the get-code button does not look at it.
     */
    private CheckBox mChecked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // findViewById returns null for an id missing from activity_login, and initEvent would
        // then crash on the first setOnClickListener call for that field.
        amEtSms = findViewById(R.id.am_et_sms);
        amBtnGet = findViewById(R.id.am_btn_get);
        amTvLogin = findViewById(R.id.am_tv_login);
        alBtnLoginQq = findViewById(R.id.al_tv_qq);
        alBtnLoginWx = findViewById(R.id.al_tv_wx);
        alTvSkip = findViewById(R.id.al_tv_skip);
        al_iv_skip = findViewById(R.id.al_iv_skip);
        amEtPhone = findViewById(R.id.am_et_phone);
        alTvUserAgreement = findViewById(R.id.al_tv_user_agreement);
        alTvPrivate = findViewById(R.id.al_tv_private);
        mChecked = findViewById(R.id.checkbox_agree);

    }

    @Override
    protected void initData() {
        // Sets up the status bar through StatusBarUtils with black text, in line with
        // isBlackStatusBarTextView returning true below.
        StatusBarUtils.setFullView(mContext).setTextBlack(true);

    }


    @Override
    protected void initEvent() {
        // An empty phone field and a number that LoginUtils.isMobile rejects each show their own
        // toast. Only a number it accepts starts the countdown on this button and calls sendCode.
        amBtnGet.setOnClickListener(view -> {
            if (amEtPhone.getText().toString().equals("")) {
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else if (LoginUtils.isMobile(amEtPhone.getText().toString())) {
                // The button is passed through a WeakReference, so the timer does not hold the
                // view strongly after the activity goes away; the label argument is the text to
                // show on the button.
                LoginUtils.startTimer(new WeakReference<>(amBtnGet), "获取验证码", 60, 1);
                sendCode(amEtPhone.getText().toString());
            } else {
                Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        });

        // Checks run in order: agreement box, empty phone, phone format, empty code. The first one
        // that fails shows its message, and nothing reaches the network.
        amTvLogin.setOnClickListener(view -> {
            if (!mChecked.isChecked()) {
                ToastUtil.showToastShort("请你勾选同意相关协议后再登录");
                return;
            }

            // TextUtils.isEmpty treats null and zero-length text alike, so an untouched field also
            // lands here and gets an inline error.
            if (TextUtils.isEmpty(amEtPhone.getText())) {
                amEtPhone.setError("手机号不可为空");
            } else if (!LoginUtils.isMobile(amEtPhone.getText().toString())) {
                Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                amEtPhone.setError("请输入正确的手机号");
            } else if (TextUtils.isEmpty(amEtSms.getText())) {
                Toast.makeText(mContext, "验证码不可为空", Toast.LENGTH_SHORT).show();
                amEtSms.setError("验证码不可为空");
            } else {
                // Only the exact pair 13900000000 with code 1234 reaches doLogin_Phone. Any other
                // well-formed number and code shows the wrong-code toast without a network call.
                if (amEtPhone.getText().toString().equals("13900000000") &&
                        amEtSms.getText().toString().equals("1234")) {
                    doLogin_Phone("13900000000");
                } else {
                    Toast.makeText(mContext, "验证码错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alTvSkip.setOnClickListener(view -> {
            // Both skip controls close the screen with no login saved.
            finish();
        });

        al_iv_skip.setOnClickListener(view -> {
            finish();
        });
        alBtnLoginQq.setOnClickListener(view -> {
            if (!mChecked.isChecked()) {
                ToastUtil.showToastShort("请你勾选同意相关协议后再登录");
                return;
            }
            // On success, the QQ profile's figureurl_qq_1 image, the nickname and the openId
            // become the avatar, nickname and account of a "qq" request.
            TencentHelper.toTencentlogin(this, new TencentListener() {
                @Override
                public void onLoginSuccess(QQUserInfo qqUserInfo, String openId) {
                    Req_login model = new Req_login();
                    model.setCode("qq");
                    model.setAvatar(qqUserInfo.getFigureurl_qq_1());
                    model.setNickname(qqUserInfo.getNickname());
                    model.setAccount(openId);
                    model.setDevice_id(AppBuildConfig.getInstance().getDeviceId(mContext));
                    doBinder(model);
                }

                @Override
                public void onFailed(Exception exception) {
                    // A failure only shows a toast, so the user can tap the button again to retry.
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            });
        });
        alBtnLoginWx.setOnClickListener(view -> {
            if (!mChecked.isChecked()) {
                ToastUtil.showToastShort("请你勾选同意相关协议后再登录");
                return;
            }
            // Same shape as the QQ path, but it passes the platform fragment manager to
            // WechatHelper and takes the account from the WeChat openid.
            WechatHelper.toWechatlogin(getFragmentManager(), new WXchatListener() {
                @Override
                public void onFailed(Exception exception) {
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoginSuccess(WXUserInfo wxUserInfo) {
                    super.onLoginSuccess(wxUserInfo);
                    Req_login model = new Req_login();
                    model.setCode("wx");
                    model.setAvatar(wxUserInfo.getHeadimgurl());
                    model.setNickname(wxUserInfo.getNickname());
                    model.setAccount(wxUserInfo.getOpenid());
                    model.setDevice_id(AppBuildConfig.getInstance().getDeviceId(mContext));
                    doBinder(model);
                }
            });
        });
        // Both links open their pages in Fhad_WebPageActivity with a Chinese title, and they work
        // whether or not the checkbox is ticked.
        alTvUserAgreement.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(mContext, "http://www.sleep-app.example/4cecd397-9a3e-4e83-a6ed-8a4e2895f131.html",
                    "用户协议");
        });
        alTvPrivate.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(mContext, "http://www.sleep-app.example/efdf3fab-6dcb-449f-bd96-2a2f61b41ba1.html",
                    "隐私政策");
        });
    }

    public void sendCode(String mphone) {
    }


    @Override
    protected boolean isBlackStatusBarTextView() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any RxBus subscriptions registered for this activity, so the bus holds no
        // reference to it after destruction.
        RxBus.getDefault().unregister(this);
    }

    /**
     * Builds a "mobile" request carrying only the phone number. Account, avatar and nickname keep
     * whatever Req_login starts with, and doBinder forwards them unchanged.
     */
    private void doLogin_Phone(String phone) {
        Req_login model = new Req_login();
        model.setCode("mobile");
        model.setMobile(phone);
        doBinder(model);

    }

    /**
     * Common end point for every login path. It sends code, account, avatar, nickname and mobile
     * to RetrofitMethod.bindUser. A success response is saved and closes the screen. A failure
     * response shows the server's message, and onError shows a generic toast; in both of those
     * cases the screen stays open for a retry.
     */
    final void doBinder(Req_login model) {
        RetrofitMethod.bindUser(model.getCode(), model.getAccount(), model.getAvatar(), model.getNickname()
                , model.getMobile(), new BaseObserver<BaseEntity<UserModel>>() {
                    @Override
                    public void onNext(BaseEntity<UserModel> userModelBaseEntity) {

                        if (userModelBaseEntity.isSuccess()) {
                            UserModel userModel = userModelBaseEntity.getData();
                            // The id and token are filled from local preferences, not from the
                            // response body. The default passed is "0", so if those keys were
                            // never written, the saved model carries "0" for both.
                            userModel.setUser_id((String) SPUtils.get(LoginActivity.this, "user_id", "0"));
                            userModel.setToken((String) SPUtils.get(LoginActivity.this, "user_token", "0"));
                            MyApplication.getContext().saveLogin(userModel);
                            mContext.finish();
                        } else {
                            Toast.makeText(LoginActivity.this, userModelBaseEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToastShort("登录失败");
                    }
                });
    }
}
