/*
 * Runs each fragment alone inside a bare support FragmentActivity. The WeChat API factory is
 * shadowed, and SDK requests are collected in the list shared with BridgeJobsTest. Before each
 * test the app's activity stack is closed and both the user and merchant tokens are emptied. So a
 * test stays logged out until logIn or merchantContainer issues a stub token and writes the
 * matching User preferences. Tests then wait for stub replies, read adapters and views, and check
 * the intents the fragments start, taken one at a time by next().
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.bsyq.activity.MyActivity;
import com.evnonor.bsyq.fragment.HomeFragment;
import com.evnonor.bsyq.fragment.InputFragment;
import com.evnonor.bsyq.fragment.MerchantHomeFragment;
import com.evnonor.bsyq.fragment.MerchantServiceFragment;
import com.evnonor.bsyq.fragment.MyFragment;
import com.evnonor.bsyq.fragment.PostersFragment;
import com.evnonor.bsyq.fragment.ReleaseFragment;
import com.evnonor.bsyq.fragment.ServiceFragment;
import com.evnonor.bsyq.fragment.TypeFragment;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.js.ContactJS;
import com.evnonor.bsyq.model.CardItem;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.MyGridView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** F-1 … F-8 (and L-16): the fragments, each run inside a plain support FragmentActivity. */
@Config(shadows = BridgeJobsTest.ShadowWXAPIFactory.class)
public class FragmentJobsTest extends HostTest {
    /** What the app handed to the WeChat SDK (WeChat itself is not installed). */
    static final List<BaseReq> sent = BridgeJobsTest.sent;

    /**
     * The User preferences the fragments read login state from; reassigned in reset before each
     * test.
     */
    SharedPreferences prefs;

    @Before
    public void reset() {
        sent.clear();
        // Closes the activities left by earlier tests through AppManager, so no earlier screen is
        // still open in this test.
        AppManager.getAppManager().AppExit(app);
        // Both tokens start empty, so any session comes from the test itself.
        BsApplication.token = "";
        BsApplication.merchantstoken = "";
        prefs = app.getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    /** The fragment added to a plain support FragmentActivity. */
    FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when host returns;
        // android.R.id.content is the activity's root frame.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    static <T> T frag(FragmentActivity a, Class<T> c) {
        // The first fragment of that class the manager holds, or null when none is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    /** A key-up as the framework hands it to the view's key listener. */
    static boolean keyUp(View v) {
        // Reaches the listener set with setOnKeyListener through View's private ListenerInfo; a
        // view without a key listener leaves l null, and the call below then throws.
        Object info = ReflectionHelpers.callInstanceMethod(View.class, v, "getListenerInfo");
        View.OnKeyListener l = ReflectionHelpers.getField(info, "mOnKeyListener");
        // Returns whether the listener consumed the back key-up.
        return l.onKey(v, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    void layout(View v) {
        // An exact 1080 by 1920 measure and layout makes the ViewPager create its page children;
        // before layout, getChildAt(0) finds no page.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    Intent next() {
        // Each call removes one started intent from the queue, so tests call it once per expected
        // start.
        return shadowOf(app).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first page (10) of the chosen activities. */
    long choiceness() {
        // Chosen activities are those with choiceness true, capped at one page: with 14 chosen the
        // grid should show 10, and with 6 it should show 6.
        return Math.min(10, server.store.list("activities").stream().filter(a -> a.optBoolean("choiceness")).count());
    }

    void logIn(int userId) {
        BsApplication.token = server.store.issueToken("user", userId);
        // Both the token and the preferences count; a far-future endtime keeps the session from
        // being treated as ended, which F3's second test triggers with a past one.
        prefs.edit().putString("userId", String.valueOf(userId)).putString("endtime", "2099-01-01 00:00").commit();
    }

    @Test
    public void F1_homeFragmentShowsCategoriesCarouselAndGrid() throws Exception {
        HomeFragment f = new HomeFragment();
        host(f);
        View v = f.getView();
        MyGridView gv = v.findViewById(R.id.gv);
        ViewPager pager = v.findViewById(R.id.viewpager);
        waitUntil(() -> gv.getAdapter() != null && pager.getAdapter() != null);
        // The grid shows the first page of chosen activities.
        assertEquals(choiceness(), gv.getAdapter().getCount());
        ViewGroup dots = v.findViewById(R.id.point_group);
        // One indicator dot per activity with a positive carouselPriority.
        assertEquals(server.store.list("activities").stream().filter(a -> a.optInt("carouselPriority") > 0).count(), dots.getChildCount());
        // Four seconds of idle time move the carousel one page, so the second dot becomes enabled
        // and the first disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        // Category buttons are found by their tag; tag 1 opens the category page with id 2.
        v.findViewById(R.id.bar).findViewWithTag(1).performClick();
        assertEquals("https://www.coupon-platform.example/index.html#/consumer/categoryResult?id=2", next().getStringExtra("Url"));
        // Laying out first gives the pager a page child to click.
        layout(v);
        pager.getChildAt(0).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        v.findViewById(R.id.rlayhot).performClick();
        assertEquals(SearchDetails.class.getName(), next().getComponent().getClassName());
        v.findViewById(R.id.ivMessage).performClick();
        // With no token set, the message icon leads to the login screen.
        assertEquals(CommonLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void F2_inputFragmentShowsTheOrdersQrCode() throws Exception {
        logIn(1);
        // The coupon is built by hand and passed as the Serializable CardItem argument.
        CardItem item = new CardItem();
        item.setOrderId(7001);
        item.setTitle("招牌牛腩粉");
        item.setCouponName("招牌牛腩粉免费券");
        item.setEndIndate("2030-01-31");
        item.setIndex(3);
        Bundle args = new Bundle();
        args.putSerializable("CardItem", item);
        InputFragment f = new InputFragment();
        f.setArguments(args);
        host(f);
        View v = f.getView();
        // tvOrder joins the title, a space and a newline, the coupon name, and the end date with
        // its deadline suffix.
        assertEquals("招牌牛腩粉 \n招牌牛腩粉免费券 2030-01-31截止", text(v, R.id.tvOrder));
        assertEquals("序号:3", text(v, R.id.tvindex));
        ImageView code = v.findViewById(R.id.ivcode);
        // The placeholder drawable is kept so the wait ends only when the QR reply replaces it.
        Object placeholder = code.getDrawable();
        waitForRequest("GetQrCodeBase64?orderId=7001");
        waitUntil(() -> code.getDrawable() != placeholder);
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void F3_myFragmentShowsTheProfileAndGuardsItsShortcuts() throws Exception {
        logIn(1);
        MyFragment f = new MyFragment();
        host(f);
        View v = f.getView();
        waitUntil(() -> text(v, R.id.tvname).equals("小播"));
        // The nickname from the profile reply is both shown and saved in the preferences.
        assertEquals("小播", prefs.getString("nickname", ""));
        MyGridView gv = v.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null);
        assertEquals(choiceness(), gv.getAdapter().getCount());
        v.findViewById(R.id.rlayaction).performClick();
        assertEquals(CollectionActivity.class.getName(), next().getComponent().getClassName());
        v.findViewById(R.id.rlayWait).performClick();
        // The unused-coupons row starts its screen with filter 2.
        assertEquals("2", next().getStringExtra("filter"));
        // Clearing the token before tapping the store shortcut sends the user to login instead.
        BsApplication.token = "";
        v.findViewById(R.id.rlaystore).performClick();
        assertEquals(CommonLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void F3_expiredSessionClearsThePrefsAndAsksToLogIn() throws Exception {
        logIn(1);
        // With a past endtime the fragment starts login right away and clears userId and the
        // token.
        prefs.edit().putString("endtime", "2020-01-01 00:00").commit();
        host(new MyFragment());
        assertEquals(CommonLoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("", prefs.getString("userId", ""));
        assertEquals("", BsApplication.token);
    }

    @Test
    public void F4_bindsWeChatFromThePrompt() throws Exception {
        logIn(1);
        MyFragment f = new MyFragment();
        host(f);
        // other apps can't hand in a code to bind
        assertTrue(onlyThisAppReaches("BindWeixinReceiver"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("绑定微信", ((TextView) prompt.findViewById(android.R.id.button1)).getText().toString());
        // The positive button of the bind prompt starts a WeChat auth request, recorded in sent.
        prompt.findViewById(android.R.id.button1).performClick();
        assertEquals("wechat_sdk_demo_test", ((SendAuth.Req) sent.get(0)).state);
        // BsApplication.tag is set to 1 along with the auth request, the value the next comment's
        // routing depends on.
        assertEquals(1, BsApplication.tag);
        // WeChat's answer, as WXEntryActivity hands it on for tag 1
        app.sendBroadcast(new Intent("BindWeixinReceiver").putExtra("type", "1").putExtra("code", "wx-code-9").setPackage(app.getPackageName()));
        waitUntil(() -> "绑定成功".equals(toast()));
        // The stub stores the bound code with a wx: prefix on user 1.
        assertEquals("wx:wx-code-9", server.store.find("users", "id", 1).getString("weixin"));
        waitUntil(() -> text(f.getView(), R.id.tvbind).equals("切换微信绑定"));
    }

    @Test
    public void F4_unbindsWeChatBeforeTheProfileArrives() throws Exception {
        logIn(2);
        prefs.edit().putString("phone", "13800000002").commit();
        MyFragment f = new MyFragment();
        host(f);
        // before its first reply is handled
        f.getView().findViewById(R.id.tvbind).performClick();
        waitUntil(() -> "解绑成功".equals(toast()));
        assertEquals("", server.store.find("users", "id", 2).getString("weixin"));
    }

    @Test
    public void F5_postersFragmentShowsTheCarousel() throws Exception {
        PostersFragment f = new PostersFragment();
        host(f);
        View v = f.getView();
        ViewPager pager = v.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        ViewGroup dots = v.findViewById(R.id.point_group);
        // One dot per activity flagged poster.
        assertEquals(server.store.list("activities").stream().filter(a -> a.optBoolean("poster")).count(), dots.getChildCount());
        layout(v);
        View page = pager.getChildAt(0);
        // The first page is matched back to its store entry by the name it shows, which must be a
        // poster activity.
        JSONObject first = server.store.find("activities", "activityName", text(page, R.id.tvName));
        assertTrue(first.optBoolean("poster"));
        page.findViewById(R.id.iv).performClick();
        assertEquals(first.getString("activityUrl"), next().getStringExtra("Url"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // As on the home carousel, four idle seconds move the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    ReleaseFragment merchantContainer() {
        BsApplication.merchantstoken = server.store.issueToken("merchant", 501);
        // A merchant token with merchant preferences and a far-future end time, so the container
        // opens its home tab rather than the merchant login.
        prefs.edit().putString("merchantsendtime", "2099-01-01 00:00").putString("merchantsuserId", "501").commit();
        ReleaseFragment f = new ReleaseFragment();
        host(f);
        // Runs pending main-looper work so the child fragments are attached before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    /** A tab of the container's own bottom bar (the merchant home page has views of the same ids). */
    static View tab(ReleaseFragment f, int id) {
        // Searches inside the bottom bar only, because the merchant home page has views with the
        // same ids that a plain findViewById could return.
        return f.getView().findViewById(R.id.bottom).findViewById(id);
    }

    @Test
    public void F6_releaseFragmentSwitchesTheMerchantTabs() throws Exception {
        ReleaseFragment f = merchantContainer();
        // No activity start means the valid session did not send to login.
        assertEquals(null, next());
        FragmentActivity a = f.getActivity();
        Fragment home = frag(a, MerchantHomeFragment.class);
        assertTrue(home.isVisible());
        tab(f, R.id.rlayservice).performClick();
        // Tab clicks commit transactions that run later; executePendingTransactions applies them
        // before visibility is checked.
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.isHidden());
        // Tabs are tagged with their class names and switched by hiding and showing, so an earlier
        // tab stays added but hidden.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("MerchantServiceFragment").isVisible());
        tab(f, R.id.rlayMessage).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("MerchantMessageFragment").isVisible());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("MerchantServiceFragment").isHidden());
    }

    @Test
    public void F6_missingMerchantSessionAsksToLogIn() throws Exception {
        prefs.edit().putString("userId", "1").commit();
        BsApplication.merchantstoken = "m";
        // A merchant token without merchant preferences counts as no session: the container starts
        // HomeLoginActivity with Type 0, empties the token and removes userId.
        host(new ReleaseFragment());
        Intent login = next();
        assertEquals(HomeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("0", login.getStringExtra("Type"));
        assertEquals("", BsApplication.merchantstoken);
        assertFalse(prefs.contains("userId"));
    }

    @Test
    public void L16_merchantTabsGoBackThroughExitAndReturnHome() throws Exception {
        ReleaseFragment f = merchantContainer();
        FragmentActivity a = f.getActivity();
        tab(f, R.id.rlayservice).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        Fragment service = a.getSupportFragmentManager().findFragmentByTag("MerchantServiceFragment");
        Fragment home = frag(a, MerchantHomeFragment.class);
        // The service tab's back icon brings back the merchant home tab and turns the home label
        // orange.
        service.getView().findViewById(R.id.ivleft).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(service.isHidden());
        assertTrue(home.isVisible());
        assertEquals(a.getResources().getColor(R.color.orange), ((TextView) tab(f, R.id.tvhome)).getCurrentTextColor());
        // Back on the home tab hides the home fragment as well, the exit path the test name refers
        // to.
        home.getView().findViewById(R.id.ivleft).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.isHidden());
    }

    static WebView web(View x5) {
        // The X5 WebView wraps a platform WebView; getView returns the inner one that
        // Robolectric's shadow can inspect.
        return (WebView) ((com.tencent.smtt.sdk.WebView) x5).getView();
    }

    @Test
    public void F7_serviceFragmentLoadsTheChatPage() throws Exception {
        ServiceFragment f = new ServiceFragment();
        host(f);
        WebView chat = web(f.getView().findViewById(R.id.wvAll));
        // The chat page loads a fixed URL, JavaScript is on, and the key listener consumes the
        // back key.
        assertEquals("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=android_1", shadowOf(chat).getLastLoadedUrl());
        assertTrue(chat.getSettings().getJavaScriptEnabled());
        assertTrue(keyUp(f.getView().findViewById(R.id.wvAll)));
    }

    @Test
    public void F8_typeFragmentLoadsTheCategoryPageWithTheBridge() throws Exception {
        Main main = startMain();
        // Main is moved to the my tab first so that the back key's switch to tab 1 can be seen.
        main.findViewById(R.id.llaymy).performClick();
        TypeFragment f = new TypeFragment();
        host(f);
        WebView page = web(f.getView().findViewById(R.id.weall));
        assertEquals("https://shop.example/index.html#/consumer/categoryList", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("control") instanceof ContactJS);
        // Links on the category page's own host stay in the WebView, while other hosts return true
        // and are handed to an ACTION_VIEW intent.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/index.html#/consumer/x"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/a"));
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        assertTrue(currentTab(main) instanceof MyActivity);
        // Back on the category page consumes the key and switches Main's tab host to tab 1.
        assertTrue(keyUp(f.getView().findViewById(R.id.weall)));
        assertEquals(1, main.getTabHost().getCurrentTab());
    }
}
