/*
 * Robolectric tests for the merchant area reached through Main's merchant tab. They cover the
 * ReleaseActivity tab host, MerchantHomeActivity with its tiles, header, statistics and VIP coupon
 * prompt, redeeming a ticket by scan, the service chat page and the notice lists. Most tests store
 * a merchant session the way the login screen does, and may mark the VIP prompt as already claimed
 * so it stays out of the way, before building Main and opening the tab. The stub server's data in
 * server.store is changed mid-test to check reloads. Popups are found through the window manager,
 * and results for the merchant tab are injected through Activity's hidden dispatch method.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.activity.MerchantHomeActivity;
import com.evnonor.bsyq.activity.MerchantMessageActivity;
import com.evnonor.bsyq.activity.MerchantServiceActivity;
import com.evnonor.bsyq.activity.MerchantsHomepageActivity;
import com.evnonor.bsyq.activity.ReleaseActivity;
import com.evnonor.bsyq.db.DatabaseHelper;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.merchants.MarketActivity;
import com.evnonor.bsyq.merchants.MerchantsBasisActivity;
import com.evnonor.bsyq.merchants.MerchantsMessage;
import com.evnonor.bsyq.merchants.MerchantsSetActivity;
import com.evnonor.bsyq.model.DbUser;
import com.evnonor.bsyq.stub.Store;
import com.evnonor.bsyq.view.PullToRefreshView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** B-1 … B-9: the merchant area (Main tab 5): its tab host, home, VIP claim, scan to redeem, service chat, notices. */
public class MerchantHomeJobsTest extends HostTest {
    /**
     * The shared start of the merchant page addresses that the home tiles open in MainActivity.
     */
    static final String PORTAL = "https://www.merchant-portal.example/index.html#/";
    ActivityController<Main> mainController;
    Main main;

    /**
     * The BsApplication fields are static and survive between tests, so each test starts with no
     * merchant token, a non-merchant state and iscard true, the value B4 expects to flip only
     * after a claim.
     */
    @Before
    public void resetAppState() {
        BsApplication.merchantstoken = "";
        BsApplication.ismerchants = false;
        BsApplication.iscard = true;
    }

    /**
     * Shortcut that uses this test's own store and application.
     */
    void loginMerchant(int id, boolean sub) {
        loginMerchant(server.store, app, id, sub);
    }

    /** The merchant session as LoginActivity stores it. */
    static void loginMerchant(Store store, Context app, int id, boolean sub) {
        // The token is issued by the stub store, so the stub server accepts requests made with it.
        String token = store.issueToken("merchant", id);
        // The end time is one day ahead, in the format the session check reads. B2 stores a past
        // value instead to force the expired path.
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        app.getSharedPreferences("User", 0).edit().putString("merchantsaccessToken", token)
                .putString("merchantsuserId", "" + id).putString("merchantsendtime", end)
                .putString("merchantsType", "0").putString("childaccount", "" + sub).commit();
        // The static token is set alongside the preferences.
        BsApplication.merchantstoken = token;
    }

    /** The VIP prompt's row as a claim leaves it (no prompt). */
    void vipClaimed(String id) {
        // A row with the securities flag 1 counts as a claim, so the VIP prompt is not shown. B4
        // shows that merely closing the prompt leaves 0, and that an older time makes it ask
        // again.
        DbUser row = new DbUser();
        row.setId(id);
        row.setTime("2026年01月01日");
        row.setIssecurities(1);
        // The row is keyed by the merchant id as text, matching the find("501") lookups in B4.
        new DatabaseHelper(app).insert(row);
    }

    void startMainHere() throws Exception {
        mainController = Robolectric.buildActivity(Main.class).setup();
        main = mainController.get();
        // Waiting for the version request means Main's launch has gone far enough for its tabs to
        // be used.
        waitForRequest("GetAndroidAppVersion");
    }

    /** Main, then its merchant tab (5). */
    ReleaseActivity release() throws Exception {
        startMainHere();
        // This click selects Main's merchant tab, whose tab host then opens on the merchant home.
        main.findViewById(R.id.llayservice).performClick();
        return currentTab(main);
    }

    /** The merchant home after its header arrived. */
    MerchantHomeActivity home() throws Exception {
        final MerchantHomeActivity home = currentTab(release());
        // tvcompany is filled from the header reply, so non-empty text marks the home as loaded.
        waitUntil(() -> ((TextView) home.findViewById(R.id.tvcompany)).length() > 0);
        return home;
    }

    /** The view of that id in the newest shown popup window holding it. */
    static View popup(int id) {
        // Popup windows are added to the window manager, not to an activity's view tree, so they
        // are searched in the manager's list of views.
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The search walks from the newest view backwards, so when several popups share an id, the
        // most recent one wins.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /** The next started activity's intent, checked to be of that class. */
    Intent started(Class<?> cls) {
        // Taking the intent removes it from the queue of started activities, so successive calls
        // check successive starts in order.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A result for Main's tab "MerchantsHome", as the phone hands it on (ActivityGroup routes it to that tab). */
    void resultToMerchantTab(int requestCode, int resultCode, Intent data) throws Exception {
        // dispatchActivityResult is not public. This looks up the overload that takes a
        // ComponentCaller, so it needs an SDK level that has that class.
        Method m = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class,
                Intent.class, ComponentCaller.class, String.class);
        m.setAccessible(true);
        // "MerchantsHome" names the tab. Main's ActivityGroup forwards the result to the activity
        // embedded under that id, as it would for a real result.
        m.invoke(main, "MerchantsHome", requestCode, resultCode, data, null, "result");
    }

    static void pullDown(PullToRefreshView pv) {
        // All events share one timestamp; only their positions drive the view.
        long t = SystemClock.uptimeMillis();
        pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 100, 0));
        // A long drag from y 100 to 1500 in ten moves of 150 pixels each.
        for (int y = 150; y <= 1500; y += 150) pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1500, 0));
        // Advancing ten milliseconds lets the release and the refresh it triggers run their posted
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void B1_tabHostSwitchesMerchantScreens() throws Exception {
        ReleaseActivity release = release();
        // The merchant tab host opens on the merchant home.
        assertTrue(currentTab(release) instanceof MerchantHomeActivity);
        release.findViewById(R.id.rlayservice).performClick();
        assertTrue(currentTab(release) instanceof MerchantServiceActivity);
        // The service screen hides the host's bottom bar, and the notice screen shows it again.
        assertEquals(View.GONE, release.findViewById(R.id.bottom).getVisibility());
        release.findViewById(R.id.rlayMessage).performClick();
        MerchantMessageActivity message = currentTab(release);
        assertEquals(View.VISIBLE, release.findViewById(R.id.bottom).getVisibility());
        // The back arrow on a merchant screen returns to the merchant home, whose tab label is
        // then orange.
        message.findViewById(R.id.ivleft).performClick();
        assertTrue(currentTab(release) instanceof MerchantHomeActivity);
        assertEquals(app.getResources().getColor(R.color.orange), ((TextView) release.findViewById(R.id.tvhome)).getCurrentTextColor());
        // The back key on the host leaves the merchant area for Main's home tab. A null event is
        // enough for this path.
        release.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(currentTab(main) instanceof HomeActivity);
    }

    @Test
    public void B2_noSessionAsksForMerchantLoginThenLoadsHome() throws Exception {
        vipClaimed("501");
        // An end time in the past marks the stored session as expired.
        app.getSharedPreferences("User", 0).edit().putString("merchantsendtime", "2020-01-01 00:00").putString("merchantsuserId", "501").commit();
        ReleaseActivity release = release();
        // The expired session's id is overwritten with an empty string rather than removed.
        assertEquals("", app.getSharedPreferences("User", 0).getString("merchantsuserId", null));
        Intent homeLogin = started(HomeLoginActivity.class);
        assertEquals("0", homeLogin.getStringExtra("Type"));
        // the real merchant login
        Robolectric.buildActivity(HomeLoginActivity.class, homeLogin).setup().get().findViewById(R.id.tvlogin).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        ((TextView) login.findViewById(R.id.edphone)).setText("13900000001");
        // Typing the phone number triggers a check with the server, which has to reply before the
        // form can be submitted.
        waitForRequest("PhoneForManagerAborigineIsValid");
        ((TextView) login.findViewById(R.id.edpass)).setText("123456");
        // The login button becomes clickable only once both fields are acceptable.
        waitUntil(() -> login.findViewById(R.id.tvlogin).isClickable());
        login.findViewById(R.id.tvlogin).performClick();
        waitUntil(() -> "登录成功".equals(toast()));
        // On resume, Main picks up the new session and the merchant tab loads its home.
        mainController.pause().resume();
        MerchantHomeActivity home = currentTab(release);
        waitUntil(() -> "南宁播商".equals(((TextView) home.findViewById(R.id.tvperfect)).getText().toString()));
    }

    @Test
    public void B2_tilesOpenTheirScreens() throws Exception {
        vipClaimed("501");
        loginMerchant(501, false);
        MerchantHomeActivity home = home();
        // The tiles and the page paths are paired by index.
        int[] tiles = {R.id.rlayrelease, R.id.rlayaudit, R.id.rlaymember, R.id.rlaystores, R.id.rlayimage, R.id.rlayteam, R.id.rlayadvertising};
        String[] urls = {"activity/Edit", "activity/List", "salesmanManage/memberCenter", "store/list", "dataStat/list", "BusinessTeam/index", "Boguide/adprice"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Each tile opens MainActivity with PORTAL plus its path and Tag "2".
            Intent page = started(MainActivity.class);
            assertEquals(PORTAL + urls[i], page.getStringExtra("Url"));
            assertEquals("2", page.getStringExtra("Tag"));
        }
        home.findViewById(R.id.rlayguide).performClick();
        assertEquals("https://www.merchant-portal.example/article/guide.html", started(MainActivity.class).getStringExtra("Url"));
        home.findViewById(R.id.ivicon).performClick();
        started(MerchantsSetActivity.class);
        home.findViewById(R.id.tvperfect).performClick();
        started(MerchantsBasisActivity.class);
        // The message row on the home opens the same basis screen as the company name.
        home.findViewById(R.id.rlayMessage).performClick();
        started(MerchantsBasisActivity.class);
        home.findViewById(R.id.tvMore).performClick();
        started(MarketActivity.class);
        // The back arrow on the merchant home leaves for Main's home tab.
        home.findViewById(R.id.ivleft).performClick();
        assertTrue(currentTab(main) instanceof HomeActivity);
    }

    @Test
    public void B3_headerAndStatisticsReloadOnPullDown() throws Exception {
        vipClaimed("501");
        loginMerchant(501, false);
        MerchantHomeActivity home = home();
        assertEquals("13900000001", ((TextView) home.findViewById(R.id.tvcompany)).getText().toString());
        assertEquals("南宁播商", ((TextView) home.findViewById(R.id.tvperfect)).getText().toString());
        // The VIP badge stays hidden while the merchant is not VIP.
        assertEquals(View.GONE, home.findViewById(R.id.circularbg).getVisibility());
        // the layout shows 0 until the statistics arrive, which may come after the header
        waitUntil(() -> "2 9 3".equals(((TextView) home.findViewById(R.id.tvstorenum)).getText() + " "
                + ((TextView) home.findViewById(R.id.tvactivitynum)).getText() + " " + ((TextView) home.findViewById(R.id.tvvisitors)).getText()));
        // The header reply also saves the category name to the preferences.
        assertEquals("餐饮", app.getSharedPreferences("User", 0).getString("categoryName", null));
        // the server's data changes: a pull-down shows it
        JSONObject m = server.store.find("merchants", "id", 501);
        // JSONObject.NULL makes the name a JSON null, so after the reload the header asks for the
        // company name instead, and isVip shows the badge.
        m.put("enterpriseName", JSONObject.NULL);
        m.put("isVip", true);
        pullDown((PullToRefreshView) home.findViewById(R.id.pv));
        waitUntil(() -> ((TextView) home.findViewById(R.id.tvperfect)).getText().toString().equals("请完善公司名称>"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.circularbg).getVisibility());
    }

    @Test
    public void B3_subAccountHeader() throws Exception {
        vipClaimed("601");
        loginMerchant(601, true);
        MerchantHomeActivity home = home();
        // A sub-account's header shows its own label, and the member tile is hidden.
        assertEquals("子账号:店员小李", ((TextView) home.findViewById(R.id.tvperfect)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.rlaymember).getVisibility());
        // This sub-account's statistics show one store.
        waitUntil(() -> "1".equals(((TextView) home.findViewById(R.id.tvstorenum)).getText().toString()));
    }

    @Test
    public void B4_claimsTheFreeVipService() throws Exception {
        // Without vipClaimed no row exists, so the VIP prompt is offered.
        loginMerchant(501, false);
        MerchantHomeActivity home = home();
        // ivexc appears only while the VIP prompt is showing.
        waitUntil(() -> popup(R.id.ivexc) != null);
        popup(R.id.tvconfirm).performClick();
        waitUntil(() -> "领取成功".equals(toast()));
        // A successful claim writes the row with flag 1 and clears iscard.
        assertEquals(1, new DatabaseHelper(app).find("501").isIssecurities());
        assertFalse(BsApplication.iscard);
        assertEquals(2, server.store.list("vipCoupons").size() - 1);
        pullDown((PullToRefreshView) home.findViewById(R.id.pv));
        waitUntil(() -> home.findViewById(R.id.circularbg).getVisibility() == View.VISIBLE);
        // After a claim, the pull-down reloads the badge without asking for coupons again, so
        // GetConpons was called only once.
        assertEquals(1, count("GetConpons"));
    }

    @Test
    public void B4_chinaMobileClaimShowsThePartnerPopup() throws Exception {
        // With merchant 502's coupon entry removed, the claim answers with a second popup holding
        // ivreceive instead of the success toast.
        server.store.remove("vipCoupons", server.store.find("vipCoupons", "merchantId", 502));
        loginMerchant(502, false);
        home();
        waitUntil(() -> popup(R.id.tvconfirm) != null);
        popup(R.id.tvconfirm).performClick();
        waitUntil(() -> popup(R.id.ivreceive) != null);
        popup(R.id.ivreceive).performClick();
        assertEquals(PORTAL + "activity/Edit", started(MainActivity.class).getStringExtra("Url"));
        // On this path no database row is written and iscard stays true.
        assertTrue(BsApplication.iscard);
        assertNull(new DatabaseHelper(app).find("502"));
    }

    @Test
    public void B4_closedPromptAsksAgainAfterADay() throws Exception {
        loginMerchant(501, false);
        MerchantHomeActivity home = home();
        waitUntil(() -> popup(R.id.rlaybg) != null);
        // Tapping the popup's background closes the prompt without claiming.
        popup(R.id.rlaybg).performClick();
        assertNull(popup(R.id.ivexc));
        DbUser row = new DatabaseHelper(app).find("501");
        // Closing still records a row, with flag 0.
        assertEquals(0, row.isIssecurities());
        pullDown((PullToRefreshView) home.findViewById(R.id.pv));
        waitForRequest("GetBasicInfo");
        // The header and statistics are each loaded twice (launch plus pull-down), while coupons
        // are still asked for once, because the row's time is recent.
        waitUntil(() -> count("GetBasicInfo") == 2 && count("GetSpreadActivityStatistics") == 2);
        assertEquals(1, count("GetConpons"));
        // Moving the row's time two days back, in the row's own date format, makes the next
        // pull-down ask for coupons and show the prompt again.
        row.setTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
        new DatabaseHelper(app).update(row);
        pullDown((PullToRefreshView) home.findViewById(R.id.pv));
        waitUntil(() -> popup(R.id.ivexc) != null);
        assertTrue(count("GetConpons") >= 2);
    }

    @Test
    public void B5_scanRedeemsTicket() throws Exception {
        vipClaimed("501");
        loginMerchant(501, false);
        MerchantHomeActivity home = home();
        home.findViewById(R.id.ivsweep).performClick();
        Intent scan = started(ScanCodeActivity.class);
        // the scanner's result reaches the tab host's tab "MerchantsHome" as on a phone
        resultToMerchantTab(999, 999, new Intent().putExtra("result", "BSQ-7001"));
        waitUntil(() -> popup(R.id.tvmarketPrice) != null);
        assertEquals("招牌牛腩粉一碗", ((TextView) popup(R.id.tvmarketPrice)).getText().toString());
        popup(R.id.tvconfirm).performClick();
        waitUntil(() -> "核销成功".equals(toast()));
        JSONObject coupon = server.store.find("coupons", "guid", "BSQ-7001");
        // After redemption the stub store holds orderStatus 4 and verificationType "1" for this
        // coupon.
        assertEquals(4, coupon.getInt("orderStatus"));
        assertEquals("1", coupon.getString("verificationType"));
        // Sending the same code again is answered with the already-redeemed toast.
        resultToMerchantTab(999, 999, new Intent().putExtra("result", "BSQ-7001"));
        waitUntil(() -> "该券已核销".equals(toast()));
    }

    @Test
    public void B6_serviceChatPageDialerAndFileChooser() throws Exception {
        ReleaseActivity release = release();
        release.findViewById(R.id.rlayservice).performClick();
        MerchantServiceActivity service = currentTab(release);
        WebView w = service.findViewById(R.id.wvAll);
        // getView is cast to the platform WebView, so that Robolectric's shadow can report the
        // last loaded URL.
        assertEquals("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&robotFlag=2&source=2",
                shadowOf((android.webkit.WebView) w.getView()).getLastLoadedUrl());
        // tel: links are taken over by the client (it returns true) and turned into a dial intent.
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(w, "tel:4001234567"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        final List<Object> answers = new ArrayList<Object>();
        // The callback records the first URI, or "none" when the page is answered with null.
        ValueCallback<Uri[]> page = v -> answers.add(v == null ? "none" : v[0]);
        // the page's file input; storage not allowed yet: asked for, no picker
        w.getWebChromeClient().onShowFileChooser(w, page, null);
        // Idling lets the chooser's popup show before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        popup(R.id.txt_picture).performClick();
        // Without storage permission, choosing a picture requests the permission instead of
        // opening the picker.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(service).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // cancelled: the page hears it
        w.getWebChromeClient().onShowFileChooser(w, page, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling answers the page's callback with null.
        popup(R.id.txt_cancel).performClick();
        assertEquals("none", answers.get(0));
        // allowed: the picked picture goes to the page
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        w.getWebChromeClient().onShowFileChooser(w, page, null);
        shadowOf(Looper.getMainLooper()).idle();
        popup(R.id.txt_picture).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(app).getNextStartedActivity().getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Request code 12 with RESULT_OK hands the picked URI on to the page's callback.
        resultToMerchantTab(12, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(1));
        service.findViewById(R.id.ivleft).performClick();
        assertTrue(currentTab(release) instanceof MerchantHomeActivity);
    }

    @Test
    public void B7_noticeMenuOpensBothLists() throws Exception {
        vipClaimed("501");
        loginMerchant(501, false);
        ReleaseActivity release = release();
        release.findViewById(R.id.rlayMessage).performClick();
        MerchantMessageActivity menu = currentTab(release);
        menu.findViewById(R.id.rlaysecurities).performClick();
        assertEquals("1", started(MerchantsMessage.class).getStringExtra("Filter"));
        menu.findViewById(R.id.rlayactivity).performClick();
        assertEquals("2", started(MerchantsMessage.class).getStringExtra("Filter"));
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(currentTab(release) instanceof MerchantHomeActivity);
    }

    @Test
    public void B8_landingOpensMerchantLogin() throws Exception {
        startMainHere();
        // Tab 6 is selected directly; on this path it shows the merchant landing page.
        main.getTabHost().setCurrentTab(6);
        MerchantsHomepageActivity landing = currentTab(main);
        landing.findViewById(R.id.tvperfect).performClick();
        assertEquals("0", started(HomeLoginActivity.class).getStringExtra("Type"));
        landing.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(currentTab(main) instanceof HomeActivity);
    }

    static String title(GridView gv, int i) {
        // Builds a fresh row view from the adapter to read its title, independent of what the grid
        // has laid out.
        return ((TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.tvmessagetitle)).getText().toString();
    }

    MerchantsMessage notices(String filter) {
        // The Filter extra selects the list and its title: "1" gives system notices, "2" important
        // notices.
        return Robolectric.buildActivity(MerchantsMessage.class, new Intent(app, MerchantsMessage.class).putExtra("Filter", filter)).setup().get();
    }

    @Test
    public void B9_noticesByFilterPagedByTen() throws Exception {
        loginMerchant(501, false);
        // Adds eleven type-1 notices. The assertions expect twelve in all, so the first page holds
        // ten, one load-more brings the other two, and the last one added ends up at index 11.
        for (int i = 0; i < 11; i++) {
            server.store.array("shopMessages").put(new JSONObject().put("title", "公告" + i).put("shopMessageHistoryType", 1)
                    .put("parameter", "").put("details", "").put("pictureUrl", "").put("entityId", 10 + i)
                    .put("creationTime", "2026-12-03T10:00:00").put("messageType", 1));
        }
        MerchantsMessage system = notices("1");
        assertEquals("系统公告", ((TextView) system.findViewById(R.id.tvtitle)).getText().toString());
        GridView gv = system.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null);
        assertEquals(10, gv.getAdapter().getCount());
        loadMore(system.findViewById(R.id.pv));
        waitUntil(() -> gv.getAdapter().getCount() == 12);
        assertEquals("公告10", title(gv, 11));
        MerchantsMessage important = notices("2");
        assertEquals("重要通知", ((TextView) important.findViewById(R.id.tvtitle)).getText().toString());
        GridView gv2 = important.findViewById(R.id.gv);
        waitUntil(() -> gv2.getAdapter() != null);
        assertEquals(1, gv2.getAdapter().getCount());
        assertEquals("活动审核通过", title(gv2, 0));
        // Removing the only type-2 notice leaves that list empty, and a newly opened screen then
        // shows the no-messages toast.
        server.store.remove("shopMessages", server.store.find("shopMessages", "shopMessageHistoryType", 2));
        notices("2");
        waitUntil(() -> "还没有什么消息".equals(toast()));
    }
}
