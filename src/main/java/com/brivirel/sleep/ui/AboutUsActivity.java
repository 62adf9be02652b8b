/*
 * Shows the app version, rows that open the user agreement and privacy policy pages, and a beian
 * row whose text and link come from AdvertConfig.freeTimeModel. initView must run before initData
 * and initEvent, because both use the views it looks up.
 */
package com.brivirel.sleep.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.util.PackageUtil;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;

import java.text.MessageFormat;

import tino.library.customeview.CustomTitleBar;

/**
 * 描述：关于我们
 */
public class AboutUsActivity extends BaseActivity {

    private CustomTitleBar mAbCtbTitle;
    private ImageView mAbIvAbout;
    private TextView mAbuTvVersion;
    private LinearLayout mAbllPrivate;
    private LinearLayout mAbllUserAgreement;
    private TextView beian;
    private LinearLayout beianline;

    /**
     * Opens this screen from the given activity with a plain explicit intent.
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, AboutUsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_about_us;
    }


    @Override
    protected void initView() {
        mAbCtbTitle = findViewById(R.id.ab_ctb_title);
        mAbIvAbout = findViewById(R.id.ab_iv_about);
        mAbuTvVersion = findViewById(R.id.abu_tv_version);
        mAbllPrivate = findViewById(R.id.ab_ll_private);
        mAbllUserAgreement = findViewById(R.id.ab_ll_user_agreement);
        beian=findViewById(R.id.beian);
        beianline=findViewById(R.id.beianline);
    }

    @Override
    protected void initData() {
        String versionName = PackageUtil.getInstance().getVersionName();
        mAbuTvVersion.setText(MessageFormat.format("版本号:{0}", versionName));
        // The beian row is shown only when freeTimeModel exists and its beian code is non-null and
        // non-empty; in every other case it is hidden.
        if(AdvertConfig.freeTimeModel!=null && AdvertConfig.freeTimeModel.getF_BeianCode() != null) {
            if (AdvertConfig.freeTimeModel.getF_BeianCode().equals("")) {
                beianline.setVisibility(View.GONE);
            } else {
                beian.setText(AdvertConfig.freeTimeModel.getF_BeianCode());
            }
        }else {
            beianline.setVisibility(View.GONE);
        }

        // The listener is attached even when the row is hidden, but a view set to GONE receives no
        // clicks, so it only fires when a beian code was present; the URL is read at click time.
        beianline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fhad_WebPageActivity.openActivity(mContext, AdvertConfig.freeTimeModel.getF_BeianUrl(), "应用备案");
            }
        });
    }

    @Override
    protected void initEvent() {
        //返回键点击事件
        mAbCtbTitle.setLeftIconOnClickListener(v -> {
            finish();
        });
        //用户协议点击事件
        mAbllUserAgreement.setOnClickListener(v -> {
            // Each row opens its page in the library's web page activity, with its own title.
            Fhad_WebPageActivity.openActivity(mContext,
                    "http://www.app-docs.example/4cecd397-9a3e-4e83-a6ed-8a4e2895f131.html", "用户协议");
        });
        //隐私政策点击事件
        mAbllPrivate.setOnClickListener(v -> {
            Fhad_WebPageActivity.openActivity(mContext,
                    "http://www.app-docs.example/efdf3fab-6dcb-449f-bd96-2a2f61b41ba1.html", "隐私政策");
        });
    }
}
