/*
 * Collects a feedback message and a contact detail and sends them to the server. The confirm
 * button checks both fields in turn, shows a progress dialog, posts the text through
 * RetrofitMethod.suggestion and, when the reply reports success, shows a success dialog; the title
 * bar's left icon closes the page.
 */
package com.brivirel.sleep.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.custom.CustomDialogHelper;
import com.brivirel.sleep.custom.DialogManager;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.util.ToastUtil;

import tino.library.customeview.CustomTitleBar;

public class FeedBackActivity extends BaseActivity {
    private CustomTitleBar mAsCtbTitle;
    private LinearLayout mLlContentAdvice;
    private EditText mEtInputContent;
    private TextView mTvEmsBalance;
    private RecyclerView mRecyclerView;
    private EditText mEtInputContact;
    private TextView mBtConfirm;
    private LinearLayout mAfLlSuccess;
    private LinearLayout mAfLlFeedback;

    /**
     * Opens this page from the given activity with no extras.
     */
    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        mAsCtbTitle = findViewById(R.id.as_ctb_title);
        mLlContentAdvice = findViewById(R.id.ll_content_advice);
        mEtInputContent = findViewById(R.id.et_input_content);
        mTvEmsBalance = findViewById(R.id.tv_ems_balance);
        mRecyclerView = findViewById(R.id.recycler_view);
        mEtInputContact = findViewById(R.id.et_input_contact);
        mBtConfirm = findViewById(R.id.bt_confirm);
        mAfLlSuccess = findViewById(R.id.af_ll_success);
        mAfLlFeedback = findViewById(R.id.af_ll_feedback);


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        mAsCtbTitle.setLeftIconOnClickListener(v -> {
            finish();
        });
        mBtConfirm.setOnClickListener(v -> {
            // Content is checked before contact, so an entirely blank form reports only the
            // content message.
            String advice = mEtInputContent.getText().toString();
            if (TextUtils.isEmpty(advice)) {
                ToastUtil.showToastShort("意见内容不能为空");
                return;
            }
            String contact = mEtInputContact.getText().toString();
            if (TextUtils.isEmpty(contact)) {
                ToastUtil.showToastShort("请先输入联系方式。。。");
                return;
            }
            // Shown before the request and hidden as soon as a reply arrives in onNext.
            CustomDialogHelper.showDialog(mContext, "正在提交", true);
            RetrofitMethod.suggestion(advice, contact, null, new BaseObserver<BaseEntity<Object>>() {
                @Override
                public void onNext(BaseEntity<Object> objectBaseEntity) {
                    CustomDialogHelper.hideDialog();
                    // A reply that is not successful just hides the progress dialog, leaving the
                    // form as it was with no message.
                    if (objectBaseEntity.isSuccess()) {
                        DialogManager.showAdviceSuccessDialog(mContext, null);
                    }
                }
            });


        });
    }
}
