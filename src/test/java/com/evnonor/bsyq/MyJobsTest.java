/*
 * Tests the personal centre of the user side: the My tab and its shortcuts, login after an expired
 * session, binding WeChat through a broadcast, the salesman entry, banners and recommendations,
 * message lists, reading a QR code from a picked picture, and handing picked contacts to a web
 * page. session fakes a logged-in or logged-out state in the preferences and the static
 * BsApplication tokens, so screens can be built already logged in; my and fromMy pair it with
 * building MyActivity and clicking one of its views. click clears the application's start queue
 * before clicking, so the intent it returns is the one that click started. Contacts serves a fixed
 * cursor under the contacts authority for M19.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonor.bsyq.activity.MyActivity;
import com.evnonor.bsyq.activity.ScanActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.js.ContactJS;
import com.evnonor.bsyq.stub.StubServer;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** M-1 … M-5, M-11, M-12, M-17 … M-19: the personal centre (Main tab 4), messages, scanning, contacts. */
public class MyJobsTest extends HostTest {

    /** Writes what a login of that user writes (prefs "User" and BsApplication's tokens), or logs out (id 0). */
    static void session(StubServer server, Application app, int id) {
        // Two tokens are issued, one for the user id and one for the mall account "c" plus the id;
        // id 0 issues neither, and every field is written empty.
        String token = id == 0 ? "" : server.store.issueToken("user", id);
        String center = id == 0 ? "" : server.store.issueToken("mall", "c" + id);
        // For id 0, or an id missing from the store, u is null and the phone is stored empty.
        JSONObject u = server.store.find("users", "id", id);
        // endtime is one day (86,400,000 ms) ahead in yyyy-MM-dd HH:mm form, so the session reads
        // as unexpired; M2 overwrites it with a past time to test expiry.
        app.getSharedPreferences("User", 0).edit().putString("accessToken", token).putString("userId", id == 0 ? "" : "" + id)
                .putString("endtime", id == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L)))
                .putString("phone", u == null ? "" : u.optString("phone")).putString("CenterId", id == 0 ? "" : "c" + id)
                .putString("CenterAccess", center).commit();
        // The static tokens are set along with the preferences, because screens may read either.
        BsApplication.token = token;
        BsApplication.mToken = center;
    }

    /** Starts Main and switches to the "My" tab. */
    static ActivityController<Main> openMy(HostTest t) throws Exception {
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        // Waits for the version check Main sends at start, then drops the starts recorded so far,
        // so later queue reads begin with what the My tab does.
        t.waitForRequest("GetAndroidAppVersion");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        c.get().findViewById(R.id.llaymy).performClick();
        return c;
    }

    /** The "My" screen (MyActivity) on its own, logged in as that user (0: logged out). */
    static ActivityController<MyActivity> my(StubServer server, int user) {
        session(server, RuntimeEnvironment.getApplication(), user);
        return Robolectric.buildActivity(MyActivity.class).setup();
    }

    /** The screen that a click on a view of the "My" screen starts, logged in as that user. */
    static Intent fromMy(StubServer server, int user, int viewId) {
        return click(my(server, user).get().findViewById(viewId));
    }

    /** Clicks the view and gives the activity it started. */
    static Intent click(View v) {
        // Without this clear, a start left over from earlier would be returned instead of the one
        // this click made.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        v.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in as user 1 on the CommonLoginActivity that was started. */
    void logIn(Intent login) throws Exception {
        // The login screen is built from the started intent itself, so any extras it carries reach
        // the screen.
        assertEquals(CommonLoginActivity.class.getName(), login.getComponent().getClassName());
        CommonLoginActivity a = Robolectric.buildActivity(CommonLoginActivity.class, login).setup().get();
        ((EditText) a.findViewById(R.id.edphone)).setText("13800000001");
        ((EditText) a.findViewById(R.id.edpass)).setText("123456");
        a.findViewById(R.id.tvlogin).performClick();
        waitUntil(() -> "登录成功".equals(toast()));
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("User", 0);
    }

    /** The shown dialog with that message, or null. */
    static Dialog dialog(String message) {
        // The shown-dialog list can still hold dialogs dismissed since, so isShowing filters them
        // out; only a dialog whose standard message view holds exactly the text matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View m = d.findViewById(android.R.id.message);
            if (d.isShowing() && m instanceof TextView && message.equals(((TextView) m).getText().toString())) return d;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searching from the decor view finds ids anywhere in the window, not only in the content
        // view.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void M1_shortcutsAskForLoginThenOpenTheirScreens() throws Exception {
        session(server, app, 0);
        ActivityController<Main> c = openMy(this);
        waitForLoggedOutMyTab();
        MyActivity my = currentTab(c.get());
        // Logged out, the My tab starts a login screen on its own; that intent is kept for logIn,
        // while a shortcut click in the meantime must also lead to login.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonLoginActivity.class.getName(), click(my.findViewById(R.id.rlaygo)).getComponent().getClassName());
        logIn(login);
        // Views and screens pair by index, so the fourth view, ivset, must open UserActivity.
        int[] views = {R.id.rlaygo, R.id.rlaystore, R.id.rlayaction, R.id.ivset, R.id.rlaymessage, R.id.rlaybrowse};
        Class<?>[] screens = {SeedActivity.class, StoreActivity.class, CollectionActivity.class, UserActivity.class,
                MyMessAgeHomeActivity.class, HistoryActivity.class};
        for (int i = 0; i < views.length; i++) {
            assertEquals(screens[i].getName(), click(my.findViewById(views[i])).getComponent().getClassName());
        }
        int[] coupons = {R.id.rlayWait, R.id.rlayalready, R.id.rlayoverdue, R.id.rlayall};
        // Coupon rows pair by index with the filter extra, so rlayoverdue gives "7" and rlayall
        // gives "0".
        String[] filters = {"2", "4", "7", "0"};
        for (int i = 0; i < coupons.length; i++) {
            Intent card = click(my.findViewById(coupons[i]));
            assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
            assertEquals(filters[i], card.getStringExtra("filter"));
        }
        int[] orders = {R.id.rlNeedPay, R.id.rlNeedUse, R.id.rlShipment, R.id.rlComplete, R.id.rlOrderAll};
        // Order rows pair by index with the query added to the order page, so rlShipment gives
        // "?tab=4" and rlOrderAll has none.
        String[] tabs = {"?tab=1", "?tab=2", "?tab=4", "?tab=5", ""};
        for (int i = 0; i < orders.length; i++) {
            Intent order = click(my.findViewById(orders[i]));
            assertEquals("https://common.mall-portal.example/mall-h5/#/themepage/order" + tabs[i], order.getStringExtra("Url"));
            assertEquals("3", order.getStringExtra("Tag"));
        }
        // Back on the My screen moves Main to tab 1 rather than closing it.
        my.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, c.get().getTabHost().getCurrentTab());
    }

    @Test
    public void M2_expiredSessionIsClearedThenLoginShowsTheProfile() throws Exception {
        session(server, app, 1);
        // A past expiry time makes the screen clear the session when it is created.
        prefs().edit().putString("endtime", "2020-01-01 00:00").commit();
        shadowOf(app).clearNextStartedActivities();
        ActivityController<MyActivity> c = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity my = c.get();
        // The default "x" makes a removed key fail, so the screen must have written empty strings.
        assertEquals("", prefs().getString("endtime", "x"));
        assertEquals("", prefs().getString("userId", "x"));
        logIn(shadowOf(app).getNextStartedActivity());
        // mToken is emptied and the screen paused and resumed, so the check below shows that
        // resume reloads the mall token from the preferences.
        BsApplication.mToken = "";
        c.pause().resume();
        assertEquals(prefs().getString("CenterAccess", ""), BsApplication.mToken);
        waitUntil(() -> "小播".equals(text(my, R.id.tvname)));
        assertEquals("1", prefs().getString("sex", ""));
        assertEquals("广西 南宁 青秀区", prefs().getString("homeAddress", ""));
        assertEquals("true", prefs().getString("bindPhone", ""));
        assertTrue(dialog("绑定微信更方便") != null);
    }

    @Test
    public void M3_bindSwitchAndUnbindWeChat() throws Exception {
        MyActivity my = my(server, 1).get();
        // other apps can't hand in a code to bind
        assertTrue(onlyThisAppReaches("BindWeixinReceiver"));
        // The bind offer appears once the profile has loaded; its positive button sets tag 1
        // before WeChat's answer arrives.
        waitUntil(() -> dialog("绑定微信更方便") != null);
        dialog("绑定微信更方便").findViewById(android.R.id.button1).performClick();
        assertEquals(1, BsApplication.tag);
        // WeChat's answer comes back through WXEntryActivity as this broadcast
        String old = BsApplication.token;
        // Code c9 with type 1 binds, and the store records it as "wx:c9".
        app.sendBroadcast(new Intent("BindWeixinReceiver").putExtra("code", "c9").putExtra("type", "1"));
        waitUntil(() -> "绑定成功".equals(toast()));
        assertEquals("wx:c9", server.store.find("users", "id", 1).optString("weixin"));
        // Binding issues a new user token, which is stored in both the static field and the
        // preferences.
        assertNotEquals(old, BsApplication.token);
        assertEquals(BsApplication.token, prefs().getString("accessToken", ""));
        waitUntil(() -> "切换微信绑定".equals(text(my, R.id.tvbind)));
        // Once bound, the same button label offers switching; clicking it sets tag 3, and the type
        // "2" broadcast switches to c10.
        my.findViewById(R.id.tvbind).performClick();
        assertEquals(3, BsApplication.tag);
        app.sendBroadcast(new Intent("BindWeixinReceiver").putExtra("code", "c10").putExtra("type", "2"));
        waitUntil(() -> "切换成功".equals(toast()));
        assertEquals("wx:c10", server.store.find("users", "id", 1).optString("weixin"));
        // before the profile has arrived the same button unbinds
        MyActivity again = Robolectric.buildActivity(MyActivity.class).create().get();
        // Only create is run, so the profile has not loaded when the button is clicked.
        again.findViewById(R.id.tvbind).performClick();
        waitUntil(() -> "解绑成功".equals(toast()));
        assertEquals("", server.store.find("users", "id", 1).optString("weixin"));
    }

    @Test
    public void M4_salesmanEntryFollowsTheAuditStatus() throws Exception {
        MyActivity my = my(server, 2).get();
        // User 2 has a salesman identity; the entry's link is checked only after the identity is
        // stored and the reward list requested.
        waitUntil(() -> "SM20260002".equals(prefs().getString("identity", "")));
        waitForRequest("GetMyRewardActivityList");
        waitUntil(() -> my.findViewById(R.id.llaydistribution).getVisibility() == View.VISIBLE);
        waitUntil(() -> my.findViewById(R.id.llayPopularize).getVisibility() == View.VISIBLE);
        Intent entry = click(my.findViewById(R.id.ivdistribution));
        assertEquals("https://common.mall-portal.example/mall-h5/#/commission/index", entry.getStringExtra("Url"));
        assertEquals("3", entry.getStringExtra("Tag"));
        // not applied yet
        MyActivity other = my(server, 1).get();
        // User 1 has not applied, so the same entry opens the salesman sign-up page instead of the
        // commission page.
        waitUntil(() -> other.findViewById(R.id.llaydistribution).getVisibility() == View.VISIBLE);
        assertEquals("https://common.mall-portal.example/mall-h5/#/salesman",
                click(other.findViewById(R.id.ivdistribution)).getStringExtra("Url"));
    }

    @Test
    public void M5_bannerRecommendationsAndScan() throws Exception {
        MyActivity my = my(server, 2).get();
        GridView gv = my.findViewById(R.id.gv);
        // Waits for both the recommendation adapter and a first child in the banner view.
        waitUntil(() -> gv.getAdapter() != null && ((ViewGroup) my.findViewById(R.id.banTemporary)).getChildCount() > 0);
        // The first page of recommendations holds ten items.
        assertEquals(10, gv.getAdapter().getCount());
        waitForRequest("homeShareData.json");
        waitUntil(() -> my.findViewById(R.id.rlayChoiceness).getVisibility() == View.VISIBLE);
        // The pages sit in the banner view's first child; clicking its first page opens a store
        // page with Tag "1".
        ViewGroup pager = (ViewGroup) ((ViewGroup) my.findViewById(R.id.banTemporary)).getChildAt(0);
        waitUntil(() -> pager.getChildCount() > 0);
        Intent ad = click(pager.getChildAt(0));
        assertEquals("https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=101&storeId=1", ad.getStringExtra("Url"));
        assertEquals("1", ad.getStringExtra("Tag"));
        // Loading more appends a page, so the count must grow past ten.
        loadMore(my.findViewById(R.id.pv));
        waitUntil(() -> gv.getAdapter().getCount() > 10);
        Intent scan = click(my.findViewById(R.id.ivsweep));
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void M11_messageCategoriesOpenTheirLists() throws Exception {
        // The message home is built from the intent the My screen started, so its extras are kept.
        Intent home = fromMy(server, 1, R.id.rlaymessage);
        MyMessAgeHomeActivity h = Robolectric.buildActivity(MyMessAgeHomeActivity.class, home).setup().get();
        Intent activities = click(h.findViewById(R.id.rlayactivity));
        assertEquals(MyMessAgeActivity.class.getName(), activities.getComponent().getClassName());
        // Each category opens the same list screen and differs only by the Filter extra: "2" for
        // activities, "1" for coupons.
        assertEquals("2", activities.getStringExtra("Filter"));
        assertEquals("1", click(h.findViewById(R.id.rlaysecurities)).getStringExtra("Filter"));
        h.findViewById(R.id.ivleft).performClick();
        assertTrue(h.isFinishing());
    }

    /** A message list as MyMessAgeHomeActivity opens it for that category view. */
    MyMessAgeActivity messages(int user, int category) {
        session(server, app, user);
        // The home is built without an intent; only the intent from its category click is used for
        // the list.
        MyMessAgeHomeActivity h = Robolectric.buildActivity(MyMessAgeHomeActivity.class).setup().get();
        return Robolectric.buildActivity(MyMessAgeActivity.class, click(h.findViewById(category))).setup().get();
    }

    @Test
    public void M12_myMessagesOfACategory() throws Exception {
        MyMessAgeActivity m = messages(1, R.id.rlayactivity);
        assertEquals("活动提醒", text(m, R.id.tvtitle));
        GridView gv = m.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null);
        // the user's own and those sent to every user, newest first
        assertEquals(3, gv.getAdapter().getCount());
        // Row 0 is the newest message; its view's click opens the activity detail page.
        View row = gv.getAdapter().getView(0, null, gv);
        assertEquals("新活动上线", text(row, R.id.tvmessagetitle));
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=8",
                click(row.findViewById(R.id.llaymessage)).getStringExtra("Url"));
        // User 3 has no coupon messages, so the list shows a toast instead of rows.
        MyMessAgeActivity none = messages(3, R.id.rlaysecurities);
        assertEquals("用劵提醒", text(none, R.id.tvtitle));
        waitUntil(() -> "还没有什么消息".equals(toast()));
    }

    @Test
    public void M17_scanScreenShowsItsHint() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class)).setup().get();
        ViewGroup content = scan.findViewById(android.R.id.content);
        // The hint is the first child of the first child of the content view.
        assertEquals("将二维码放入框内即可自动扫描", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    /** A PNG file of a QR code of the text (an empty text gives a blank picture). */
    Uri qrPng(String text) throws Exception {
        // Starts with an all-white 300 by 300 picture, so an empty text gives a picture with no
        // code to find.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (!text.isEmpty()) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                // Each set module of the matrix becomes a black pixel; the matrix is encoded at
                // 300 by 300 so it maps one to one onto the picture.
                for (int x = 0; x < 300; x++) if (m.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        // The file name holds the text's length, so "" and "BSQ-7001" (length 8) write qr0.png and
        // qr8.png; two texts of equal length would share a file.
        File file = new File(app.getCacheDir(), "qr" + text.length() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the module edges survive for the decoder; the quality value is
            // ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void M18_scanCodeReadsAPickedPictureAndHandsBackItsText() throws Exception {
        Intent start = fromMy(server, 1, R.id.ivsweep);
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, start).setup().get();
        // The album view starts a picker with ACTION_PICK.
        Intent pick = click(scan.findViewById(R.id.tvalbum));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A blank picture gives a toast and keeps the screen open for another try.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPng("")));
        assertEquals("未识别到二维码", toast());
        assertTrue(!scan.isFinishing());
        // The same pick intent is reused for the second result; a readable code finishes the
        // screen with result code 999 and the decoded text.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPng("BSQ-7001")));
        assertTrue(scan.isFinishing());
        assertEquals(999, shadowOf(scan).getResultCode());
        assertEquals("BSQ-7001", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    /** The phone's contacts: name and number columns of a phone-number query. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, so each row's two values land in its
            // first two columns; a projection of another width makes addRow throw.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"张三", "138 0000 0009"});
            // Numbers are stored with spaces and dashes; M19 expects "139-0000-0008" to reach the
            // page as 13900000008.
            c.addRow(new Object[] {"李四", "139-0000-0008"});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Write calls change nothing: insert returns null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A web screen of the app (MainActivity) on an activity page, and the JS bridge it registers. */
    static ContactJS bridge(MainActivity page) {
        // The bridge is read from the Android WebView behind the X5WebView, under the interface
        // name "control".
        android.webkit.WebView web = (android.webkit.WebView) ((X5WebView) page.findViewById(R.id.weall)).getView();
        return (ContactJS) shadowOf(web).getJavascriptInterface("control");
    }

    static MainActivity page(Application app) {
        // Any web page of the app would do; this one only gives the bridge a page to answer to.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("Url", "https://www.app-one.example/index.html#/activity/detail?id=1").putExtra("Tag", "1")).setup().get();
    }

    @Test
    public void M19_selectContactsHandsTheChosenOnesToThePage() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registering under the contacts authority makes contact queries from the app reach
        // Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(info);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        session(server, app, 1);
        MainActivity page = page(app);
        // The page's call with an empty JSON object starts the picker for a result with request
        // code 151.
        bridge(page).SelectContacts("{}");
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(151, asked.requestCode);
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class, asked.intent).setup().get();
        select.findViewById(R.id.tvconfirm).performClick();
        // Confirming with nothing picked gives a toast instead of a result.
        assertEquals("请选择联系人", toast());
        ListView list = select.findViewById(R.id.lvcontacts);
        // Position 1 is the second cursor row, so only that contact is chosen.
        list.performItemClick(null, 1, 1);
        select.findViewById(R.id.tvconfirm).performClick();
        assertEquals(161, shadowOf(select).getResultCode());
        // The picker's result code 161 and data are delivered to the web screen as the answer to
        // its request.
        shadowOf(page).receiveResult(asked.intent, 161, shadowOf(select).getResultIntent());
        // The chosen contact reaches the page as a one-element JSON array passed to
        // getContactsFromApp, with the phone's dashes removed.
        assertEquals("javascript:getContactsFromApp('[{\"name\":\"李四\",\"phone\":\"13900000008\"}]');", shadowOf((android.webkit.WebView) ((X5WebView) page.findViewById(R.id.weall)).getView()).getLastLoadedUrl());
    }
}
