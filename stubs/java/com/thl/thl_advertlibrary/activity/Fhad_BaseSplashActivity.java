/*
 * Stand-in for the splash screen of the outside ad library com.thl.thl_advertlibrary.
 * No splash advert is loaded: the screen asks for the agreement when the subclass wants it,
 * then hands over to skip().
 */
package com.thl.thl_advertlibrary.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thl.thl_advertlibrary.R;

/**
 * 开屏页基类：子类在 initView 中绑定界面，需要时先弹出用户协议，同意后 confirm() 再 skip()。
 */
public abstract class Fhad_BaseSplashActivity extends Activity {

    /**
     * 开屏广告的容器，由子类在 initView 中绑定
     */
    protected RelativeLayout rl_content;

    /**
     * 跳过按钮，由子类在 initView 中绑定
     */
    protected Button bt_confirm;

    /**
     * 用户从协议弹窗打开过协议网页时为 true
     */
    protected boolean isOpenWeb;

    private Dialog mAgreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        if (showAgreement()) {
            showAgreementDialog();
        } else {
            skip();
        }
    }

    /**
     * 协议弹窗：布局来自 initAgreement()，不同意则关闭开屏页
     */
    private void showAgreementDialog() {
        mAgreementDialog = new Dialog(this);
        mAgreementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAgreementDialog.setContentView(initAgreement());
        mAgreementDialog.setCancelable(false);
        ((TextView) mAgreementDialog.findViewById(R.id.tv_title)).setText("用户协议和隐私政策");
        initSpannableString((TextView) mAgreementDialog.findViewById(R.id.tv_content), getAgreementText());
        mAgreementDialog.findViewById(R.id.bt_agree).setOnClickListener(v -> {
            mAgreementDialog.dismiss();
            confirm();
            skip();
        });
        mAgreementDialog.findViewById(R.id.bt_disagree).setOnClickListener(v -> {
            mAgreementDialog.dismiss();
            finish();
        });
        mAgreementDialog.show();
    }

    /**
     * 协议正文（HTML），其中的“用户协议”“隐私政策”由子类做成链接
     */
    private String getAgreementText() {
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        return "欢迎使用" + appName + "！<br/>我们依据相关法律制定了《用户协议》和《隐私政策》，"
                + "请您在点击同意之前仔细阅读并充分理解相关条款。<br/>"
                + "点击“同意”即表示您已阅读并同意上述协议；点击“不同意”将退出应用。";
    }

    /**
     * 用户同意协议。真实的库在这里初始化广告 SDK，替身没有要初始化的东西。
     */
    public void confirm() {
    }

    /**
     * 会员不展示开屏广告；替身不加载开屏广告
     */
    public abstract boolean isVip();

    public abstract void initView();

    /**
     * @return 是否需要弹出用户协议
     */
    public abstract boolean showAgreement();

    /**
     * 离开开屏页
     */
    public abstract void skip();

    /**
     * 把协议正文填入 textView 并加上链接
     */
    public abstract void initSpannableString(TextView textView, String text);

    /**
     * @return 协议弹窗的布局
     */
    public abstract int initAgreement();
}
