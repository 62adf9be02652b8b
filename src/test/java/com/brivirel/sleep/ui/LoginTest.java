/*
 * Tests LoginActivity against the stub server, starting from a guest. setUp stores the agreement,
 * launches SplashActivity so that a guest logs in without any dialog, waits for that login and
 * then builds the login screen in mLogin. phone() fills both fields and taps login, so each call
 * is one attempt. In the refusal cases, a login type still set to "skip" shows that the guest was
 * left in place.
 */
package com.brivirel.sleep.ui;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LoginActivity: the agreement gate, the phone checks and their order, the code countdown, the
 * QQ and WeChat routes and a refusal from the server.
 */
@RunWith(AppTestRunner.class)
public class LoginTest {

    private LoginActivity mLogin;

    @Before
    public void setUp() {
        // The agreement is stored before the splash launch, so the launch goes straight to the
        // guest login.
        SPUtils.put(MyApplication.getContext(), "user_agreement", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestUtil.waitFor(() -> MyApplication.getContext().isLogin());
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private TextView view(int id) {
        return mLogin.findViewById(id);
    }

    private void phone(String phone, String code) {
        view(R.id.am_et_phone).setText(phone);
        view(R.id.am_et_sms).setText(code);
        view(R.id.am_tv_login).performClick();
    }

    private static UserModel user() {
        return MyApplication.getContext().mUserModel;
    }

    @Test
    public void agreementGatesEveryRouteAndQqWechatFailHere() {
        String refusal = "请你勾选同意相关协议后再登录";
        phone("13900000000", "1234");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        // Each toast is reset before the tap, so the assert only passes if the tap shows the
        // refusal toast itself.
        for (int id : new int[]{R.id.al_tv_qq, R.id.al_tv_wx}) {
            ShadowToast.reset();
            view(id).performClick();
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        }
        ((CheckBox) mLogin.findViewById(R.id.checkbox_agree)).setChecked(true);
        for (int id : new int[]{R.id.al_tv_qq, R.id.al_tv_wx}) {
            ShadowToast.reset();
            view(id).performClick();
            // The failure toast is posted to the main looper, so it only shows after the looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(mLogin.isFinishing());
        assertEquals("skip", user().getLogin_type());
    }

    @Test
    public void phoneChecksRunInOrderAndOnlyTheCodeLogsIn() {
        ((CheckBox) mLogin.findViewById(R.id.checkbox_agree)).setChecked(true);
        // An empty phone only marks the field with an error; a short number, or a phone with no
        // code, adds a toast. The phone is checked before the code.
        phone("", "");
        assertEquals("手机号不可为空", view(R.id.am_et_phone).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        phone("1390000", "");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入正确的手机号", view(R.id.am_et_phone).getError().toString());
        phone("13900000000", "");
        assertEquals("验证码不可为空", ShadowToast.getTextOfLatestToast());
        assertEquals("验证码不可为空", view(R.id.am_et_sms).getError().toString());
        ShadowToast.reset();
        // The stub server refuses both attempts: a wrong code for the known phone, and the usual
        // code for another number.
        phone("13900000000", "0000");
        phone("13800000000", "1234");
        shadowOf(Looper.getMainLooper()).idle();
        // The reset above leaves exactly these two refusals in the count.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(mLogin.isFinishing());
        assertEquals("skip", user().getLogin_type());
    }

    @Test
    public void getCodeChecksThePhoneAndCountsDownSixtySeconds() {
        TextView get = view(R.id.am_btn_get);
        get.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // This number has 11 digits but is still refused, and the button stays enabled.
        view(R.id.am_et_phone).setText("12345678901");
        get.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(get.isEnabled());

        view(R.id.am_et_phone).setText("13900000000");
        get.performClick();
        // The countdown starts only after the code request is answered, so the looper is idled
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(get.isEnabled());
        assertEquals("60秒后重新获取", get.getText().toString());
        // After 30 s the label reads 30 seconds left; after 60 s it goes back to "获取验证码" and the
        // button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒后重新获取", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取验证码", get.getText().toString());
        assertTrue(get.isEnabled());
    }

    @Test
    public void loginAfterTheProfileClosedLeavesItAlone() {
        // The profile is created and destroyed before the login, so the login must finish even
        // though the screen it would update is gone.
        Robolectric.buildActivity(MineActivity.class).setup().destroy();
        ((CheckBox) mLogin.findViewById(R.id.checkbox_agree)).setChecked(true);
        phone("13900000000", "1234");
        TestUtil.waitFor(mLogin::isFinishing);
        assertEquals("mobile", user().getLogin_type());
    }

    @Test
    public void serverRefusalShowsItsMessageAndStays() {
        // the session ends on the server (as after a logout elsewhere); the app still holds its token
        boolean[] out = new boolean[1];
        // Logging out through the app's own request ends the session on the server while the app
        // keeps its token; the test waits until the server reports success.
        RetrofitMethod.loginOut(new BaseObserver<BaseEntity<Object>>() {
            @Override
            public void onNext(BaseEntity<Object> entity) {
                out[0] = entity.isSuccess();
            }
        });
        TestUtil.waitFor(() -> out[0]);
        ((CheckBox) mLogin.findViewById(R.id.checkbox_agree)).setChecked(true);
        phone("13900000000", "1234");
        // The server rejects the expired token, and its message is shown as the toast while the
        // guest stays logged in.
        TestUtil.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mLogin.isFinishing());
        assertEquals("skip", user().getLogin_type());
    }
}
