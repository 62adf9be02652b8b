/*
 * Shows the launch screen, asks for consent to the user agreement and privacy policy on first
 * launch, then hands off to MainActivity. The consent choice is kept in SPUtils under
 * "user_agreement": showAgreement reads it, and confirm writes it after starting the analytics
 * SDK. Both skip and confirm then call checkToken. checkToken refreshes the stored account through
 * RetrofitMethod.baseInfo and falls back to loginSkip, which creates a guest session and saves its
 * id and token for later launches.
 */
package com.brivirel.sleep.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.SPUtils;
import com.thl.thl_advertlibrary.ComplexClickText;
import com.thl.thl_advertlibrary.activity.Fhad_BaseSplashActivity;
import com.tino.tino_statusbar.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class SplashActivity extends Fhad_BaseSplashActivity {

    private Activity mContext;
    /**
     * Shared by both agreement link spans, so a tap on either link sets the isOpenWeb flag.
     */
    private ComplexClickText.OnOpenWeb onOpenWeb = new ComplexClickText.OnOpenWeb() {
        @Override
        public void onClick() {
            isOpenWeb=true;
        }
    };

    @Override
    public boolean isVip() {
        return MyUtils.isVip();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_splash);

        mContext = this;

        rl_content = findViewById(R.id.rl_content);
        bt_confirm = findViewById(R.id.bt_confirm);

        StatusBarUtils.setPaddingStatusBar(mContext)
                .setStatusBarColor(Color.BLACK)
                .setTextBlack(false);
    }


    @Override
    public boolean showAgreement() {
        // Returns true until confirm has stored true under "user_agreement", so the agreement
        // layout keeps appearing on every launch until the user accepts.
        return !(Boolean) SPUtils.get(this, "user_agreement", false);
    }

    @Override
    public void skip() {
        // Skip path: the splash is closed and MainActivity started, then the session check runs
        // asynchronously through this activity's observer.
        finish();
        startActivity(new Intent(this, MainActivity.class));
        checkToken();
    }

    @Override
    public void confirm() {
        // Analytics is initialised only here, after the user has accepted. The flag is persisted
        // next, so showAgreement returns false on later launches.
        super.confirm();
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        SPUtils.put(this, "user_agreement", true);
        checkToken();
    }

    @Override
    public void initSpannableString(TextView tv_content, String str) {
        // Html.fromHtml renders the markup first, so the indexOf offsets below are measured in the
        // visible text and not in the raw HTML string.
        SpannableString spannableString = new SpannableString(Html.fromHtml(str));
        // Each span covers exactly the link text. For example, if the rendered text is "请阅读用户协议",
        // indexOf gives 3 and the end is 3+4=7. The str passed in must contain both link texts,
        // because indexOf returns -1 otherwise and setSpan rejects a negative range.
        spannableString.setSpan(new ComplexClickText(this, "http://www.docs-site.example/4cecd397-9a3e-4e83-a6ed-8a4e2895f131.html", "用户协议", onOpenWeb), spannableString.toString().indexOf("用户协议"), spannableString.toString().indexOf("用户协议")+"用户协议".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ComplexClickText(this, "http://www.docs-site.example/efdf3fab-6dcb-449f-bd96-2a2f61b41ba1.html", "隐私政策", onOpenWeb), spannableString.toString().indexOf("隐私政策"), spannableString.toString().indexOf("隐私政策")+"隐私政策".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_content.setText(spannableString);
        // LinkMovementMethod passes touches on the text to the click spans set above; without it
        // those spans would not respond to taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public int initAgreement() {
        return R.layout.fhad_dialog_agreement_4;
    }


    /**
     * Refreshes the saved session at startup. If the server rejects the stored credentials, a
     * guest session is created instead, so a user model is normally available once the request
     * completes.
     */
    private void checkToken() {
        // Stores a launch counter of 1 on every call, not an increment.
        SPUtils.put(this, "launch_num_myapp", 1);

        RetrofitMethod.baseInfo(new BaseObserver<BaseEntity<UserModel>>() {

            @Override
            public void onNext(BaseEntity<UserModel> entity) {
                if (entity.isSuccess()) {
                    UserModel mUserModel = entity.getData();
                    // The profile response is overlaid with the locally stored id and token. Each
                    // falls back to "0" when nothing has been saved yet.
                    mUserModel.setUser_id((String) SPUtils.get(SplashActivity.this, "user_id", "0"));
                    mUserModel.setToken((String) SPUtils.get(SplashActivity.this, "user_token", "0"));

                    MyApplication.getContext().saveLogin(entity.getData());
                } else {
                    // Fallback when baseInfo fails: request a guest login. A failed guest response
                    // is ignored silently.
                    RetrofitMethod.loginSkip(new BaseObserver<BaseEntity<UserModel>>() {

                        @Override
                        public void onNext(BaseEntity<UserModel> entity) {
                            if (entity.isSuccess()) {
                                UserModel mUserModel = entity.getData();
                                // Marked "skip" so VipActivity can tell a guest session from a
                                // real login and ask the user to sign in before paying.
                                mUserModel.setLogin_type("skip");

                                // Persisted so the next baseInfo call can restore this guest
                                // identity.
                                SPUtils.put(SplashActivity.this, "user_id", mUserModel.getUser_id());
                                SPUtils.put(SplashActivity.this, "user_token", mUserModel.getToken());

                                MyApplication.getContext().saveLogin(mUserModel);
                            }
                        }
                    }, SplashActivity.this);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below so the analytics SDK can measure how long this screen is
        // shown.
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
