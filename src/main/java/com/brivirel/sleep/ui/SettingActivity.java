/*
 * Settings screen that shows or hides the account rows by login type and handles logout, account
 * cancellation, opening policy pages and revoking agreement consent. Logout and cancellation each
 * show a progress dialog, call the server, and on a response go to loginSkip(). loginSkip() hides
 * the dialog and asks the server for a "skip" session. It saves the user id, token and login
 * model, then opens LoginActivity and closes this screen when the request completes.
 */
package com.brivirel.sleep.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.custom.CustomDialogHelper;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.util.SPUtils;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.utils.UserAgreementHelper;

import tino.library.customeview.CustomTitleBar;

public class SettingActivity extends BaseActivity {

    private CustomTitleBar mAsCtbTitle;
    private LinearLayout mAsLlAboutUs;
    private LinearLayout mAsLlCancel;
    private TextView mAsTvLoginOut;
    private LinearLayout mAsLlPrivate;
    private LinearLayout mAsLlList;
    private LinearLayout mAsLlThird;
    private LinearLayout mAsLlWithdrawPrivacy;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        mAsCtbTitle = findViewById(R.id.as_ctb_title);
        mAsLlAboutUs = findViewById(R.id.as_ll_about_us);
        mAsLlCancel = findViewById(R.id.as_ll_cancel);
        mAsTvLoginOut = findViewById(R.id.as_tv_login_out);
        mAsLlPrivate = findViewById(R.id.as_ll_private);
        mAsLlList = findViewById(R.id.as_ll_list);
        mAsLlThird = findViewById(R.id.as_ll_third);
        mAsLlWithdrawPrivacy = findViewById(R.id.menu_withdraw_privacy);
    }

    @Override
    protected void initData() {
        // A "skip" login hides both cancellation and logout; any other login type shows both.
        // getLogin_type() must not be null here, since equals is called on its result.
        if (MyApplication.getContext().isLogin()) {
            mAsLlCancel.setVisibility(MyApplication.getContext().mUserModel.getLogin_type()
                    .equals("skip") ? View.GONE : View.VISIBLE);
            mAsTvLoginOut.setVisibility(!MyApplication.getContext().mUserModel.getLogin_type()
                    .equals("skip") ? View.VISIBLE : View.GONE);
        } else {
            mAsLlCancel.setVisibility(View.GONE);
            mAsTvLoginOut.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        mAsCtbTitle.setLeftIconOnClickListener(view -> {
            finish();
        });

        mAsTvLoginOut.setOnClickListener(v -> {
            // The progress dialog shown here is hidden in loginSkip(), which is reached only from
            // onNext.
            CustomDialogHelper.showDialog(mContext, "正在退出", true);
            RetrofitMethod.loginOut(new BaseObserver<BaseEntity<Object>>() {
                @Override
                public void onNext(BaseEntity<Object> data) {
                    loginSkip();
                }
            });
        });

        mAsLlCancel.setOnClickListener(v -> {
            doCancel();
        });

        mAsLlPrivate.setOnClickListener(v -> {
            Fhad_WebPageActivity.openActivity(mContext, "http://www.privacy-pages.example/efdf3fab-6dcb-449f-bd96-2a2f61b41ba1.html", "隐私政策");
        });

        mAsLlList.setOnClickListener(v -> {
            Fhad_WebPageActivity.openActivity(mContext, "http://www.privacy-pages.example/b297130c-d7fb-4b20-93ff-9848088a30d7.html", "隐私-收集清单");
        });

        mAsLlThird.setOnClickListener(v -> {
            Fhad_WebPageActivity.openActivity(mContext, "http://www.privacy-pages.example/3b6f0a3d-8080-4501-b203-6aad90ff27e0.html", "隐私-三方共享");
        });

        mAsLlAboutUs.setOnClickListener(v -> {
            readyGo(AboutUsActivity.class);
        });

        mAsLlWithdrawPrivacy.setOnClickListener(v -> {
            UserAgreementHelper.revokeUserAgreementAuthorize(this);
        });
    }

    private void doCancel() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setMessage("是否确认注销？（注销账户后所有数据都将删除）");
        // Only the "yes" button starts cancellation; the "no" button has a null listener, so it
        // just dismisses the dialog.
        mBuilder.setPositiveButton("是", (dialog, which) -> {
            CustomDialogHelper.showDialog(mContext, "正在注销", true);
            RetrofitMethod.cancle(new BaseObserver<BaseEntity<Object>>() {
                @Override
                public void onNext(BaseEntity<Object> data) {
                    loginSkip();
                }
            });
        });
        mBuilder.setNegativeButton("否", null);
        // Back presses and outside touches cannot close the dialog, so the user must choose a
        // button.
        mBuilder.setCancelable(false);
        mBuilder.show();
    }

    public void loginSkip() {
        // The dialog is hidden before the skip request is sent, so no progress indicator shows
        // during it.
        CustomDialogHelper.hideDialog();
        RetrofitMethod.loginSkip(new BaseObserver<BaseEntity<UserModel>>() {
            @Override
            public void onNext(BaseEntity<UserModel> data) {
                if (data.isSuccess()) {
                    UserModel userModel = data.getData();
                    // Marking the new model as "skip" makes initData() hide the cancel and logout
                    // rows for this session type.
                    userModel.setLogin_type("skip");
                    userModel.setStatus("1");
                    // The id and token go to preferences in addition to the model passed to
                    // saveLogin().
                    SPUtils.put(SettingActivity.this, "user_id", userModel.getUser_id());
                    SPUtils.put(SettingActivity.this, "user_token", userModel.getToken());
                    MyApplication.getContext().saveLogin(userModel);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                finish();
            }
        }, this);
    }

}
