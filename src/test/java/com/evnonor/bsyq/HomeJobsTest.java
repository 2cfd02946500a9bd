/*
 * Robolectric tests of the home tab, the first tab of the main screen, together with helpers that
 * the city-page tests import. Setup resets static app state: tokens, the city code and the network
 * manager's _Table map. It also swaps the WeChat API for a dynamic proxy that records each request
 * in the shared wechat list. logIn gets tokens from the stub server's store, locateIn sets the
 * device fix and the geocoder's answer, and tapBanner and cell make views clickable without a real
 * layout pass. Expected values are often computed from the stub store's activities, products and
 * data, so the asserts follow the seeded data.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.activity.CityActivity;
import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.activity.ServiceActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.stub.StubServer;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.youth.banner.Banner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** H-1 … H-6: the home tab (Main tab 1). */
public class HomeJobsTest extends HostTest {
    /** what the app asked WeChat to do (WeChat itself is not installed here) */
    static final List<BaseReq> wechat = new ArrayList<>();

    /**
     * Runs before each test, so every test starts logged out, in the default city, with an empty
     * WeChat list.
     */
    @Before
    public void loggedOutWithWeChatRecorded() throws Exception {
        fresh();
        recordWeChat();
    }

    /** Logged out, default city, and no screen of an earlier test listening for late replies. */
    static void fresh() throws Exception {
        // Empty tokens mean logged out; 4509 is the default city, which H5 shows as 玉林.
        BsApplication.token = "";
        BsApplication.mToken = "";
        BsApplication.code = "4509";
        // _Table is private, so it is read by reflection from the NetVolleyManager singleton and
        // its map is emptied.
        Field table = NetVolleyManager.class.getDeclaredField("_Table");
        table.setAccessible(true);
        ((java.util.Map<?, ?>) table.get(NetVolleyManager.GetInstance())).clear();
    }

    /** Puts a recorder in place of the app's WeChat API: every sendReq is kept in {@link #wechat}. */
    static void recordWeChat() {
        // Cleared first, so index 0 is always the first WeChat request of the current test.
        wechat.clear();
        // The proxy implements IWXAPI alone and answers every call on it.
        BsApplication.wx_api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("sendReq")) wechat.add((BaseReq) args[0]);
                    Class<?> r = m.getReturnType();
                    // sendReq returns true and other boolean methods false; int methods return 0,
                    // and all other methods return null.
                    return r == boolean.class ? Boolean.valueOf(m.getName().equals("sendReq")) : r == int.class ? Integer.valueOf(0) : null;
                });
    }

    /** A user session of that user id, as the login screen leaves it. */
    static String logIn(StubServer server, int userId) {
        // Issues a user token for the id and a mall token for "c" plus the id, e.g. user 1 gives
        // "c1"; the user token is returned.
        BsApplication.token = server.store.issueToken("user", userId);
        BsApplication.mToken = server.store.issueToken("mall", "c" + userId);
        return BsApplication.token;
    }

    /** Sets the phone's fix and the city the geocoder names for it (the Tencent stand-in reads both). */
    static void locateIn(Application app, String city) throws Exception {
        // The private static singleton is cleared, so getInstance below builds the manager again.
        Field f = TencentLocationManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null); // made again on this test's application
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix sits at 22.8, 108.3; H5 and H10 read these values back from the "User"
        // preferences.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.8);
        fix.setLongitude(108.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        // The geocoder is read from the manager's private field; a null city gives an empty
        // address list, so there is a fix but no city.
        shadowOf((Geocoder) ReflectionHelpers.getField(TencentLocationManager.getInstance(app), "geocoder")).setFromLocation(city == null ? Collections.<Address>emptyList() : Collections.singletonList(a));
    }

    /** The user answers the app's location request with "allow". */
    static void allowLocation(Application app, Activity asking) {
        // Grants both permissions, then sends the result for the request code the activity last
        // asked with; the result arrays hold only the fine permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int code = shadowOf(asking).getLastRequestedPermission().requestCode;
        asking.onRequestPermissionsResult(code, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /** Taps the page at that position of a carousel. */
    static void tapBanner(Banner banner, int position) throws Exception {
        // A banner's first child is the ViewPager that holds its pages.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        pager.setCurrentItem(position, false);
        // An exact 1080 by 600 measure and layout make the pager create and place its page views;
        // without them there may be no child to click.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        // A child's index need not match its adapter position, so the private position field of
        // each child's layout params is read instead.
        Field at = ViewPager.LayoutParams.class.getDeclaredField("position");
        at.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLayoutParams() instanceof ViewPager.LayoutParams && at.getInt(page.getLayoutParams()) == position) {
                page.performClick();
                return;
            }
        }
        // No laid-out child holds that position.
        throw new AssertionError("no page " + position);
    }

    /** The view of a RecyclerView cell at that position, bound as the list binds it. */
    static View cell(RecyclerView rv, int position) {
        // Makes and binds a new holder for the position's view type, so it works with no layout
        // pass; each call gives a new view.
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /**
     * The view must be a TextView, or the cast fails.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the latest dialog is showing and that its message matches, then returns it so
     * the caller can press a button.
     */
    static Dialog dialogSaying(String msg) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals(msg, text(d.getWindow().getDecorView(), android.R.id.message));
        return d;
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Throws if nothing was started, because the intent is null.
     */
    private void assertStarted(Class<?> cls) {
        Intent i = next();
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }

    private HomeActivity home() throws Exception {
        // The main screen opens on the home tab.
        Main main = startMain();
        HomeActivity home = currentTab(main);
        // Waits for the latest-products request and the visible panel, then drains the intents
        // started while loading.
        waitForRequest("gm/product/latest");
        waitUntil(() -> home.findViewById(R.id.llayIndustry).getVisibility() == View.VISIBLE);
        while (next() != null) { }
        return home;
    }

    @Test
    public void H1_hubButtonsOpenTheirScreens() throws Exception {
        // Logged in, so scan and messages open their screens instead of the login page.
        logIn(server, 1);
        HomeActivity home = home();
        home.findViewById(R.id.rlaysearch).performClick();
        assertStarted(SearchPageActivity.class);
        home.findViewById(R.id.tvMore).performClick();
        Intent more = next();
        assertEquals(SearchDetails.class.getName(), more.getComponent().getClassName());
        assertEquals("2", more.getStringExtra("tag"));
        home.findViewById(R.id.ivMessage).performClick();
        assertStarted(MyMessAgeHomeActivity.class);
        home.findViewById(R.id.ivScan).performClick();
        Intent scan = next();
        assertEquals(CardActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("2", scan.getStringExtra("filter"));
        home.findViewById(R.id.ivbigstage).performClick();
        assertEquals("https://m.mall-site.example/ledvideo/bo/index.aspx", next().getStringExtra("Url"));
        home.findViewById(R.id.ivhomesever).performClick();
        assertStarted(ServiceActivity.class);
        home.findViewById(R.id.rlayIndustry).performClick();
        Intent welfare = next();
        assertEquals("https://common.mall-site.example/mall-h5/#/homepage/publicwelfare", welfare.getStringExtra("Url"));
        // The public-welfare page opens with Tag "3", while activity pages use "1".
        assertEquals("3", welfare.getStringExtra("Tag"));
        // the first of the three latest products: its first sales store
        home.findViewById(R.id.llayindustry1).performClick();
        // The expected address uses the newest product's id and the first id in salesStoreIds,
        // e.g. "5,7" gives storeId=5.
        JSONObject latest = latestProducts().get(0);
        String store = latest.getString("salesStoreIds").split(",")[0];
        assertEquals("https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=" + latest.getInt("id") + "&storeId=" + store,
                next().getStringExtra("Url"));
    }

    @Test
    public void H1_scanAndMessagesAskForLoginWithoutToken() throws Exception {
        // No logIn, so both icons lead to the login page.
        HomeActivity home = home();
        home.findViewById(R.id.ivScan).performClick();
        assertStarted(CommonLoginActivity.class);
        home.findViewById(R.id.ivMessage).performClick();
        assertStarted(CommonLoginActivity.class);
    }

    /** The mall's platform-0 products, newest first (what the latest panel shows). */
    private List<JSONObject> latestProducts() {
        // optInt gives 0 when platform is missing, so such products count too.
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : server.store.list("products")) if (p.optInt("platform") == 0) all.add(p);
        // createTime is compared as a string, newest first, which orders correctly only if all
        // times share one fixed format.
        all.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        return all;
    }

    @Test
    public void H2_productFeedCountsAndLatestPanel() throws Exception {
        HomeActivity home = home();
        RecyclerView gv = home.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null && gv.getAdapter().getItemCount() == 11); // 10 products + the ad cell
        // the counts and the latest panel come on replies of their own
        waitUntil(() -> text(home, R.id.tvleftnum).length() > 0 && text(home, R.id.tvdiscountprice).length() > 0);
        // Sums free orders and views over all activities; a missing field adds 0.
        int people = 0;
        int views = 0;
        for (JSONObject a : server.store.list("activities")) {
            people += a.optInt("orderTotalOfFree");
            views += a.optInt("views");
        }
        assertEquals("参与人数:" + people, text(home, R.id.tvleftnum));
        assertEquals("浏览量:" + views, text(home, R.id.tvmiddle));
        // the two counts read apart on the row: the views count follows the people count
        RelativeLayout.LayoutParams row = (RelativeLayout.LayoutParams) home.findViewById(R.id.tvmiddle).getLayoutParams();
        assertEquals(R.id.tvleftnum, row.getRule(RelativeLayout.RIGHT_OF));
        // The price is truncated to an int, e.g. 19.9 shows as "¥19".
        assertEquals("¥" + (int) latestProducts().get(0).getDouble("minPrice"), text(home, R.id.tvdiscountprice));
        // load-more asks for page 2 and appends it
        loadMore(home.findViewById(R.id.refreshLayout));
        waitForRequest("current=2&size=10");
        // After page 2 the list holds every platform-0 product plus the ad cell, e.g. 14 products
        // give 15 items.
        int total = latestProducts().size();
        waitUntil(() -> gv.getAdapter().getItemCount() == total + 1);
    }

    @Test
    public void H3_bannersOpenPagesAndMiniPrograms() throws Exception {
        // an ad whose jump address is empty: a tap on it does nothing
        server.store.array("ads").put(new JSONObject("{id: 99, positionName: carousel, cityCode: '4509', pictureUrl: 'https://www.shop-service.example/image/x.png', jumpUrl: '', priority: 9}"));
        HomeActivity home = home();
        Banner carousel = home.findViewById(R.id.banner);
        // The carousel fills in on a later reply, so the test waits for 3 pages.
        waitUntil(() -> ((ViewPager) carousel.getChildAt(0)).getAdapter() != null
                && ((ViewPager) carousel.getChildAt(0)).getAdapter().getCount() == 3);
        tapBanner(carousel, 0);
        Intent page = next();
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=1", page.getStringExtra("Url"));
        assertEquals("1", page.getStringExtra("Tag"));
        tapBanner(carousel, 1);
        // The second page launches a mini program with type 0 instead of opening a page.
        WXLaunchMiniProgram.Req live = (WXLaunchMiniProgram.Req) wechat.get(0);
        assertEquals("pages/golive?id=1001", live.path);
        assertEquals(0, live.miniprogramType);
        // The empty-address page starts nothing and sends nothing to WeChat.
        tapBanner(carousel, 2);
        assertNull(next());
        assertEquals(1, wechat.size());
        tapBanner(home.findViewById(R.id.viewTemporary), 0);
        // Index 1, because the carousel's live page made request 0.
        WXLaunchMiniProgram.Req mini = (WXLaunchMiniProgram.Req) wechat.get(1);
        assertEquals("gh_0123456789ab", mini.userName);
        assertEquals("pages/home", mini.path);
    }

    @Test
    public void H4_ringEntriesOpenTheirPages() throws Exception {
        HomeActivity home = home();
        ViewGroup ring = home.findViewById(R.id.ringView_half_right);
        // The ring must have its 8 entries before they are tapped by index.
        assertEquals(8, ring.getChildCount());
        ring.getChildAt(0).performClick();
        assertEquals("https://m.mall-site.example/daily/article_list_v5.aspx", next().getStringExtra("Url"));
        ring.getChildAt(4).performClick();
        assertEquals("YOUR_MINI_PROGRAM_ID", ((WXLaunchMiniProgram.Req) wechat.get(0)).userName);
        ring.getChildAt(5).performClick();
        Intent stage = next();
        assertEquals(MainBigstageActivity.class.getName(), stage.getComponent().getClassName());
        ring.getChildAt(3).performClick();
        assertEquals("https://www.live-site.example/client/index.html#/live-playback", next().getStringExtra("Url"));
        ring.getChildAt(6).performClick();
        // Entry 6 first fetches the room file and launches only after the reply, so the test waits
        // for the second WeChat request.
        waitForRequest("/client/room.txt");
        waitUntil(() -> wechat.size() == 2);
        assertEquals("pages/golive?id=" + server.store.data.getString("liveRoomId"), ((WXLaunchMiniProgram.Req) wechat.get(1)).path);
    }

    @Test
    public void H5_locatedCityIsOfferedAndPickedCityReloads() throws Exception {
        // Set before the screen starts, so the locate that follows the start sees this fix and
        // city.
        locateIn(app, "南宁市");
        HomeActivity home = home();
        // Answers the permission request the home tab made at start.
        allowLocation(app, home);
        Dialog offer = null;
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        offer = dialogSaying("切换当前南宁城市，了解身边商友圈。");
        // The latitude is stored as text from the fix that locateIn set.
        assertEquals("22.8", app.getSharedPreferences("User", Context.MODE_PRIVATE).getString("latitude", ""));
        offer.findViewById(android.R.id.button1).performClick();
        // Accepting switches to 4501 and shows the city without the 市 of the geocoder's locality.
        assertEquals("4501", BsApplication.code);
        assertEquals("南宁", text(home, R.id.tvcity));
        waitForRequest("positionName=indexFixedPosition&CityCode=4501");
        // the city picker: 玉林 from the list
        home.findViewById(R.id.tvcity).performClick();
        Intent pick = next();
        assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());
        // Steps by hand the same way pickCity does.
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        ((android.widget.EditText) city.findViewById(R.id.sh)).setText("玉林");
        android.widget.ListView found = city.findViewById(R.id.search_result);
        found.getAdapter().getView(0, null, found).findViewById(R.id.llayItem).performClick();
        shadowOf(home).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("4509", BsApplication.code);
        assertEquals("玉林", text(home, R.id.tvcity));
        // The history holds only the picked city; accepting the located city left no entry in it.
        assertEquals("[{\"name\":\"玉林\",\"code\":\"4509\"}]",
                app.getSharedPreferences("HistoryCity", Context.MODE_PRIVATE).getString("CityResult", ""));
        waitForRequest("positionName=indexFixedPosition&CityCode=4509");
    }

    @Test
    public void H5_blockedLocationShowsTheSettingsTip() throws Exception {
        // No permission is granted, so location stays refused.
        HomeActivity home = home();
        // asked once at start and refused for good: the city button only shows the tip
        home.findViewById(R.id.tvcity).performClick();
        // The city button opens no picker here.
        assertNull(next());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).contains("【定位】"));
    }

    @Test
    public void H6_shareLinkCarriesTheSalesmanIdentity() throws Exception {
        logIn(server, 2); // an approved salesman
        Main main = startMain();
        HomeActivity home = currentTab(main);
        // Switching away pauses the home tab.
        main.findViewById(R.id.llaytype).performClick(); // the home tab pauses: the salesman is looked up
        // A log under "_Identity" is the sign that the lookup has run.
        waitUntil(() -> !org.robolectric.shadows.ShadowLog.getLogsForTag("_Identity").isEmpty());
        main.findViewById(R.id.llayhome).performClick(); // back: the share data is read again
        // The expected link is the stub's share address plus this salesman's identity.
        String shareUrl = server.store.data.getJSONObject("homeShareData").getString("shareUrl") + "?identity=SM20260002";
        waitUntil(() -> "SM20260002".equals(app.getSharedPreferences("User", Context.MODE_PRIVATE).getString("Salesmanid", "")));
        // back-to-top is hidden on a fresh home tab: share and service still sit at the bottom right, clear of the top bar
        Rect share = onScreen(home, R.id.ivhomeshare), service = onScreen(home, R.id.ivhomesever);
        // Share must be on screen and above service, and service must sit in the lower half of the
        // window.
        assertTrue(share.top >= 0 && share.bottom <= service.top && service.bottom > main.getWindow().getDecorView().getHeight() / 2);
        // Service must not overlap the scan or message icons in the top bar.
        assertFalse(Rect.intersects(service, onScreen(home, R.id.ivScan)) || Rect.intersects(service, onScreen(home, R.id.ivMessage)));
        home.findViewById(R.id.ivhomeshare).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // Copy link puts the address on the clipboard and shows a toast.
        pop.getContentView().findViewById(R.id.rlayLink).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shareUrl, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());
        home.findViewById(R.id.ivhomeshare).performClick();
        // The WeChat row starts a chooser whose EXTRA_INTENT is the send intent checked below.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rlayWeChat).performClick();
        Intent chooser = next();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(shareUrl));
    }

    private static Rect onScreen(Activity activity, int id) {
        // Builds the view's rectangle from its screen position and its size.
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void H21_bigStagePageSharesWhatThePageHandsOver() throws Exception {
        String url = "https://m.mall-site.example/ledvideo/bo/index.aspx";
        MainBigstageActivity stage = Robolectric.buildActivity(MainBigstageActivity.class,
                new Intent(app, MainBigstageActivity.class).putExtra("Url", url)).setup().get();
        // The SDK WebView wraps a platform WebView, and the shadow of that inner view records the
        // loaded address and the JS interfaces.
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) stage.findViewById(R.id.weall)).getView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        com.evnonor.bsyq.js.SlideJS bridge = (com.evnonor.bsyq.js.SlideJS) shadowOf(web).getJavascriptInterface("control");
        // The page hands its share data over the "control" bridge as a JSON string.
        bridge.WebCallShareMethod("{shareTitle: '大戏台', shareDes: '今晚开演', shareImage: '', shareUrl: 'https://m.mall-site.example/ledvideo/bo/1', sharetype: '1'}");
        // Lets the main looper run whatever the bridge posted before share is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        stage.findViewById(R.id.ivshare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog board = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share board is the WeChat entry.
        board.getListView().performItemClick(null, 0, 0); // 微信
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://m.mall-site.example/ledvideo/bo/1"));
        // The left button closes the page.
        stage.findViewById(R.id.ivleft).performClick();
        assertTrue(stage.isFinishing());
    }
}
