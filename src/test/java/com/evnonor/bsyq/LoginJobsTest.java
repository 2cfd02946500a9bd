package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A-1 …: logging in (user, WeChat, merchant, sub-account) and the WeChat entry. */
public class LoginJobsTest extends HostTest {

    // ---- helpers shared by the account tests ----

    /** Clears the app's static state that lives across tests. */
    static void resetApp() {
        // animations off (the phone's developer setting): the home tab's endless heart animations
        // otherwise keep advancing the test clock and the looper never idles
        ValueAnimator.setDurationScale(0f);
        AppManager.getAppManager().AppExit(RuntimeEnvironment.getApplication());
        BsApplication.token = "";
        BsApplication.AccessToken = "";
        BsApplication.merchantstoken = "";
        BsApplication.tag = -1;
        BsApplication.isloginmerchants = false;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Before
    public void reset() {
        resetApp();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    /** The newest started activity intent of that class. */
    static Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    /** Waits until the app starts an activity of that class (after a reply) and returns its intent. */
    static Intent waitStarted(Class<?> cls) throws Exception {
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
        });
        return started(cls);
    }

    /** Brings up the newest started activity of that class, as the system would. */
    static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Taps a view once the screen lets it be tapped (a view set unclickable waits for a reply). */
    static void tap(Activity a, int id) throws Exception {
        final View v = a.findViewById(id);
        waitUntil(v::isClickable);
        v.performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The newest shown dialog that holds a view with that text. */
    static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (find(shown.get(i).getWindow().getDecorView(), text) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog with " + text);
    }

    /** Clicks the view with that text in the newest dialog that holds it. */
    static void clickIn(String text) {
        find(dialogWith(text).getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * WeChat's auth reply as WeChat delivers it to the app's entry activity: the SendAuth.Resp
     * bundle, WeChat's token and the message checksum the opensdk's handleIntent verifies.
     */
    static void weChatReplies(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp";
        int sdk = 0x27000D00;
        Intent reply = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, sdk)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main -> tab 4 (My, logged out) -> the login screen it opens. */
    CommonLoginActivity openCommonLogin() throws Exception {
        Main main = startMain();
        main.findViewById(R.id.llaymy).performClick();
        waitForLoggedOutMyTab();
        return open(CommonLoginActivity.class);
    }

    /** Main -> tab 5 (merchant area, no merchant session) -> HomeLogin. */
    HomeLoginActivity openHomeLogin() throws Exception {
        Main main = startMain();
        main.findViewById(R.id.llayservice).performClick();
        return open(HomeLoginActivity.class);
    }

    LoginActivity openMerchantLogin() throws Exception {
        openHomeLogin().findViewById(R.id.tvlogin).performClick();
        return open(LoginActivity.class);
    }

    void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(toast()));
    }

    // ---- jobs ----

    @Test
    public void A1_logsInWithPhoneAndPassword() throws Exception {
        CommonLoginActivity login = openCommonLogin();
        type(login, R.id.edphone, "13800000002");
        type(login, R.id.edpass, "123456");
        tap(login, R.id.tvlogin);
        waitForToast("登录成功");
        assertEquals("2", prefs().getString("userId", ""));
        assertEquals("phone", prefs().getString("way", ""));
        assertEquals("13800000002", prefs().getString("phone", ""));
        assertEquals(prefs().getString("accessToken", ""), BsApplication.token);
        assertEquals("c2", prefs().getString("CenterId", ""));
        JSONObject push = server.store.array("pushRegistrations").getJSONObject(0);
        assertEquals("user", push.getString("kind"));
        assertEquals("2", push.getString("alias"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void A1_inputChecksAndWrongPassword() throws Exception {
        CommonLoginActivity login = openCommonLogin();
        type(login, R.id.edphone, "1380000000");
        type(login, R.id.edpass, "123456");
        tap(login, R.id.tvlogin);
        assertEquals("请输出正确的手机号码", toast());
        type(login, R.id.edphone, "13800000001");
        type(login, R.id.edpass, "12345");
        tap(login, R.id.tvlogin);
        assertEquals("请输出正确的密码", toast());
        type(login, R.id.edpass, "654321");
        tap(login, R.id.tvlogin);
        waitForToast("Invalid user name or password");
        assertEquals("", prefs().getString("accessToken", ""));
        assertFalse(login.isFinishing());
    }

    @Test
    public void A2_logsInWithWeChat() throws Exception {
        CommonLoginActivity login = openCommonLogin();
        tap(login, R.id.rlayWeChat);
        assertEquals(0, BsApplication.tag);
        weChatReplies("wx-code-2");
        waitForToast("登录成功");
        assertEquals("2", prefs().getString("userId", ""));
        assertEquals("WeChat", prefs().getString("way", ""));
        assertEquals(prefs().getString("accessToken", ""), BsApplication.token);
        assertEquals(-1, BsApplication.tag);
        assertTrue(login.isFinishing());
    }

    @Test
    public void A3_bindsWeChatAfterPhoneLogin() throws Exception {
        CommonLoginActivity login = openCommonLogin();
        type(login, R.id.edphone, "13800000001");
        type(login, R.id.edpass, "123456");
        tap(login, R.id.tvlogin);
        waitForToast("登录成功");
        clickIn("确认绑定");
        assertEquals(2, BsApplication.tag);
        weChatReplies("wx-new-1");
        waitForToast("绑定成功");
        assertEquals("wx:wx-new-1", server.store.find("users", "id", 1).getString("weixin"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void A3_weChatOnlyAccountIsOfferedPhoneBinding() throws Exception {
        CommonLoginActivity login = openCommonLogin();
        tap(login, R.id.rlayWeChat);
        weChatReplies("wx-brand-new");
        waitForToast("登录成功");
        assertFalse(login.isFinishing());
        clickIn("绑定手机号码");
        assertEquals("Login", started(BingphoneActivity.class).getStringExtra("Type"));
    }

    @Test
    public void A4_merchantLogsIn() throws Exception {
        LoginActivity login = openMerchantLogin();
        HomeLoginActivity home = (HomeLoginActivity) AppManager.getAppManager().GetActivity(HomeLoginActivity.class);
        type(login, R.id.edphone, "1390000000");
        tap(login, R.id.tvlogin);
        assertEquals("请输出正确的手机号码", toast());
        type(login, R.id.edphone, "13900000001");
        waitForRequest("PhoneForManagerAborigineIsValid");
        tap(login, R.id.tvlogin);
        assertEquals("请输出正确的密码", toast());
        type(login, R.id.edpass, "123456");
        tap(login, R.id.tvlogin);
        waitForToast("登录成功");
        assertEquals("501", prefs().getString("merchantsuserId", ""));
        assertEquals("false", prefs().getString("childaccount", ""));
        assertEquals(prefs().getString("merchantsaccessToken", ""), BsApplication.merchantstoken);
        assertEquals("merchant", server.store.array("pushRegistrations").getJSONObject(0).getString("kind"));
        assertTrue(BsApplication.isloginmerchants);
        assertTrue(login.isFinishing() && home.isFinishing());
    }

    @Test
    public void A4_unregisteredPhoneIsOfferedRegistration() throws Exception {
        LoginActivity login = openMerchantLogin();
        type(login, R.id.edphone, "13911112222");
        waitForRequest("PhoneForManagerAborigineIsValid");
        waitUntil(() -> !ShadowDialog.getShownDialogs().isEmpty() && hasDialog("马上去注册"));
        clickIn("马上去注册");
        assertEquals("0", started(RegisterActivity.class).getStringExtra("Type"));
    }

    static boolean hasDialog(String text) {
        try {
            dialogWith(text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    @Test
    public void A5_subAccountLogsIn() throws Exception {
        LoginActivity merchant = openMerchantLogin();
        tap(merchant, R.id.tvchild);
        LoginActivity login = open(LoginActivity.class);
        assertEquals("子账号登录", ((TextView) login.findViewById(R.id.tvloginText)).getText().toString());
        assertEquals("忘记密码请联系店家", ((TextView) login.findViewById(R.id.tvCanot)).getText().toString());
        type(login, R.id.edphone, "13900000001");
        type(login, R.id.edpass, "123456");
        tap(login, R.id.tvlogin);
        assertEquals("请输入正确的登录名", toast());
        type(login, R.id.edname, "店员小李");
        tap(login, R.id.tvlogin);
        waitForToast("登录成功");
        assertEquals("601", prefs().getString("merchantsuserId", ""));
        assertEquals("true", prefs().getString("childaccount", ""));
        assertEquals("店员小李", prefs().getString("nickname", ""));
        assertTrue(login.isFinishing() && merchant.isFinishing());
        assertTrue(AppManager.getAppManager().GetActivity(HomeLoginActivity.class) == null);
    }

    @Test
    public void A6_userLoginPathOfLoginScreen() throws Exception {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("Type", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.edphone, "13800000001");
        type(login, R.id.edpass, "123 456");
        tap(login, R.id.tvlogin);
        waitForToast("登录成功");
        assertEquals("1", prefs().getString("userId", ""));
        assertEquals("1", prefs().getString("Type", ""));
        assertEquals(prefs().getString("accessToken", ""), BsApplication.token);
        assertEquals("user", server.store.array("pushRegistrations").getJSONObject(0).getString("kind"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void A7_merchantEntryOpensLoginRegisterAndGoesHomeOnBack() throws Exception {
        Main main = startMain();
        main.findViewById(R.id.llayservice).performClick();
        HomeLoginActivity home = open(HomeLoginActivity.class);
        tap(home, R.id.tvlogin);
        assertEquals("0", started(LoginActivity.class).getStringExtra("Type"));
        tap(home, R.id.tvRegistered);
        assertEquals("0", started(RegisterActivity.class).getStringExtra("Type"));
        BsApplication.isloginmerchants = true;
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BsApplication.isloginmerchants);
        assertTrue(currentTab(main) instanceof HomeActivity);
    }

    @Test
    public void A8_cannotLoginHelp() throws Exception {
        openMerchantLogin().findViewById(R.id.tvCanot).performClick();
        CanotLoginActivity help = open(CanotLoginActivity.class);
        String text = ((TextView) help.findViewById(R.id.tvtevt)).getText().toString();
        assertTrue(text.contains("400 000 0000") && text.contains("support@mail.example"));
        tap(help, R.id.ivleft);
        assertTrue(help.isFinishing());
    }

    @Test
    public void A22_weChatEntryHandsTheCodeToTheAskingScreen() throws Exception {
        final List<Intent> got = new ArrayList<Intent>();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        };
        IntentFilter f = new IntentFilter();
        for (String a : new String[] {"LoginReceiver", "BindWeixinReceiver", "LoginBindWeixin", "RegisterNext"}) f.addAction(a);
        app.registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
        String[] actions = {"LoginReceiver", "BindWeixinReceiver", "LoginBindWeixin", "BindWeixinReceiver", "RegisterNext"};
        for (int tag = 0; tag <= 4; tag++) {
            BsApplication.tag = tag;
            weChatReplies("c" + tag);
            Intent last = got.get(got.size() - 1);
            assertEquals(actions[tag], last.getAction());
            assertEquals("c" + tag, last.getStringExtra("code"));
        }
        assertEquals("1", got.get(1).getStringExtra("type"));
        assertEquals("2", got.get(3).getStringExtra("type"));
        // a reply that is no WeChat message is only closed
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(5, got.size());
    }
}
