/*
 * A returning guest, set up before each test by TestUtil.launchAsReturningGuest, is walked through
 * the Mine tab in MainActivity, the standalone MineActivity, SettingActivity, AboutUsActivity,
 * ContactActivity and FeedBackActivity. Tests click views and read the next started intent through
 * click() and opened(), or read toasts and dialogs from Robolectric shadows. Login state changes
 * go through MyApplication.saveLogin, and the Mine tab follows them only while it is alive.
 * tearDown clears the static free-time advert model that the service-row test fills.
 */
package com.brivirel.sleep.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.util.PackageUtil;
import com.brivirel.sleep.util.SPUtils;
import com.google.gson.Gson;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab's header and rows, settings for a guest, about, contact and the feedback checks.
 */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestUtil.launchAsReturningGuest();
    }

    @After
    public void tearDown() {
        // The field is static, so without this reset the model filled by
        // mineScreenServiceRowCarriesTheUser would carry into later tests.
        AdvertConfig.freeTimeModel = null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the intent the click started, or null if it started none. Reading consumes the
        // intent, so each call sees only what came after the previous read.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(Activity activity, int id) {
        // Meant for clicks that start an activity; a click that starts none gives a null intent
        // here.
        return click(activity, id).getComponent().getClassName();
    }

    @Test
    public void mineTabFollowsTheUserAndOpensEachRow() {
        ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = tabs.get();
        // the startup calls store the share config and the service QQ
        TestUtil.waitFor(() -> !"".equals(SPUtils.get(main, "ShareModel.url", ""))
                && !"".equals(SPUtils.get(main, "qq_serve", "")));
        main.findViewById(R.id.am_ll_h5).performClick();
        // am_ll_h5 is the fourth tab; its fragment's views may exist only once the page is built,
        // hence the wait on the name view.
        TestUtil.waitFor(() -> main.findViewById(R.id.fm_tv_user_name) != null);
        // Drops activities started during startup, so each later opened() call reads only what its
        // own row starts.
        shadowOf(main).clearNextStartedActivities();
        assertEquals("游客登录", text(main, R.id.fm_tv_user_name));
        assertEquals("立即开通", text(main, R.id.fm_tv_is_vip));

        assertEquals(LoginActivity.class.getName(), opened(main, R.id.fm_ll_user_top));
        assertEquals(FeedBackActivity.class.getName(), opened(main, R.id.fm_ll_feedback));
        assertEquals(SettingActivity.class.getName(), opened(main, R.id.fm_ll_set));
        assertEquals(VipActivity.class.getName(), opened(main, R.id.fm_tv_is_vip));
        Intent service = click(main, R.id.fm_ll_service);
        assertEquals(Fhad_WebPageActivity.class.getName(), service.getComponent().getClassName());
        // The service URL carries the guest nickname percent-encoded, which Uri.encode reproduces
        // for the match.
        assertTrue(service.getStringExtra("url").contains("nickname=" + Uri.encode("游客")));
        // The update row asks the test server. With the server version equal to the app's, the
        // reply is the already-latest toast.
        main.findViewById(R.id.fm_ll_update).performClick();
        TestUtil.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.fm_ll_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share row opens a dialog containing the ll_share_wx row.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_wx) != null);

        // a logged-in user (saveLogin posts update_user_info) replaces the guest header
        UserModel member = new Gson().fromJson("{\"login_type\":\"mobile\",\"nickname\":\"小萤\",\"status\":\"1\"}",
                UserModel.class);
        MyApplication.getContext().saveLogin(member);
        // The header updates synchronously from the post, and for a logged-in user a header click
        // starts nothing.
        assertEquals("小萤", text(main, R.id.fm_tv_user_name));
        main.findViewById(R.id.fm_ll_user_top).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // logged out (no user model) the header drops the account's name
        MyApplication.getContext().saveLogin(null);
        // With a null model, the header switches to the tap-to-log-in text instead of the account
        // name.
        assertEquals("点击登录", text(main, R.id.fm_tv_user_name));
        tabs.destroy();
        // a closed tab no longer follows the user
        MyApplication.getContext().saveLogin(member);
    }

    @Test
    public void mineScreenServiceRowCarriesTheUser() {
        ActivityController<MineActivity> profile = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = profile.get();
        // Fills AdvertConfig.freeTimeModel. The service row builds its URL from that model's
        // custom URL, then ?user_id= and the user id, then further parameters after &.
        com.thl.thl_advertlibrary.network.Fhad_HttpMethodUtils.setAdvertFreeTime(mine);
        Intent service = click(mine, R.id.fm_ll_service);
        assertEquals("在线客服", service.getStringExtra("title"));
        assertTrue(service.getStringExtra("url").startsWith(AdvertConfig.freeTimeModel.getCustom_url()
                + "?user_id=" + MyApplication.getContext().mUserModel.getUser_id() + "&"));
        // with no user model (logged out) the row opens as a guest
        MyApplication.getContext().mUserModel = null;
        // With no user model the user_id parameter is empty, so the URL holds ?user_id=& directly.
        assertTrue(click(mine, R.id.fm_ll_service).getStringExtra("url").contains("?user_id=&"));
        profile.destroy();
    }

    @Test
    public void guestSettingsPrivacyPagesAboutAndWithdrawConsent() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // For a guest, the account-cancel and logout rows are hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.as_ll_cancel).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.as_tv_login_out).getVisibility());
        int[] rows = {R.id.as_ll_private, R.id.as_ll_list, R.id.as_ll_third};
        String[] titles = {"隐私政策", "隐私-收集清单", "隐私-三方共享"};
        // Rows and expected page titles are paired by index.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(titles[i], click(setting, rows[i]).getStringExtra("title"));
        }
        assertEquals(AboutUsActivity.class.getName(), opened(setting, R.id.as_ll_about_us));
        // Built on its own because opened() only reads the intent. The label is the prefix plus
        // PackageUtil's version name, which is 1.0.0 under test.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本号:" + PackageUtil.getInstance().getVersionName(), text(about, R.id.abu_tv_version));
        assertEquals("1.0.0", PackageUtil.getInstance().getVersionName());

        // The token is read before withdrawing, to check afterwards that it survives.
        String token = (String) SPUtils.get(setting, "user_token", "");
        setting.findViewById(R.id.menu_withdraw_privacy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button: the agreement flag is removed, the
        // token stays and the screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SPUtils.contains(setting, "user_agreement"));
        assertEquals(token, SPUtils.get(setting, "user_token", ""));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void contactHandsOffToQq() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Three cases in order: with no QQ number stored, a toast; with a number but no QQ
        // package, another toast; once the package is installed, a chat intent started through the
        // application context, with uin set to the stored number.
        contact.findViewById(R.id.ac_tv_contact).performClick();
        assertEquals("暂无客服QQ", ShadowToast.getTextOfLatestToast());
        SPUtils.put(contact, "qq_serve", "800012345");
        contact.findViewById(R.id.ac_tv_contact).performClick();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(contact.getPackageManager()).installPackage(qq);
        contact.findViewById(R.id.ac_tv_contact).performClick();
        Intent chat = shadowOf(MyApplication.getContext()).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", chat.getDataString());
    }

    @Test
    public void feedbackRefusesEmptyFields() {
        // Snapshot of the last feedback the server received. Finding it unchanged at the end shows
        // neither click sent a request.
        Map<String, Object> before = AppTestRunner.server().lastFeedback();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.bt_confirm).performClick();
        assertEquals("意见内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.et_input_content)).setText("希望多一些雨声");
        // Content is now filled but the contact field is empty, so the contact-required toast
        // replaces the empty-content one.
        feedback.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请先输入联系方式。。。", ShadowToast.getTextOfLatestToast());
        // Idling lets any posted request go out before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, AppTestRunner.server().lastFeedback());
    }
}
