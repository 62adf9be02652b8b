/*
 * Inflates fragment_common_sleep_source and adds no behaviour, leaving the view, event and data
 * hooks empty.
 */
package com.brivirel.sleep.ui.fragment;

import android.view.View;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;

public class CommonSleepSourceFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_sleep_source;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }
}
