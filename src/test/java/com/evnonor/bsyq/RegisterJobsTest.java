package com.evnonor.bsyq;

import static com.evnonor.bsyq.LoginJobsTest.clickIn;
import static com.evnonor.bsyq.LoginJobsTest.open;
import static com.evnonor.bsyq.LoginJobsTest.prefs;
import static com.evnonor.bsyq.LoginJobsTest.started;
import static com.evnonor.bsyq.LoginJobsTest.tap;
import static com.evnonor.bsyq.LoginJobsTest.type;
import static com.evnonor.bsyq.LoginJobsTest.waitStarted;
import static com.evnonor.bsyq.LoginJobsTest.weChatReplies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evnonor.bsyq.host.HostTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** A-9 …: registering, resetting the password, giving a WeChat account a phone login. */
public class RegisterJobsTest extends HostTest {

    @Before
    public void reset() {
        LoginJobsTest.resetApp();
    }

    CommonLoginActivity openCommonLogin() throws Exception {
        startMain().findViewById(R.id.llaymy).performClick();
        waitForLoggedOutMyTab();
        return open(CommonLoginActivity.class);
    }

    /** CommonLogin -> tvregistered -> step 1 with a new phone -> step 2. */
    RegisterNextActivity openRegisterNext(String phone) throws Exception {
        tap(openCommonLogin(), R.id.tvregistered);
        RegisterActivity reg = open(RegisterActivity.class);
        tap(reg, R.id.savePasswordCB);
        type(reg, R.id.edphone, phone);
        tap(reg, R.id.tvNext);
        return org.robolectric.Robolectric.buildActivity(RegisterNextActivity.class,
                waitStarted(RegisterNextActivity.class)).setup().get();
    }

    /** Fills in the SMS code the phone's owner received and the password, and confirms. */
    void confirmWithCode(android.app.Activity a, String phone, String use, String password) throws Exception {
        tap(a, R.id.tvget);
        waitUntil(() -> server.store.vcode(phone, use) != null);
        type(a, R.id.edverify, server.store.vcode(phone, use));
        type(a, R.id.edpass, password);
        tap(a, R.id.tvconfirm);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void A9_registerStepOneChecksThePhone() throws Exception {
        tap(openCommonLogin(), R.id.tvregistered);
        RegisterActivity reg = open(RegisterActivity.class);
        tap(reg, R.id.tvNext);
        assertEquals("请阅读并同意播商友圈用户服务协议", toast());
        tap(reg, R.id.textview_xieyi);
        Intent agreement = started(MainActivity.class);
        assertEquals("https://www.shop-portal.example/article/agreement.html", agreement.getStringExtra("Url"));
        assertEquals("1", agreement.getStringExtra("Tag"));
        tap(reg, R.id.savePasswordCB);
        type(reg, R.id.edphone, "1380000");
        tap(reg, R.id.tvNext);
        assertEquals("请输入电话号码", toast());
        type(reg, R.id.edphone, "13811112222");
        tap(reg, R.id.tvNext);
        Intent next = waitStarted(RegisterNextActivity.class);
        assertEquals("13811112222", next.getStringExtra("phone"));
        assertEquals("1", next.getStringExtra("Type"));
        type(reg, R.id.edphone, "13800000001");
        tap(reg, R.id.tvNext);
        waitUntil(() -> "该手机号已注册".equals(toast()));
        assertTrue(reg.isFinishing());
    }

    @Test
    public void A10_userRegistersWithTheSmsCode() throws Exception {
        RegisterNextActivity next = openRegisterNext("13811112222");
        tap(next, R.id.tvconfirm);
        assertEquals("请输入验证码", toast());
        type(next, R.id.edverify, "1");
        type(next, R.id.edpass, "12345");
        tap(next, R.id.tvconfirm);
        assertEquals("请输出6-16位组合密码", toast());
        confirmWithCode(next, "13811112222", "1", "abc123");
        assertTrue(text(next, R.id.tvget).endsWith("秒"));
        waitUntil(() -> "注册成功".equals(toast()));
        assertEquals("abc123", server.store.find("users", "phone", "13811112222").getString("password"));
        // declining the WeChat offer goes back to the login screen
        LoginJobsTest.dialogWith("绑定微信更方便").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isFinishing());
        assertTrue(com.evnonor.bsyq.tool.AppManager.getAppManager().GetActivity(CommonLoginActivity.class) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("点击获取", text(next, R.id.tvget));
    }

    @Test
    public void A10_merchantRegisters() throws Exception {
        startMain().findViewById(R.id.llayservice).performClick();
        tap(open(HomeLoginActivity.class), R.id.tvRegistered);
        RegisterActivity reg = open(RegisterActivity.class);
        tap(reg, R.id.savePasswordCB);
        type(reg, R.id.edphone, "13911112222");
        tap(reg, R.id.tvNext);
        RegisterNextActivity next = org.robolectric.Robolectric.buildActivity(RegisterNextActivity.class,
                waitStarted(RegisterNextActivity.class)).setup().get();
        confirmWithCode(next, "13911112222", "2", "abc123");
        waitUntil(() -> "注册成功".equals(toast()));
        assertTrue(next.isFinishing() && reg.isFinishing());
        assertEquals("abc123", server.store.find("merchants", "phone", "13911112222").getString("password"));
    }

    @Test
    public void A11_newAccountBindsWeChat() throws Exception {
        RegisterNextActivity next = openRegisterNext("13811112222");
        confirmWithCode(next, "13811112222", "1", "abc123");
        waitUntil(() -> "注册成功".equals(toast()));
        clickIn("确认绑定");
        assertEquals(4, BsApplication.tag);
        weChatReplies("wx-new-reg");
        waitUntil(() -> "绑定成功".equals(toast()));
        waitForRequest("RegisterUserToPush");
        waitUntil(next::isFinishing);
        JSONObject u = server.store.find("users", "phone", "13811112222");
        assertEquals("wx:wx-new-reg", u.getString("weixin"));
        assertEquals(u.getString("id"), prefs().getString("userId", ""));
        assertEquals(prefs().getString("accessToken", ""), BsApplication.token);
        assertTrue(com.evnonor.bsyq.tool.AppManager.getAppManager().GetActivity(CommonLoginActivity.class) == null);
    }

    @Test
    public void A11_weChatOfAnotherAccountOffersLogin() throws Exception {
        RegisterNextActivity next = openRegisterNext("13811112222");
        confirmWithCode(next, "13811112222", "1", "abc123");
        waitUntil(() -> "注册成功".equals(toast()));
        clickIn("确认绑定");
        weChatReplies("wx-code-2");
        waitUntil(() -> LoginJobsTest.hasDialog("马上去登录"));
        clickIn("马上去登录");
        assertTrue(next.isFinishing());
        assertEquals("", prefs().getString("accessToken", ""));
    }

    @Test
    public void A12_forgotPasswordTakesThePhone() throws Exception {
        tap(openCommonLogin(), R.id.tvforget);
        ForgetPassActivity forget = open(ForgetPassActivity.class);
        tap(forget, R.id.tvNext);
        assertEquals("请输入电话号码", toast());
        type(forget, R.id.edphone, "13800000001");
        tap(forget, R.id.tvNext);
        Intent next = started(ForgetNextActivity.class);
        assertEquals("13800000001", next.getStringExtra("phone"));
        assertEquals("1", next.getStringExtra("Type"));
    }

    ForgetNextActivity openForgetNext(android.app.Activity login, String phone) throws Exception {
        tap(login, R.id.tvforget);
        ForgetPassActivity forget = open(ForgetPassActivity.class);
        type(forget, R.id.edphone, phone);
        tap(forget, R.id.tvNext);
        return open(ForgetNextActivity.class);
    }

    @Test
    public void A13_userResetsThePasswordBySms() throws Exception {
        ForgetNextActivity next = openForgetNext(openCommonLogin(), "13800000001");
        prefs().edit().putString("userId", "1").putString("endtime", "2099-01-01 00:00").commit();
        tap(next, R.id.tvconfirm);
        assertEquals("请输出正确的验证码", toast());
        type(next, R.id.edverify, "000000");
        type(next, R.id.edpass, "12345678901234567");
        tap(next, R.id.tvconfirm);
        assertEquals("请输出6-16位组合密码", toast());
        tap(next, R.id.tvget);
        waitUntil(() -> "验证码已发送".equals(toast()));
        String code = server.store.vcode("13800000001", "10");
        type(next, R.id.edverify, code.equals("000000") ? "111111" : "000000");
        type(next, R.id.edpass, "newpass1");
        tap(next, R.id.tvconfirm);
        waitUntil(() -> "验证码错误".equals(toast()));
        type(next, R.id.edverify, code);
        tap(next, R.id.tvconfirm);
        waitUntil(() -> "修改成功,为了你的用户体验 请重新登录".equals(toast()));
        assertEquals("newpass1", server.store.find("users", "id", 1).getString("password"));
        assertEquals("", prefs().getString("userId", "x"));
        assertEquals("", prefs().getString("endtime", "x"));
        assertTrue(next.isFinishing());
        assertTrue(com.evnonor.bsyq.tool.AppManager.getAppManager().GetActivity(ForgetPassActivity.class) == null);
    }

    @Test
    public void A13_merchantResetClearsTheMerchantSession() throws Exception {
        startMain().findViewById(R.id.llayservice).performClick();
        tap(open(HomeLoginActivity.class), R.id.tvlogin);
        ForgetNextActivity next = openForgetNext(open(LoginActivity.class), "13900000001");
        prefs().edit().putString("merchantsuserId", "501").putString("merchantsendtime", "2099-01-01 00:00")
                .putString("userId", "1").commit();
        BsApplication.merchantstoken = "old";
        confirmWithCode(next, "13900000001", "11", "newpass1");
        waitUntil(next::isFinishing);
        assertEquals("newpass1", server.store.find("merchants", "id", 501).getString("password"));
        assertEquals("", prefs().getString("merchantsuserId", "x"));
        assertEquals("1", prefs().getString("userId", ""));
        assertEquals("", BsApplication.merchantstoken);
    }

    /** A WeChat-only account logs in and takes the offer to bind a phone. */
    BingphoneActivity openBingphone() throws Exception {
        CommonLoginActivity login = openCommonLogin();
        tap(login, R.id.rlayWeChat);
        weChatReplies("wx-brand-new");
        waitUntil(() -> "登录成功".equals(toast()));
        clickIn("绑定手机号码");
        return open(BingphoneActivity.class);
    }

    @Test
    public void A20_bindPhoneTakesTheNumber() throws Exception {
        BingphoneActivity bind = openBingphone();
        tap(bind, R.id.tvNext);
        assertEquals("请输入电话号码", toast());
        type(bind, R.id.edphone, "13811112222");
        tap(bind, R.id.tvNext);
        Intent next = started(PhoneNameActivity.class);
        assertEquals("13811112222", next.getStringExtra("phone"));
        assertEquals("Login", next.getStringExtra("Type"));
    }

    @Test
    public void A14_weChatAccountGetsAPhoneLogin() throws Exception {
        BingphoneActivity bind = openBingphone();
        type(bind, R.id.edphone, "13811112222");
        tap(bind, R.id.tvNext);
        PhoneNameActivity name = open(PhoneNameActivity.class);
        tap(name, R.id.tvconfirm);
        assertEquals("请输入密码", toast());
        type(name, R.id.edpass, "12345");
        tap(name, R.id.tvconfirm);
        assertEquals("请输出6-16位组合密码", toast());
        String userId = prefs().getString("userId", "");
        confirmWithCode(name, "13811112222", "30", "abc123");
        waitUntil(name::isFinishing);
        JSONObject u = server.store.find("users", "id", Integer.parseInt(userId));
        assertEquals("13811112222", u.getString("phone"));
        assertEquals("abc123", u.getString("password"));
        assertEquals(prefs().getString("accessToken", ""), BsApplication.token);
        assertTrue(bind.isFinishing());
        assertNull(com.evnonor.bsyq.tool.AppManager.getAppManager().GetActivity(CommonLoginActivity.class));
    }

    @Test
    public void A14_phoneOfAnotherAccountOffersLogin() throws Exception {
        BingphoneActivity bind = openBingphone();
        type(bind, R.id.edphone, "13800000001");
        tap(bind, R.id.tvNext);
        PhoneNameActivity name = open(PhoneNameActivity.class);
        confirmWithCode(name, "13800000001", "30", "abc123");
        waitUntil(() -> LoginJobsTest.hasDialog("马上去登录"));
        clickIn("马上去登录");
        assertEquals("", prefs().getString("userId", "x"));
        assertEquals("", BsApplication.token);
        started(CommonLoginActivity.class);
        assertTrue(name.isFinishing());
        assertFalse(server.store.find("users", "id", 1).getString("password").equals("abc123"));
    }
}
