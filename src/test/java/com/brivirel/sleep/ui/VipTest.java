/*
 * Drives the VIP purchase screen under Robolectric against the stub server that AppTestRunner
 * exposes, and checks the server's last order after each tap on pay. A guest who taps pay gets a
 * login dialog, and no order is made. A phone-logged user must tick the agreement box once the
 * free-time config is loaded; each unpaid Alipay or WeChat answer then leaves a failure toast, an
 * unpaid order and status "1". A paid Alipay answer makes the user a member, posts message 7,
 * survives a relaunch and ends when the account is cancelled. All tests share the app's user model
 * and the server, so the free-time model and Alipay's next answer are reset around each test.
 */
package com.brivirel.sleep.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.util.MyUtils;
import com.thl.alipay.AlipayHelper;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.network.Fhad_HttpMethodUtils;
import com.thl.utils.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VipActivity: plans and pay channel, the login prompt for guests, the agreement box, orders on
 * the server, unpaid answers from Alipay and WeChat, and the member refresh after a payment.
 */
@RunWith(AppTestRunner.class)
public class VipTest {

    /** EventBus messages the member refresh posts */
    public static class Events {
        /**
         * Ids of every EventBusMessage received while this object is registered, in arrival order;
         * the paid test only checks that 7 is among them.
         */
        final List<Integer> mIds = new ArrayList<>();

        /**
         * EventBus finds this method through the annotation and calls it for each EventBusMessage
         * posted while the object is registered.
         */
        @Subscribe
        public void onMessage(EventBusMessage message) {
            mIds.add(message.getMessageId());
        }
    }

    @Before
    public void setUp() {
        TestUtil.launchAsReturningGuest();
        // With no free-time model the agreement box stays hidden, which the second test asserts
        // before it loads the config.
        AdvertConfig.freeTimeModel = null;
    }

    @After
    public void tearDown() {
        // Cleared again so a config loaded by one test cannot reach the next; the Alipay reset
        // undoes setNextPaid(true) from the paid test.
        AdvertConfig.freeTimeModel = null;
        AlipayHelper.setNextPaid(false);
    }

    private static UserModel user() {
        // Read on each call rather than kept, so asserts see the user model as it stands after
        // login, payment or cancellation.
        return MyApplication.getContext().mUserModel;
    }

    /**
     * Logs in by phone through LoginActivity: it ticks the agreement, fills number and code, taps
     * login and waits until the login screen finishes, which the tests take as the logged-in
     * point.
     */
    private static void loginByPhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox_agree)).setChecked(true);
        ((TextView) login.findViewById(R.id.am_et_phone)).setText("13900000000");
        ((TextView) login.findViewById(R.id.am_et_sms)).setText("1234");
        login.findViewById(R.id.am_tv_login).performClick();
        TestUtil.waitFor(login::isFinishing);
    }

    private static RecyclerView openPlans(VipActivity vip) {
        RecyclerView plans = vip.findViewById(R.id.rv_vip);
        // The plan adapter is set only after the plans arrive, so this polls for it before laying
        // out.
        TestUtil.waitFor(() -> plans.getAdapter() != null);
        // RecyclerView creates its row views only in a layout pass, so the list is laid out before
        // rows are read; the server offers three plans.
        layOut(plans);
        assertEquals(3, plans.getChildCount());
        return plans;
    }

    /**
     * taps pay a while after any earlier tap, as the fast-click guard expects of a user; the guard
     * keeps its last tap across tests, so it is first set to this test's clock
     */
    private static void pay(VipActivity vip) {
        // Advancing the main looper clock by two seconds puts any earlier tap from this test at
        // least that far back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NumberUtil.isFastDoubleClick();
        vip.findViewById(R.id.av_tv_pay).performClick();
    }

    private static void layOut(View view) {
        // Both specs are EXACTLY, so the view takes a fixed 1080 by 1920 size whatever its layout
        // params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void guestGetsTheLoginPromptAndNoOrder() {
        // A snapshot of the server's last order; if it still equals this after pay, no order was
        // made.
        Map<String, Object> before = AppTestRunner.server().lastOrder();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        openPlans(vip);
        pay(vip);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("避免数据丢失，请您立即登录！",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work queued by the dialog button run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, AppTestRunner.server().lastOrder());
    }

    @Test
    public void chosenPlanAndChannelMakeTheOrderOnceAgreedAndWechatFails() {
        loginByPhone();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Logged in, but with no free-time config loaded, the agreement box is hidden.
        assertEquals(View.GONE, vip.findViewById(R.id.checkbox_agree).getVisibility());

        // the free-time config that MainActivity loads asks for the agreement box
        Fhad_HttpMethodUtils.setAdvertFreeTime(vip);
        // A new activity is built because the box shows only in an activity created after the
        // config is loaded.
        vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        CheckBox agree = vip.findViewById(R.id.checkbox_agree);
        assertEquals(View.VISIBLE, agree.getVisibility());
        RecyclerView plans = openPlans(vip);
        assertEquals("月度会员", ((TextView) plans.getChildAt(0).findViewById(R.id.iv_tv_title)).getText().toString());
        View first = plans.getChildAt(0).findViewById(R.id.iv_ll);
        View second = plans.getChildAt(1).findViewById(R.id.iv_ll);
        // The first plan starts out selected and gets the selected border.
        assertEquals(R.drawable.shape_stoke_vip_selected_20, shadowOf(first.getBackground()).getCreatedFromResId());
        second.performClick();
        // The rows are laid out again so the rebound rows show the new selection: the second row
        // has the selected border and the first one has the gray border.
        layOut(plans);
        assertEquals(R.drawable.shape_stoke_vip_selected_20,
                shadowOf(plans.getChildAt(1).findViewById(R.id.iv_ll).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_stoke_gray_20,
                shadowOf(plans.getChildAt(0).findViewById(R.id.iv_ll).getBackground()).getCreatedFromResId());

        Map<String, Object> before = AppTestRunner.server().lastOrder();
        pay(vip);
        // Pay without the box ticked gives a toast and no order.
        assertEquals("请先阅读并同意会员服务协议", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppTestRunner.server().lastOrder());

        agree.setChecked(true);
        // Alipay's next answer is unpaid here, as tearDown left it, so the order is stored unpaid
        // and a failure toast follows.
        vip.findViewById(R.id.av_ll_ali).performClick();
        pay(vip);
        TestUtil.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> order = AppTestRunner.server().lastOrder();
        assertEquals("ali", order.get("pay_company"));
        assertEquals(false, order.get("paid"));
        // Cleared so the next wait can only pass on a fresh failure toast from WeChat, not on the
        // Alipay one still stored.
        ShadowToast.reset();
        vip.findViewById(R.id.av_ll_weixin).performClick();
        pay(vip);
        TestUtil.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        order = AppTestRunner.server().lastOrder();
        // The WeChat order still carries config_id 2 from the plan picked earlier, so switching
        // channel keeps the chosen plan.
        assertEquals(2, ((Number) order.get("config_id")).intValue());
        assertEquals("wx", order.get("pay_company"));
        // Failed payments leave the status at "1" and the screen open.
        assertEquals("1", user().getStatus());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void unknownPlanIsRefusedByTheServer() {
        List<BaseEntity<Object>> answers = new ArrayList<>();
        // Calls the order API directly with plan 99; onNext collects the answer and the wait polls
        // until it arrives.
        RetrofitMethod.vipOrder(99, "ali", new BaseObserver<BaseEntity<Object>>() {
            @Override
            public void onNext(BaseEntity<Object> entity) {
                answers.add(entity);
            }
        });
        TestUtil.waitFor(() -> !answers.isEmpty());
        assertFalse(answers.get(0).isSuccess());
        assertEquals("套餐不存在", answers.get(0).getMsg());
    }

    @Test
    public void paidAlipayRefreshesTheMemberFromTheServer() {
        loginByPhone();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Alipay answers paid and reports the order to the server, which makes this user a member
            AlipayHelper.setNextPaid(true);
            VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
            openPlans(vip);
            vip.findViewById(R.id.av_ll_ali).performClick();
            pay(vip);
            // The success toast comes first, then the screen closes itself.
            TestUtil.waitFor(() -> "恭喜您成为会员".equals(ShadowToast.getTextOfLatestToast()));
            TestUtil.waitFor(vip::isFinishing);
        } finally {
            // Unregistered in finally so a failed wait cannot leave the subscriber on the default
            // bus for later tests.
            EventBus.getDefault().unregister(events);
        }
        assertEquals(true, AppTestRunner.server().lastOrder().get("paid"));
        assertEquals("2", user().getStatus());
        // The expiry is today plus 31 days in ISO form, as LocalDate.toString writes it.
        assertEquals(LocalDate.now().plusDays(31).toString(), user().getVip_expire_date());
        assertEquals("mobile", user().getLogin_type());
        // Message 7 is among those posted during the member refresh.
        assertTrue(events.mIds.contains(7));
        // a relaunch reads the membership back from the server
        user().setStatus("1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestUtil.waitFor(MyUtils::isVip);

        ActivityController<MineActivity> profile = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = profile.get();
        // The profile shows the expiry line and a renew label for a member.
        assertEquals("会员用户有效期至" + user().getVip_expire_date(),
                ((TextView) mine.findViewById(R.id.fm_tv_vip_time)).getText().toString());
        assertEquals("立即续费", ((TextView) mine.findViewById(R.id.fm_tv_is_vip)).getText().toString());

        // cancelling the account (behind its confirm dialog) deletes the member on the server
        String memberId = user().getUser_id();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.as_ll_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(setting::isFinishing);
        // makeVip now returns false for the cancelled id, which the test takes as the member being
        // gone from the server.
        assertFalse(AppTestRunner.server().makeVip(memberId));
        assertEquals("skip", user().getLogin_type());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // The profile screen, still open, drops its member line after cancellation; it is
        // destroyed last because it was built through a controller.
        assertEquals("加入VIP 解锁全部权益", ((TextView) mine.findViewById(R.id.fm_tv_vip_time)).getText().toString());
        profile.destroy();
    }
}
