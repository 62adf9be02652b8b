/*
 * Sends WeChat SDK responses the way the client does, through MMessageActV2, and builds the entry
 * page from the Intent that Robolectric records. Every outcome is collected through the static
 * WechatHelper listener, which each test installs before it runs and clears afterwards. The tests
 * check the message for each error code, the login path whose token request fails, and an Intent
 * that carries no response.
 */
package com.brivirel.sleep.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.testing.AppTestRunner;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Outcomes in arrival order: successes as "ok:" plus the message, failures as the exception's
     * message.
     */
    private final List<String> mResults = new ArrayList<>();

    @After
    public void tearDown() {
        // The listener is static, so it is cleared here to keep later tests from reaching this
        // instance and its list.
        WechatHelper.listener = null;
    }

    @Before
    public void listen() {
        WechatHelper.listener = new WXchatListener() {
            @Override
            public void onSuccess(String msg) {
                mResults.add("ok:" + msg);
            }

            @Override
            public void onFailed(Exception e) {
                mResults.add(e.getMessage());
            }
        };
    }

    /**
     * Sends the answer the way WeChat does (MMessageActV2 with its token and checksum) and opens
     * the entry page with the Intent that reaches the app.
     */
    private Activity deliver(Class<? extends Activity> page, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // Writes the response's fields, including errCode, into the bundle that travels with the
        // Intent.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = page.getName();
        args.bundle = bundle;
        // send returns true once it has started an activity for the target class.
        assertTrue(MMessageActV2.send(app, args));
        // Robolectric records the started Intent instead of launching it, and it is taken here to
        // build the page.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(page, intent).create().get();
        // Runs work the page posted while handling the response, so the listener has been called
        // before any assertion.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Sets errCode and returns the same typed object, so a call can be built inline.
     */
    private static <T extends BaseResp> T resp(T resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void eachErrorCodeReachesListenerWithItsMessage() {
        deliver(WXEntryActivity.class, resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED));
        deliver(WXEntryActivity.class, resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED));
        deliver(WXEntryActivity.class, resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_COMM));
        deliver(WXEntryActivity.class, resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_UNSUPPORT));
        deliver(WXEntryActivity.class, resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        deliver(WXPayEntryActivity.class, resp(new PayResp(), -99));
        Activity shared = deliver(WXEntryActivity.class, resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        // The messages follow the delivery order. ERR_COMM (-1) and ERR_UNSUPPORT (-5) share one
        // message, each with its own code. User cancel has no code. The pay page reports the
        // unlisted -99 with its code.
        assertEquals("[登录被拒绝！错误码：-4, 分享请先安装应用！错误码：-3, 该设备不支持此操作！错误码：-1, "
                + "该设备不支持此操作！错误码：-5, 分享取消！, 支付异常！错误码：-99, ok:分享成功！]", mResults.toString());
        // The page finishes after handling the response.
        assertTrue(shared.isFinishing());
    }

    @Test
    public void loginOkAsksWechatApiAndSurvivesNoNetwork() {
        SendAuth.Resp resp = resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK);
        // With a code present, the page goes on to request a token with it.
        resp.code = "auth-code";
        Activity activity = deliver(WXEntryActivity.class, resp);
        assertTrue(activity.isFinishing());
        // the token request fails here, and the listener hears of it
        TestUtil.waitFor(() -> !mResults.isEmpty());
        assertEquals("[登录失败]", mResults.toString());
    }

    @Test
    public void intentNotFromWechatJustClosesThePage() {
        // A plain Intent with no extras carries no response.
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();
        assertTrue(activity.isFinishing());
        assertTrue(mResults.isEmpty());
    }
}
