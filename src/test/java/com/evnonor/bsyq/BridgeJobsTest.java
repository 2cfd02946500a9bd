/*
 * Calls each method of the bridge object that MainActivity's web view registers as "control",
 * directly, the way page script would. It then asserts on what follows: started activities,
 * javascript: URLs loaded back into the page, toasts, dialogs, saved files, requests seen by the
 * HostTest server and requests handed to the WeChat API. The WeChat factory is shadowed so every
 * sendReq argument lands in the static list sent, which reset empties before each test so that
 * sent.get(0) is the first request of the current test. Each test first opens either Main's cart
 * tab or a standalone page, then fetches the bridge through Robolectric's web view shadow.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.activity.MyActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.js.ContactJS;
import com.evnonor.bsyq.merchants.ShopDetailsActivity;
import com.evnonor.bsyq.model.CardItem;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.SharedPreferencesUtils;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ph.PayResultsActivity;

/** S-14 … S-28: the page's bridge "control" (ContactJS) in MainActivity, called as the page calls it. */
@Config(shadows = {BridgeJobsTest.ShadowWXAPIFactory.class, PayJobsTest.ShadowPayActivity.class})
public class BridgeJobsTest extends HostTest {
    /** What the app handed to the WeChat SDK (WeChat itself is not installed). */
    static final List<BaseReq> sent = new ArrayList<>();

    // Any code that asks WXAPIFactory for an API object during these tests gets the proxy below
    // instead.
    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {
        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean check) {
            // The proxy answers every IWXAPI method: boolean methods, including installed checks,
            // return false, int methods return 0, and the rest return null.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
                // a[0] is the request the app passed in. The list is static, so sends from any
                // activity in the test are gathered in one place.
                if (m.getName().equals("sendReq")) sent.add((BaseReq) a[0]);
                return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? (Object) 0 : null;
            });
        }
    }

    // main is set only by openCartTab. web and js are set by both open helpers and replaced in S14
    // when a second page is built.
    Main main;
    MainActivity web;
    ContactJS js;

    // sent outlives each test because it is static, so it must be emptied here or indices and
    // last() would see earlier tests' requests.
    @Before
    public void reset() {
        sent.clear();
    }

    /** Signs user 1 in as the login does (token and user id). */
    void logIn() {
        // The token comes from the test server's own store, so that server accepts it on later
        // requests.
        BsApplication.token = server.store.issueToken("user", 1);
        // commit writes synchronously, so the user id is in place before the next bridge call
        // reads it.
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
    }

    /** A permission the user granted earlier (the app keeps its own "asked" flag too). */
    void granted(String permission, String askedKey) {
        // Both the system grant and the app's own asked flag are set, so the app's permission
        // helper sees the permission as already handled.
        shadowOf(app).grantPermissions(permission);
        SharedPreferencesUtils.setParam(app, askedKey, true);
    }

    /** The URL the page's web view was last told to load. */
    String loaded() {
        // getView gives the underlying view, which must be an android.webkit.WebView for the cast.
        // Robolectric records each loadUrl, including javascript: calls back into the page.
        return shadowOf((WebView) ((X5WebView) web.findViewById(R.id.weall)).getView()).getLastLoadedUrl();
    }

    /** Taps the row of the newest dialog that shows the text. */
    static void tapText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case, in
        // view-tree order.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is tapped; if nothing matches, get(0) throws and the test fails there.
        found.get(0).performClick();
    }

    /** Picks a platform on the newest share board. */
    static void board(int index) {
        // index is the position in the dialog's item list, counting from 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** The next share sheet the Umeng stand-in started, or null. */
    static Intent chooser() {
        Intent i;
        // The loop drains the queue of started activities: every intent before the first chooser
        // is consumed and lost. For a queue of [detail screen, chooser], the detail intent is
        // dropped and the chooser's inner send intent is returned.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T last(Class<T> type) {
        // Scanning from the end returns the newest match. For sent = [SendMessageToWX.Req,
        // PayReq], asking for PayReq returns index 1, and asking for a type never sent returns
        // null.
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return (T) sent.get(i);
        return null;
    }

    static String png() {
        // A 20×20 blank bitmap is enough for the save and crop paths to get a decodable PNG.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 free of line breaks, so the text passes to the bridge as one
        // unbroken string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The bridge MainActivity registers on its web view. */
    static ContactJS bridge(MainActivity web) {
        X5WebView view = web.findViewById(R.id.weall);
        // The cast throws if another object is registered as "control", and the method returns
        // null if nothing is registered.
        return (ContactJS) shadowOf((WebView) view.getView()).getJavascriptInterface("control");
    }

    /** The next started activity of that class (earlier starts are skipped), or null. */
    Intent started(Class<?> cls) {
        Intent i;
        // Like chooser, this consumes the intents it skips. A later call only sees starts after
        // the one returned, and implicit intents with no component are skipped.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** Main, then the shop cart tab: the page in a tab. */
    void openCartTab() throws Exception {
        main = startMain();
        // Tapping llayrelease switches Main's tab, and currentTab then gives the MainActivity that
        // hosts the page inside that tab.
        main.findViewById(R.id.llayrelease).performClick();
        web = currentTab(main);
        js = bridge(web);
    }

    /** A page over Main, started as Home's 公益 entry starts it (without Main's animated home behind it). */
    void openPage() throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra("Tag", "3")
                .putExtra("Url", "https://common.mall-site.example/mall-h5/#/homepage/publicwelfare");
        // setup drives the activity through create, start and resume, so the web view and its
        // bridge exist before bridge() looks them up.
        web = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        js = bridge(web);
    }

    @Test
    public void S14_pageLeavesForAppTabsAndLogin() throws Exception {
        openCartTab();
        // The bridge call should move Main back to its Home tab, which the assertion below checks.
        js.GoBackAppMethod("x");
        waitUntil(() -> true);
        assertTrue(currentTab(main) instanceof HomeActivity);

        HomeActivity home = currentTab(main);
        home.findViewById(R.id.rlayIndustry).performClick();
        // Robolectric does not launch started activities itself, so the page Home's entry started
        // is built by hand from the recorded intent.
        web = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        js = bridge(web);
        js.GoPersonCenterMethod("");
        waitUntil(() -> true);
        assertTrue(currentTab(main) instanceof MyActivity);
        // After sending Main to the personal tab, the page is expected to close itself.
        assertTrue(web.isFinishing());

        // A non-empty token is set first so that the empty result proves AppLogin cleared it.
        BsApplication.token = "t";
        js.AppLogin("");
        assertEquals("", BsApplication.token);
        assertTrue(started(CommonLoginActivity.class) != null);
    }

    @Test
    public void S16_serviceChatOpensInThePage() throws Exception {
        openPage();
        js.AppServicePage("user");
        waitUntil(() -> true);
        // The chat opens inside this activity rather than in a new screen: its title bar becomes
        // visible and the chat URL is loaded.
        assertEquals(View.VISIBLE, web.findViewById(R.id.rlayitile).getVisibility());
        assertEquals("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=android_1", loaded());
    }

    @Test
    public void S15_pageOpensNativeScreens() throws Exception {
        openPage();
        js.AppShopDetails(7);
        // The int shop id reaches the detail screen as the string "7".
        assertEquals("7", started(ShopDetailsActivity.class).getStringExtra("id"));
        js.AppSearchResult("");
        Intent search = started(SearchDetails.class);
        // Even for an empty argument, the search screen gets the fixed code and tag checked here.
        assertEquals("4509", search.getStringExtra("code"));
        assertEquals("3", search.getStringExtra("tag"));
        js.ShareActivity("{\"id\":1}");
        assertEquals("{\"id\":1}", started(PostersActivity.class).getStringExtra("json"));
        js.onJSAppCancel("{\"orderId\":5,\"couponName\":\"券\",\"beginIndate\":\"a\",\"endIndate\":\"b\",\"index\":0,"
                + "\"orderNo\":\"N5\",\"title\":\"t\",\"status\":1,\"productType\":0}");
        // With every key the card needs, CancelActivity receives a CardItem built from it, and
        // orderId 5 survives the trip.
        CardItem item = (CardItem) started(CancelActivity.class).getSerializableExtra("CardItem");
        assertEquals(5, item.getOrderId());
        // With only orderId present, the test expects no cancel screen to start at all.
        js.onJSAppCancel("{\"orderId\":5}");
        assertNull(started(CancelActivity.class));
    }

    @Test
    public void S17_activityCardGoesToWeChatAsMiniProgram() throws Exception {
        openPage();
        // The user id is written first because the mini-program paths carry it as rid or
        // salesmanId.
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
        js.ShareActivityToWX("{\"activityId\":\"1\",\"activityName\":\"免费领取\",\"url\":\"https://www.app-one.example/a\","
                + "\"activityImage\":\"https://www.shop-service.example/image/activity1.png\",\"shareDesc\":\"d\","
                + "\"shareTitle\":\"t\",\"serialNumber\":\"S9\"}");
        // The send is waited for because it happens only after the thumbnail has been fetched,
        // which is why thumbData is non-empty below.
        waitUntil(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // Traced: activityId 1, stored userId 1 and serialNumber S9 give
        // from=share&id=1&rid=1&serialNumber=S9.
        assertEquals("/pages/home?from=share&id=1&rid=1&serialNumber=S9", mini(0).path);
        assertEquals("t", req.message.title);
        assertTrue(req.message.thumbData.length > 0);
        js.ShareToWX(card("2").toString());
        waitUntil(() -> sent.size() == 2);
        // card("2") supplies id 2, and the stored userId 1 becomes salesmanId, giving
        // /pages/detail?id=2&salesmanId=1.
        assertEquals("/pages/detail?id=2&salesmanId=1", mini(1).path);
        js.DetailsShareWc(card("3").toString());
        waitUntil(() -> sent.size() == 3);
        assertEquals("/pages/home?from=detail&id=3&salesmanId=1", mini(2).path);
    }

    static WXMiniProgramObject mini(int i) {
        // It throws ClassCastException if entry i is not a SendMessageToWX.Req.
        return (WXMiniProgramObject) ((SendMessageToWX.Req) sent.get(i)).message.mediaObject;
    }

    /** The activity data a page hands to the share methods (every key any of them reads). */
    static JSONObject card(String id) throws Exception {
        JSONObject o = new JSONObject();
        // kv alternates key and value and must keep an even length, or kv[i + 1] goes out of
        // bounds. Every value is a string, numbers included; org.json's getInt and getDouble
        // convert such strings if a method reads them as numbers.
        String[] kv = {"id", id, "activityId", id, "activityName", "免费领取招牌牛腩粉一碗", "productName", "招牌牛腩粉",
                "activityImage", "https://www.shop-service.example/image/activity1.png", "logoPicture", "https://www.shop-service.example/image/activity1.png",
                "logoPictureUrl", "https://www.shop-service.example/image/activity1.png", "url", "https://www.app-one.example/a", "shareUrl", "https://www.app-one.example/a",
                "shareTitle", "t", "shareDesc", "d", "detailShareTitle", "dt", "serialNumber", "S9", "gap", "3", "lowerLimitOfFree", "5",
                "lowerLimitOfDiscount", "2", "shopName", "粉店", "shopNames", "粉店", "shopAddress", "南宁", "shopPhone", "0771",
                "discount", "0.8", "marketPriceOfDiscount", "20", "productNameOfDiscount", "牛腩加量套餐"};
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    @Test
    public void S18_activityCardGoesToMomentsAsImage() throws Exception {
        openPage();
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
        js.ShareLine(card("1").toString());
        // The QR code request carries the stored user as SalesmanId and the card's serialNumber.
        waitForRequest("QrCodeType=1&SalesmanId=1&SerialNumber=S9");
        waitUntil(() -> ((ImageView) web.findViewById(R.id.ivcode)).getDrawable() instanceof BitmapDrawable);
        // This advances the main looper's clock by one second, so tasks posted with a delay in
        // that window run before the send is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        // Exactly one picture is expected in DCIM/Bs after the share.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Bs").listFiles();
        assertEquals(1, saved.length);

        // Activity 999 does not exist on the test server, so its error message is expected as a
        // toast and no share follows.
        js.ShareWXTimeLine(card("999").toString());
        waitForRequest("activityId=999&QrCodeType=2");
        waitUntil(() -> "活动不存在".equals(toast()));
    }

    @Test
    public void S19_themePageSharedAsMiniProgramAndMomentsImage() throws Exception {
        openPage();
        // Logging in sets both the token and the userId that the share-link and QR requests below
        // use.
        logIn();
        String theme = "{\"shareTitle\":\"主题\",\"shareImgUrl\":\"https://www.shop-service.example/image/t.png\","
                + "\"backgroundImgUrl\":\"https://www.shop-service.example/image/bg.png\",\"shareUrl\":\"https://www.live-site.example/t?x=1\"}";
        js.ThemeShareMethod(theme);
        waitUntil(() -> true);
        // Item 0 on the board is the choice that leads to the mini-program share asserted below.
        board(0);
        waitForRequest("ShareUrl/Create");
        waitUntil(() -> !sent.isEmpty());
        // The id is that of the share-link record the ShareUrl/Create call stored on the server,
        // and the mini-program path must carry it.
        int id = server.store.find("shareUrls", "url", "https://www.live-site.example/t?x=1").getInt("id");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals("/pages/home?from=web&id=" + id, mini(0).path);
        assertEquals("主题", req.message.title);

        js.ThemeShareLine(theme);
        // Only the query up to PromotionUrlId= is matched here, since the id is not known until
        // the server record is looked up.
        waitForRequest("QrCodeType=3&PromotionUrlId=");
        // The moments path stores a second record, with &salesmanId=1 appended to the URL, and its
        // id is the one sent as PromotionUrlId.
        int linked = server.store.find("shareUrls", "url", "https://www.live-site.example/t?x=1&salesmanId=1").getInt("id");
        assertTrue(server.log().toString().contains("PromotionUrlId=" + linked));
        waitUntil(() -> ((ImageView) web.findViewById(R.id.ivcodeimg)).getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        req = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }

    @Test
    public void S20_umengSharesAfterStoragePermission() throws Exception {
        openPage();
        String link = "{\"Url\":\"https://www.app-one.example/s\",\"Content\":\"c\",\"ActivityName\":\"a\",\"ShareText\":\"快来\"}";
        js.ShareToQQ(link);
        // Without storage permission, the first call only asks for it and opens no share sheet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(chooser());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        js.ShareToQQ(link);
        waitUntil(() -> true);
        Intent send = chooser();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.app-one.example/s"));
        assertEquals("成功了", toast());
        js.WebCallShareMethod("{\"shareTitle\":\"标题\",\"shareDes\":\"描述\",\"shareImage\":\"\",\"shareUrl\":\"https://www.app-one.example/w\",\"shareType\":\"1\"}");
        waitUntil(() -> true);
        board(2);
        waitUntil(() -> true);
        send = chooser();
        // With an empty shareImage, the text shared is title, description and URL joined by
        // newlines.
        assertEquals("标题\n描述\nhttps://www.app-one.example/w", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void S21_productSharePanelOrPoster() throws Exception {
        openPage();
        String product = "{\"shareImgUrl\":\"https://www.shop-service.example/image/p.png\",\"shareTitle\":\"好粉\",\"shareDes\":\"d\","
                + "\"shareUrl\":\"https://www.app-one.example/p\",\"price\":9.9,\"isPosterShare\":%d}";
        // isPosterShare 2 opens the share panel with the poster row hidden, while 1 opens the
        // poster dialog with the price shown after a ¥ sign.
        js.AppShareProductMethod(String.format(product, 2));
        waitUntil(() -> true);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertEquals(View.GONE, panel.findViewById(R.id.llSharePosters).getVisibility());
        js.AppShareProductMethod(String.format(product, 1));
        waitUntil(() -> true);
        Dialog poster = ShadowDialog.getLatestDialog();
        assertTrue(poster.isShowing());
        assertEquals("¥9.9", ((TextView) poster.findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void S22_imagesAndSpreadsheetAreSaved() throws Exception {
        openPage();
        js.SaveImage(png());
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/jmzbo");
        // Before the permission is granted, SaveImage writes nothing into DCIM/jmzbo.
        assertTrue(!dcim.exists() || dcim.list().length == 0);
        granted(Manifest.permission.WRITE_EXTERNAL_STORAGE, CommonRequestPermissionUtils.KEY_WRITE_EXTERNAL_STORAGE_REQUESTED);
        js.SaveImage(png());
        assertEquals("保存成功", toast());
        js.SaveImagePhoto("data:image/png;base64," + png());
        assertEquals("图片已保存到本地相册", toast());
        // One file each from SaveImage and SaveImagePhoto. The data: prefix on the second input
        // still yields a saved picture.
        assertEquals(2, dcim.list().length);
        // the gallery insert took the pictures, so the files are not scanned as well
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
        js.SaveXLS(Base64.encodeToString("表格".getBytes("UTF-8"), Base64.DEFAULT));
        waitUntil(() -> true);
        // The expected name is rebuilt from ContactJS.getTimeString() at check time, so the test
        // needs it to match the string used when the file was written.
        File xls = new File(Environment.getExternalStorageDirectory(), "jmzbo/" + ContactJS.getTimeString() + ".xls");
        assertEquals("表格", new String(Files.readAllBytes(xls.toPath()), "UTF-8"));
        assertEquals("已经保存至手机根目录下的AppImages文件夹中", toast());
    }

    @Test
    public void S23_photoIsCroppedAndHandedToThePage() throws Exception {
        openPage();
        granted(Manifest.permission.WRITE_EXTERNAL_STORAGE, CommonRequestPermissionUtils.KEY_WRITE_EXTERNAL_STORAGE_REQUESTED);
        // The argument 500 becomes the crop's X aspect ratio, as the assertion on AspectRatioX
        // shows.
        js.AppTokePhoto("500");
        tapText("相册");
        IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        // Request code 12 is the gallery pick; code 3 below is the crop that follows it.
        assertEquals(12, pick.requestCode);
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        IntentForResult crop = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals(500f, crop.intent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0), 0);
        // the crop screen writes its picture to the output it was given
        Uri out = crop.intent.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        // Nothing actually crops in the test, so a PNG is written to the output URI the crop was
        // told to fill.
        Files.write(new File(out.getPath()).toPath(), Base64.decode(png(), Base64.DEFAULT));
        shadowOf(web).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(loaded().startsWith("javascript:takePhoto('/9j/"));
        js.AppDeletePhotoCrop("");
        // AppDeletePhotoCrop removes the cropped file left at that output.
        assertTrue(!new File(out.getPath()).exists());
    }

    @Test
    public void S24_contactsGoToThePageAndGroupSmsOpens() throws Exception {
        openPage();
        js.onJSAppGetContacts("{}");
        PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        // Request code 1003 is the contacts permission request. Its result is delivered by hand,
        // because Robolectric does not call back.
        assertEquals(1003, asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        web.onRequestPermissionsResult(1003, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(PhoneNumActivity.class.getName(), picker.intent.getComponent().getClassName());
        ContentValues c = new ContentValues();
        c.put("name", "阿明");
        c.put("number", "13800000009");
        ArrayList<ContentValues> picked = new ArrayList<>();
        picked.add(c);
        // The picker replies with result code 160 and ContentValues holding name and number. The
        // page receives the same contact with number renamed to phone.
        shadowOf(web).receiveResult(picker.intent, 160, new Intent().putExtra("Contacts", picked));
        assertEquals("javascript:getContactsFromApp('[{\"name\":\"阿明\",\"phone\":\"13800000009\"}]');", loaded());

        js.SendContacts("{\"whiteList\":[{\"phone\":\"139\"},{\"phone\":\"137\"}],\"sms\":\"来玩\"}");
        Intent sms = shadowOf(web).getNextStartedActivity();
        // Each phone from whiteList is followed by a semicolon, in list order.
        assertEquals("smsto:139;137;", sms.getDataString());
        assertEquals("来玩", sms.getStringExtra("sms_body"));
        js.SendSmsContacts("{\"sms\":\"x\"}");
        // JSON without the expected list makes SendSmsContacts show the parse-error toast.
        assertEquals("数据解析出错", toast());
    }

    @Test
    public void S25_noMapAppInstalled() throws Exception {
        openPage();
        js.AppNavigateMethod("{\"shopName\":\"粉店\",\"latitude\":\"22.8\",\"longitude\":\"108.3\"}");
        // No map app is installed under Robolectric, so a toast is expected and no navigation
        // starts.
        assertEquals("并没有安装有任何地图", toast());
    }

    @Test
    public void S26_orderPaidByIcbcOrWeChat() throws Exception {
        openPage();
        // With the shadow's paid flag false, the payment leads to PayResultsActivity with state 1,
        // carrying payData through.
        js.OrderPayMethod("{\"payData\":\"p\",\"orderId\":9,\"payType\":11}");
        waitUntil(() -> true);
        Intent result = started(PayResultsActivity.class);
        assertEquals(1, result.getIntExtra("state", -1));
        assertEquals("p", result.getStringExtra("payData"));
        PayJobsTest.ShadowPayActivity.paid = true;
        try {
            js.OrderPayMethod("{\"payData\":\"p\",\"orderId\":9,\"payType\":11}");
            waitUntil(() -> true);
        } finally {
            PayJobsTest.ShadowPayActivity.paid = false;
        }
        assertEquals("支付成功", toast());
        assertEquals(0, started(PayResultsActivity.class).getIntExtra("state", -1));
        String order = "{\"appid\":\"wxa\",\"noncestr\":\"n\",\"package\":\"Sign=WXPay\",\"partnerid\":\"pa\",\"prepayid\":\"pp1\",\"sign\":\"s\",\"timestamp\":\"1\"}";
        JSONObject pay = new JSONObject().put("TradeType", "APP").put("PrepayId", "pp1").put("OrderInfo", order);
        // payType 2 takes the WeChat path: the PayReq fields come from OrderInfo inside payData.
        js.OrderPayMethod(new JSONObject().put("payData", pay.toString()).put("orderId", 10).put("payType", 2).toString());
        waitUntil(() -> true);
        // The orderId is kept in the User preferences as an int.
        assertEquals(10, app.getSharedPreferences("User", Context.MODE_PRIVATE).getInt("orderId", 0));
        // last() is used because sent may already hold other requests from this test.
        PayReq req = last(PayReq.class);
        assertEquals("pp1", req.prepayId);
        assertEquals("wxa", req.appId);
    }

    @Test
    public void S27_miniProgramsOpen() throws Exception {
        openPage();
        js.GoWechatRoomMethod("88");
        WXLaunchMiniProgram.Req room = last(WXLaunchMiniProgram.Req.class);
        assertEquals("pages/golive?id=88", room.path);
        // Traced: inside ${...} the second comma-separated item, gh_abc, becomes userName, and the
        // text after the closing brace becomes the path.
        js.GoWXMiniProgramMethod("${wx123,gh_abc}pages/shop?id=1");
        WXLaunchMiniProgram.Req other = last(WXLaunchMiniProgram.Req.class);
        assertEquals("gh_abc", other.userName);
        assertEquals("pages/shop?id=1", other.path);
    }

    @Test
    public void S28_pageStatusAndShopTokenAreKept() throws Exception {
        openPage();
        js.onJSAppGetPageStatus("preview", 2);
        // The page status and its number land in static BsApplication fields that other screens
        // can read.
        assertEquals("preview", BsApplication.boo);
        assertEquals(2, BsApplication.Which);
        js.SaveShopTokenMethod("shop-tok");
        waitUntil(() -> true);
        // The shop token is saved under "shoptoken" in the User preferences.
        assertEquals("shop-tok", app.getSharedPreferences("User", Context.MODE_PRIVATE).getString("shoptoken", ""));
        js.demo("1");
        assertEquals("测试demo1", toast());
    }
}
