/*
 * Checks the app's web screens (WakeWebActivity, WEBActivity and the MainActivity container) for
 * page setup, session cookies, refreshes on resume, Back handling, link interception, load errors
 * and the page's file chooser. The clients the view holds are taken from the system WebView's
 * shadow and called directly with hand-built requests, errors and callbacks. The shadow's records
 * (reload and goBack counts, last loaded URL, extra headers) show how the screen reacted. Static
 * flags on BsApplication steer MainActivity's resume and are reset before each test. Picker,
 * cropper and permission results are fed back through ShadowActivity.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.js.ContactJS;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * S-7 … S-13: the web screens. Under Robolectric the X5 WebView runs on the system WebView, whose
 * shadow records what is loaded; the engine's callbacks are called on the clients the view holds.
 */
public class WebContainerJobsTest extends HostTest {
    /**
     * PAGE is opened as a standalone screen with Tag "1", and CART is the address the cart tab
     * loads.
     */
    private static final String PAGE = "https://www.app-one.example/index.html#/activity/list";
    private static final String CART = "https://common.mall-backend.example/mall-h5/#/shopcart/index";

    @Before
    public void resetFlags() {
        // These statics live outside any activity. Setting them before each test keeps one test's
        // changes from choosing another test's resume path, and with iscard true no popup is
        // expected.
        BsApplication.iscard = true;
        BsApplication.isLoginBack = false;
        BsApplication.ispush = false;
        BsApplication.iscamera = false;
    }

    /** The shop cart tab of Main, as the bottom bar opens it. */
    private MainActivity cartTab() throws Exception {
        // Waits for Main's version request to be sent before clicking llayrelease, which selects
        // the cart tab; currentTab returns that tab's activity.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        waitForRequest("GetAndroidAppVersion");
        c.get().findViewById(R.id.llayrelease).performClick();
        return currentTab(c.get());
    }

    private ActivityController<MainActivity> open(String url, String tag) {
        // Tag "1" makes the page get the user session and Tag "2" the merchant session, as S9
        // checks.
        Intent intent = new Intent(app, MainActivity.class).putExtra("Url", url).putExtra("Tag", tag);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static WebView web(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static android.webkit.WebView sys(WebView web) {
        // Under Robolectric getView() returns the system WebView, so the cast holds and the shadow
        // below can be reached.
        return (android.webkit.WebView) web.getView();
    }

    private static ShadowWebView engine(WebView web) {
        return shadowOf(sys(web));
    }

    private static String cookies(String url) {
        // Idles the main looper first so cookie work queued there has run before the cookies are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return CookieManager.getInstance().getCookie(url);
    }

    private static void back(Activity screen) {
        // Asserts that onKeyDown returned true, meaning the screen took Back itself.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** A request as the engine hands it to shouldOverrideUrlLoading / onReceivedError. */
    private static WebResourceRequest request(final String url) {
        // A main-frame GET with a user gesture and no headers, so the clients take their
        // main-frame branches.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private MainActivity openForPhotos() {
        return open(PAGE, "1").get();
    }

    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Views are matched on text containing the string, ignoring case. get(0) throws if no
        // option carries the text.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void S7_wakeScreenConfiguresABlankPage() {
        // The page arrives only as the intent data, and getUrl stays null because the screen loads
        // nothing.
        Intent intent = new Intent(app, WakeWebActivity.class).setData(Uri.parse(PAGE));
        WebView web = web(Robolectric.buildActivity(WakeWebActivity.class, intent).setup().get(), R.id.weall);
        assertNull(web.getUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
    }

    @Test
    public void S8_webScreenShowsItsPageAndKeepsLinks() {
        Intent intent = new Intent(app, WEBActivity.class).putExtra("Url", PAGE).putExtra("title", "活动");
        WEBActivity screen = Robolectric.buildActivity(WEBActivity.class, intent).setup().get();
        WebView web = web(screen, R.id.wvAll);
        // The "title" extra becomes the activity title, and the "Url" extra is loaded into wvAll.
        assertEquals("活动", screen.getTitle().toString());
        assertEquals(PAGE, web.getUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String next = "https://www.app-one.example/index.html#/activity/1";
        // Returning true means the client loaded the link itself, so the view's URL follows the
        // new address.
        assertTrue(engine(web).getWebViewClient().shouldOverrideUrlLoading(sys(web), request(next)));
        assertEquals(next, web.getUrl());
    }

    @Test
    public void S9_cartTabOpensItsPageWithTheCenterSession() throws Exception {
        // Each stored value reaches the cart page as a cookie: CenterId as clientUserId and
        // CenterAccess as token, with phone and latitude under their own names.
        app.getSharedPreferences("User", 0).edit().putString("CenterId", "c1").putString("CenterAccess", "ctok")
                .putString("phone", "13800000000").putString("latitude", "22.8").commit();
        WebView web = web(cartTab(), R.id.weall);
        assertEquals(CART, web.getUrl());
        assertEquals("bsyq,android Android_app/1.0.0", web.getSettings().getUserAgentString());
        // The page can call into the app through the JavaScript interface named "control".
        assertTrue(engine(web).getJavascriptInterface("control") instanceof ContactJS);
        String set = cookies(CART);
        for (String c : new String[]{"clientUserId=c1", "token=ctok", "phone=13800000000", "latitude=22.8"}) {
            // The full cookie string is the failure message, so a missing cookie shows what was
            // set instead.
            assertTrue(set, set.contains(c));
        }
    }

    @Test
    public void S9_userAndMerchantPagesGetTheirSessions() throws Exception {
        // Both sessions are stored, and the Tag decides which one the page receives.
        app.getSharedPreferences("User", 0).edit().putString("accessToken", "utok").putString("userId", "7")
                .putString("phone", "13800000000").putString("endtime", "2030-01-01 10:00").putString("shoptoken", "st")
                .putString("merchantsaccessToken", "mtok").putString("merchantsuserId", "9").putString("childaccount", "true").commit();
        ActivityController<MainActivity> c = open(PAGE, "1");
        String set = cookies(PAGE);
        // The user token gets a "Bearer " prefix, phone is sent as userName and endtime as
        // Expires.
        for (String k : new String[]{"token=Bearer utok", "userId=7", "userName=13800000000", "Expires=2030-01-01 10:00", "shoptoken=st", "CityCode=4509"}) {
            assertTrue(set, set.contains(k));
        }
        String shop = "https://www.app-one.example/index.html#/store/edit";
        // Pause, newIntent and resume reuse the same screen; the new Tag "2" page is loaded and
        // gets the merchant session, with childaccount sent as isSubUser.
        c.pause();
        c.newIntent(new Intent(app, MainActivity.class).putExtra("Url", shop).putExtra("Tag", "2"));
        c.resume();
        assertEquals(shop, web(c.get(), R.id.weall).getUrl());
        set = cookies(shop);
        for (String k : new String[]{"token=Bearer mtok", "userId=9", "isSubUser=true"}) {
            assertTrue(set, set.contains(k));
        }
    }

    @Test
    public void S10_resumeKeepsTheSessionFresh() throws Exception {
        app.getSharedPreferences("User", 0).edit().putString("accessToken", "old").commit();
        ActivityController<MainActivity> c = open(PAGE, "1");
        WebView web = web(c.get(), R.id.weall);
        app.getSharedPreferences("User", 0).edit().putString("accessToken", "new").commit();
        // With isLoginBack set, resume rewrites the token cookie from preferences and reloads the
        // page exactly once.
        BsApplication.isLoginBack = true;
        c.pause().resume();
        assertTrue(cookies(PAGE).contains("token=Bearer new"));
        assertEquals(1, engine(web).getReloadInvocations());
        // With ispush set, the resume path posts delayed work that sets isMerchant back to true
        // and calls refreshToken() in the page.
        BsApplication.ispush = true;
        BsApplication.isMerchant = false;
        c.pause().resume();
        // Three seconds of looper time let that delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("removeLocationStore() ran once", BsApplication.isMerchant);
        assertEquals("javascript:refreshToken();", engine(web).getLastLoadedUrl());
        // With iscard false, resume shows a popup after a delay. Its ivreceive button closes it
        // and loads the activity edit page.
        BsApplication.iscard = false;
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.ivreceive).performClick();
        assertFalse(pop.isShowing());
        assertEquals("https://www.app-one.example/index.html#/activity/Edit", web.getUrl());
    }

    @Test
    public void S11_backStepsThroughThePageThenLeaves() throws Exception {
        MainActivity cart = cartTab();
        WebView web = web(cart, R.id.weall);
        ShadowWebView engine = engine(web);
        // A one-element array lets the lambda record that the hide callback ran.
        final boolean[] hidden = {false};
        // Entering fullscreen video shows fl_video, hides the web layout rlayweb and turns the
        // screen to landscape.
        engine.getWebChromeClient().onShowCustomView(new View(cart), () -> hidden[0] = true);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.fl_video).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.rlayweb).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, cart.getRequestedOrientation());
        // Back while the video is fullscreen calls the hide callback and brings back the web
        // layout without touching history, so goBack stays at 0.
        back(cart);
        assertTrue("fullscreen video: Back leaves it", hidden[0]);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.rlayweb).getVisibility());
        assertEquals(0, engine.getGoBackInvocations());
        engine.setCanGoBack(true);
        // On this payment page one Back calls goBack twice, so the count jumps from 0 to 2.
        web.loadUrl("https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assigned_eid=1");
        back(cart);
        assertEquals(2, engine.getGoBackInvocations());
        // On the store edit page Back first calls saveRealTimeData() in the page and then goes
        // back once, giving 3.
        web.loadUrl("https://www.app-one.example/index.html#/store/edit");
        back(cart);
        assertEquals("javascript:saveRealTimeData();", engine.getLastLoadedUrl());
        assertEquals(3, engine.getGoBackInvocations());
        // The toolbar's left button goes back the same way, giving 4.
        cart.findViewById(R.id.ivleft).performClick();
        assertEquals(4, engine.getGoBackInvocations());
        cart.findViewById(R.id.ivshare).performClick();
        // The share dialog appears only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The page is no longer CART, so with no history Back finishes the screen. In the next
        // test the cart address itself switches tabs.
        engine.setCanGoBack(false);
        back(cart);
        assertTrue(cart.isFinishing());
    }

    @Test
    public void S11_backOnTheCartWithNoHistoryShowsTheHomeTab() throws Exception {
        MainActivity cart = cartTab();
        // Tab activities are hosted by Main's TabHost, so getParent is Main.
        Main main = (Main) cart.getParent();
        assertEquals(CART, web(cart, R.id.weall).getUrl());
        back(cart);
        assertFalse(cart.isFinishing());
        // With no history on CART, Back keeps the screen and selects tab index 1, the home tab.
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(currentTab(main) instanceof HomeActivity);
    }

    @Test
    public void S12_specialLinksLeaveThePageAndLoadErrorsAreHandled() throws Exception {
        MainActivity screen = open(PAGE, "1").get();
        WebView web = web(screen, R.id.weall);
        ShadowWebView engine = engine(web);
        android.webkit.WebViewClient client = engine.getWebViewClient();
        // A custom-scheme payment link is taken over and handed to the system as an ACTION_VIEW
        // intent carrying the link.
        assertTrue(client.shouldOverrideUrlLoading(sys(web), request("weixin://wap/pay?prepayid=1")));
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", wx.getDataString());
        // tel: links open the dialer with ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(sys(web), request("tel:10086")));
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        // This payment web link is loaded with a Referer header set to the site's origin.
        client.shouldOverrideUrlLoading(sys(web), request("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1"));
        assertEquals("https://www.app-one.example", engine.getLastAdditionalHttpHeaders().get("Referer"));
        // an engine that asks with the link text alone: no Alipay installed -> install dialog
        shadowOf(app).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=1"));
        shadowOf(app).checkActivities(false);
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // timeout -> 刷新 reloads
        client.onReceivedError(sys(web), request(PAGE), new WebResourceError() {
            // -8 is WebViewClient.ERROR_TIMEOUT, the error code the timeout dialog is shown for.
            public int getErrorCode() { return -8; }
            public CharSequence getDescription() { return "timeout"; }
        });
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertEquals("加载超时。。。请刷新！", ((TextView) timeout.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, and it reloads the page once.
        timeout.findViewById(android.R.id.button1).performClick();
        assertEquals(1, engine.getReloadInvocations());
        // SSL error -> cancelled
        SslErrorHandler ssl = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(sys(web), ssl, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), PAGE));
        assertTrue(((ShadowSslErrorHandler) Shadow.extract(ssl)).wasCancelCalled());
    }

    @Test
    public void S13_fileInputPicksFromTheAlbumIntoTheCropper() throws Exception {
        MainActivity screen = openForPhotos();
        WebView web = web(screen, R.id.weall);
        // Starts as "pending" so a callback that was never called can be told apart from one
        // called with null.
        final Object[] given = {"pending"};
        // Returning true tells the engine the app handles the chooser. The params argument is null
        // here.
        assertTrue(engine(web).getWebChromeClient().onShowFileChooser(sys(web), v -> given[0] = v, null));
        clickText(ShadowDialog.getLatestDialog(), "相册");
        // The album choice first asks for storage permission under code 1002, and the shadow
        // records that request as an activity started for a result.
        assertEquals(1002, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the album picker starts as ACTION_PICK with request code
        // 12.
        screen.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(12, pick.requestCode);
        // The picked image goes into the cropper (request 3), and the page's callback is still not
        // called.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        assertEquals(3, crop.requestCode);
        assertEquals("the page is not handed the picture", "pending", given[0]);
        // Cancelling the crop hands the page null, which ends its pending file request.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(given[0]);
    }

    @Test
    public void S13_cameraWaitsForItsPermission() throws Exception {
        MainActivity screen = openForPhotos();
        WebView web = web(screen, R.id.weall);
        engine(web).getWebChromeClient().onShowFileChooser(sys(web), v -> { }, null);
        clickText(ShadowDialog.getLatestDialog(), "相机");
        // The camera choice asks for CAMERA permission under code 1001 and starts nothing else
        // yet.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1001, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // While permission is denied, no camera activity is started.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the camera starts as ACTION_IMAGE_CAPTURE with request code 11.
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(11, camera.requestCode);
    }
}
