/*
 * Runs one account journey across the profile, login, VIP, feedback and settings screens against
 * the stub server that AppTestRunner starts, checking the user model, the stored preferences and
 * the server's records after each step. A tap only records the activity it asks for, so the test
 * reads that class name with next() and then builds the activity itself. The profile screen is
 * created once and left open until the end, so its labels show whether login, payment and logout
 * reach a screen that already exists. AdvertConfig.freeTimeModel is static, so the test sets it to
 * null at the end to keep it from outliving this test.
 */
package com.brivirel.sleep.ui;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.util.SPUtils;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.network.Fhad_HttpMethodUtils;
import com.thl.utils.NumberUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs end to end: a guest logs in by phone, sees the profile change, is refused
 * payment, sends feedback and logs out back to a guest.
 */
@RunWith(AppTestRunner.class)
public class AccountJourneyTest {

    /**
     * The user model is looked up on every call rather than held, so each assert sees whatever
     * login or logout has left on the application.
     */
    private static UserModel user() {
        return MyApplication.getContext().mUserModel;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Takes the next recorded start intent off the activity's queue and returns its target class;
     * if nothing was started, getNextStartedActivity gives null and this throws
     * NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guestLogsInIsRefusedPaymentSendsFeedbackAndLogsOut() {
        TestUtil.launchAsReturningGuest();
        // The guest token is kept for later: a phone login must keep it and a logout must replace
        // it.
        String guestToken = user().getToken();
        // the free-time config MainActivity loads at startup
        Fhad_HttpMethodUtils.setAdvertFreeTime(MyApplication.getContext());

        ActivityController<MineActivity> profile = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = profile.get();
        assertEquals("游客登录", text(mine, R.id.fm_tv_user_name));
        mine.findViewById(R.id.fm_ll_user_top).performClick();
        // The top row of a guest's profile only asks for the login screen, which the next line
        // builds.
        assertEquals(LoginActivity.class.getName(), next(mine));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox_agree)).setChecked(true);
        type(login, R.id.am_et_phone, "13900000000");
        type(login, R.id.am_et_sms, "1234");
        login.findViewById(R.id.am_tv_login).performClick();
        // The login reply does not arrive within the tap's call, so the test waits for the screen
        // to finish before it reads the user.
        TestUtil.waitFor(login::isFinishing);
        assertEquals("mobile", user().getLogin_type());
        assertEquals(guestToken, user().getToken());
        // Besides the in-memory model, the JSON saved under USER_INFO must record the phone login.
        assertTrue(((String) SPUtils.get(login, SPUtils.USER_INFO, "")).contains("\"login_type\":\"mobile\""));
        // the open profile follows the login through update_user_info
        assertEquals("139****0000", text(mine, R.id.fm_tv_user_name));
        assertEquals("加入VIP 解锁全部权益", text(mine, R.id.fm_tv_vip_time));

        mine.findViewById(R.id.fm_tv_is_vip).performClick();
        assertEquals(VipActivity.class.getName(), next(mine));
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // An adapter on rv_vip is the sign that the VIP offers have come back from the server.
        TestUtil.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) vip.findViewById(R.id.rv_vip)).getAdapter() != null);
        ((CheckBox) vip.findViewById(R.id.checkbox_agree)).setChecked(true);
        vip.findViewById(R.id.av_ll_ali).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the fast-click guard keeps its last tap across tests: set it to this test's clock
        NumberUtil.isFastDoubleClick();
        vip.findViewById(R.id.av_tv_pay).performClick();
        // The stub server refuses the payment, and the app shows that refusal as this toast.
        TestUtil.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server keeps the last order it received, so the test can check which channel
        // the Alipay row selected.
        Map<String, Object> order = AppTestRunner.server().lastOrder();
        assertEquals("ali", order.get("pay_company"));
        // After the refused payment, neither the user's status nor the open profile's VIP button
        // has changed.
        assertEquals("1", user().getStatus());
        assertEquals("立即开通", text(mine, R.id.fm_tv_is_vip));

        mine.findViewById(R.id.fm_ll_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), next(mine));
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(feedback, R.id.et_input_content, "白噪音能否加上定时");
        type(feedback, R.id.et_input_contact, "13900000000");
        feedback.findViewById(R.id.bt_confirm).performClick();
        // The test waits for a dialog that has a close button, because that dialog only opens once
        // the feedback reply has come back.
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_close) != null);
        assertEquals("白噪音能否加上定时", AppTestRunner.server().lastFeedback().get("text"));

        mine.findViewById(R.id.fm_ll_set).performClick();
        assertEquals(SettingActivity.class.getName(), next(mine));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logging out turns the user back into a guest with a new token, saves that token under
        // user_token and opens the login screen.
        setting.findViewById(R.id.as_tv_login_out).performClick();
        TestUtil.waitFor(setting::isFinishing);
        assertEquals("skip", user().getLogin_type());
        assertNotEquals(guestToken, user().getToken());
        assertEquals(user().getToken(), SPUtils.get(setting, "user_token", ""));
        assertEquals(LoginActivity.class.getName(), next(setting));
        assertEquals("游客登录", text(mine, R.id.fm_tv_user_name));
        profile.destroy();
        // The free-time config loaded at the start is static, so it is set to null here to keep it
        // from reaching later tests.
        AdvertConfig.freeTimeModel = null;
    }
}
