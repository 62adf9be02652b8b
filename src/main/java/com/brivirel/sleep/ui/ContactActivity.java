/*
 * Shows a contact page: the title bar's left icon closes it and tapping the contact text calls
 * DeviceUtil.goToQQ.
 */
package com.brivirel.sleep.ui;

import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.util.DeviceUtil;

import tino.library.customeview.CustomTitleBar;

public class ContactActivity extends BaseActivity {

    private CustomTitleBar mAcCtbTitle;
    private TextView mAcTvContact;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    protected void initView() {
        mAcCtbTitle = findViewById(R.id.ac_ctb_title);
        mAcTvContact = findViewById(R.id.ac_tv_contact);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        mAcCtbTitle.setLeftIconOnClickListener(v -> finish());
        mAcTvContact.setOnClickListener(v->{
            DeviceUtil.goToQQ();
        });
    }
}
