/*
 * Drives sharing from the profile page through the bottom sheet and the centre dialog to the QQ,
 * WeChat and Moments targets. The server's share config is saved first. No client app is
 * installed, so each path ends in a "not installed" toast. Reaching the WeChat toast shows the
 * loading dialog and the icon fetch were both passed. Without a saved config, pressing share only
 * shows a toast and opens no dialog.
 */
package com.brivirel.sleep.util;

import android.app.Dialog;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.bean.ShareModel;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.ui.MineActivity;
import com.google.gson.Gson;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.thl.wechatutils.BaseWechatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ShareSdkUtilTest {

    /** Saves the server's share config as MainActivity does at startup. */
    private void saveShareConfig() {
        // A one-element array lets the anonymous observer set the flag that the wait reads.
        boolean[] saved = {false};
        RetrofitMethod.shareConfig(new BaseObserver<BaseEntity<ShareModel>>() {
            @Override
            public void onNext(BaseEntity<ShareModel> entity) {
                entity.getData().saveObject();
                saved[0] = true;
            }
        });
        // Blocks until onNext has stored the config, so the share entries that follow find it.
        TestUtil.waitFor(() -> saved[0]);
    }

    /** The loading dialog stays until the icon comes from the server; then WeChat's SDK finds no client. */
    private static void assertWechatReached() {
        // Clears earlier toasts so the check below sees only the one from this share.
        ShadowToast.reset();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在分享", ((TextView) loading.findViewById(R.id.tv_load_dialog)).getText().toString());
        TestUtil.waitFor(() -> !loading.isShowing());
        // Runs main-looper work posted after the dialog closed, which is where the toast is shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BaseWechatFragment.ERROR_NO_APP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sheetAndCentreDialogReachQqWechatAndMoments() {
        saveShareConfig();
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        activity.findViewById(R.id.fm_ll_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.ll_share_qq).performClick();
        // Choosing QQ closes the sheet before the missing client is reported.
        assertFalse(sheet.isShowing());
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fm_ll_share).performClick();
        // A second press opens a new sheet, and the latest dialog is that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_wx).performClick();
        assertWechatReached();

        ShareModel model = new ShareModel();
        // The url and icon read below come from this model, filled by getObject after the config
        // was saved at the start.
        model.getObject();
        ShareSdkUtil.getInstance().shareFromCenter(activity, model);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_fri).performClick();
        assertWechatReached();

        // an icon that cannot be fetched still shares, with the launcher icon
        ShareModel noIcon = new Gson().fromJson("{\"url\":\"" + model.getUrl() + "\",\"icon\":\""
                + model.getIcon() + "-missing\"}", ShareModel.class);
        ShareSdkUtil.getInstance().shareTOweixin(activity, 0, noIcon);
        assertWechatReached();
    }

    @Test
    public void withoutConfigNothingToShare() {
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        activity.findViewById(R.id.fm_ll_share).performClick();
        assertEquals("暂无分享内容", ShadowToast.getTextOfLatestToast());
        // Not even the loading dialog is created.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
