package com.evnonor.bsyq;

import static com.evnonor.bsyq.LoginJobsTest.clickIn;
import static com.evnonor.bsyq.LoginJobsTest.dialogWith;
import static com.evnonor.bsyq.LoginJobsTest.open;
import static com.evnonor.bsyq.LoginJobsTest.prefs;
import static com.evnonor.bsyq.LoginJobsTest.started;
import static com.evnonor.bsyq.LoginJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.js.ContactJS;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;

/** A-15 … … A-28: the profile, about pages, contacts, crop views, VIP texting. */
public class ProfileJobsTest extends HostTest {

    @Before
    public void reset() {
        LoginJobsTest.resetApp();
    }

    /** User 1 logged in, as a login leaves the prefs (user and mall tokens). */
    void session() {
        MyJobsTest.session(server, app, 1);
    }

    /** Main -> tab 4 (My, logged in, profile loaded) -> ivset, on a phone with its storage mounted. */
    UserActivity openUser() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        session();
        Main main = startMain();
        main.findViewById(R.id.llaymy).performClick();
        waitUntil(() -> prefs().getString("nickname", "").length() > 0);
        tap(currentTab(main), R.id.ivset);
        return open(UserActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 28, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void A15_editsTheProfileWithANewPicture() throws Exception {
        UserActivity user = openUser();
        assertEquals("小播", text(user, R.id.tvusername));
        assertEquals("男", text(user, R.id.tvsex));
        assertEquals("广西 南宁 青秀区", text(user, R.id.tvadress));
        tap(user, R.id.rlayusername);
        ((EditText) dialogWith("保存").findViewById(android.R.id.edit)).setText("新昵称");
        clickIn("保存");
        tap(user, R.id.rlaysex);
        clickIn("女");
        tap(user, R.id.rlayaddress);
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) picker.findViewById(android.R.id.edit)).setText("青山区");
        View ok = picker.findViewById(android.R.id.button1);
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ok.performClick();
        String address = text(user, R.id.tvadress);
        assertTrue(address.endsWith(" 青山区") && !address.startsWith("广西 南宁"));
        // picture: 相册 asks for storage, the user allows it, picks a photo, uCrop crops it
        tap(user, R.id.rlayimage);
        clickIn("相册");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.onRequestPermissionsResult(1002, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            f.write(png());
        }
        shadowOf(user).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // the uploaded picture's url is kept for the submit
        waitUntil(() -> ReflectionHelpers.<String>getField(user, "ImageUrl").contains("/upload/"));
        tap(user, R.id.tvSubmit);
        waitUntil(() -> "修改完成".equals(toast()));
        JSONObject u = server.store.find("users", "id", 1);
        assertEquals("新昵称", u.getString("nickname"));
        assertEquals("2", u.getString("sex"));
        assertEquals(address, u.getString("homeAddress"));
        assertTrue(u.getString("pictureUrl").contains("/upload/" + server.store.uploads.keySet().iterator().next()));
        assertTrue(user.isFinishing());
    }

    @Test
    public void A16_pushPreference() throws Exception {
        UserActivity user = openUser();
        assertEquals("接收推送", text(user, R.id.tvpush));
        tap(user, R.id.rlaypush);
        clickIn("不接受推送");
        waitForRequest("home.config.json?receivePush=false");
        waitUntil(() -> "不接收推送".equals(text(user, R.id.tvpush)));
        assertFalse(server.store.find("users", "id", 1).getBoolean("receivePush"));
    }

    @Test
    public void A17_clearsTheImageCache() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserActivity user = openUser();
        waitUntil(() -> text(user, R.id.tvcache).startsWith("缓存"));
        tap(user, R.id.rlaycache);
        assertEquals("缓存0MB", text(user, R.id.tvcache));
        assertEquals("清除完成", toast());
    }

    @Test
    public void A18_weChatProfileSyncIsNotAuthorisedHere() throws Exception {
        UserActivity user = openUser();
        tap(user, R.id.rlaysynchronous);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败", toast());
    }

    @Test
    public void A19_logsOut() throws Exception {
        UserActivity user = openUser();
        tap(user, R.id.tvexc);
        clickIn("确认退出");
        assertEquals("", prefs().getString("accessToken", "x"));
        assertEquals("", prefs().getString("userId", "x"));
        assertEquals("", prefs().getString("endtime", "x"));
        assertEquals("", BsApplication.token);
        started(CommonLoginActivity.class);
        assertTrue(user.isFinishing());
    }

    static WebView webOf(MainActivity page) {
        return (WebView) ((X5WebView) page.findViewById(R.id.weall)).getView();
    }

    static MainActivity page() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().setClassName("com.evnonor.bsyq", MainActivity.class.getName())
                .putExtra("Url", "https://www.app-one.example/index.html").putExtra("Tag", "1")).setup().get();
    }

    @Test
    public void A21_pageGetsPickedContacts() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(MyJobsTest.Contacts.class).create(info);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity page = page();
        ContactJS js = (ContactJS) shadowOf(webOf(page)).getJavascriptInterface("control");
        // first ask: the permission is requested, the user allows it, the picker opens
        js.onJSAppGetContacts("{}");
        page.onRequestPermissionsResult(1003, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(150, asked.requestCode);
        PhoneNumActivity pick = Robolectric.buildActivity(PhoneNumActivity.class, asked.intent).setup().get();
        tap(pick, R.id.tvconfirm);
        assertEquals("请选择联系人", toast());
        ListView list = pick.findViewById(R.id.lvcontacts);
        list.performItemClick(null, 0, 0);
        tap(pick, R.id.tvconfirm);
        assertEquals(160, shadowOf(pick).getResultCode());
        shadowOf(page).receiveResult(asked.intent, 160, shadowOf(pick).getResultIntent());
        assertEquals("javascript:getContactsFromApp('[{\"name\":\"张三\",\"phone\":\"13800000009\"}]');",
                shadowOf(webOf(page)).getLastLoadedUrl());
    }

    AboutUsActivity openAbout() throws Exception {
        tap(openUser(), R.id.rlayabout);
        return open(AboutUsActivity.class);
    }

    @Test
    public void A23_aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        AboutUsActivity about = openAbout();
        assertEquals("版本号 1.0.0", text(about, R.id.tvversion));
        int before = server.log().size();
        tap(about, R.id.rlayupdate);
        waitUntil(() -> server.log().size() > before);
        waitUntil(() -> about.findViewById(R.id.rlayupdate).isClickable());
        assertFalse(LoginJobsTest.hasDialog("马上升级"));
        server.store.data.put("appVersion", "1.0.1");
        tap(about, R.id.rlayupdate);
        waitUntil(() -> LoginJobsTest.hasDialog("马上升级"));
        clickIn("马上升级");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkgname=com.evnonor.bsyq", store.getDataString());
        assertFalse(about.isFinishing());
        tap(about, R.id.rlayupdate);
        waitUntil(() -> LoginJobsTest.hasDialog("马上升级"));
        clickIn("取消");
        assertEquals("请更新之后再使用app", toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(about.isFinishing());
        assertTrue(AppManager.getAppManager().GetActivity(UserActivity.class) == null);
    }

    @Test
    public void A24_A25_legalAndLicencePages() throws Exception {
        AboutUsActivity about = openAbout();
        tap(about, R.id.rlayagreement);
        AgreementActivity agreement = open(AgreementActivity.class);
        String base = "https://www.vendorsite.example/article/";
        int[] rows = {R.id.rlayagreement, R.id.rlayprivacy, R.id.rlaylaw};
        String[] pages = {"agreement.html", "privacy.html", "legal.html"};
        for (int i = 0; i < rows.length; i++) {
            tap(agreement, rows[i]);
            Intent page = started(MainActivity.class);
            assertEquals(base + pages[i], page.getStringExtra("Url"));
            assertEquals("1", page.getStringExtra("Tag"));
        }
        tap(about, R.id.rlaybusiness);
        AptitudeActivity aptitude = open(AptitudeActivity.class);
        tap(aptitude, R.id.rlaybusiness);
        assertEquals(base + "license.html", started(MainActivity.class).getStringExtra("Url"));
        tap(aptitude, R.id.rlaythe);
        assertEquals(base + "icp.html", started(MainActivity.class).getStringExtra("Url"));
    }

    /** A photo at BsApplication.photoUri, as the camera leaves it. */
    void photo() {
        BsApplication.photoUri = Uri.parse("content://media/external/images/media/9");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(BsApplication.photoUri, () -> new ByteArrayInputStream(png()));
    }

    @Test
    public void A26_cropScreenSetsResultOnOk() throws Exception {
        photo();
        Intent intent = new Intent(app, CropActivity.class).putExtra("path", "x");
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        crop.findViewById(R.id.bt_photo_ok).performClick();
        assertEquals(3, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        CropActivity cancelled = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        cancelled.findViewById(R.id.bt_photo_cancle).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void A27_cutImageShowsThePhoto() throws Exception {
        photo();
        CutImageActivity cut = Robolectric.buildActivity(CutImageActivity.class, new Intent(app, CutImageActivity.class)).setup().get();
        assertNotNull(((ImageView) cut.findViewById(R.id.zoomimage)).getDrawable());
        cut.findViewById(R.id.btnsub).performClick();
        assertEquals("确定", toast());
        assertEquals(3, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());
    }

    @Test
    public void A28_textsAllVipCustomers() throws Exception {
        MainActivity page = page();
        ContactJS js = (ContactJS) shadowOf(webOf(page)).getJavascriptInterface("control");
        js.SendToVipUser("{\"sms\":\"会员日九折\",\"whiteList\":[{\"name\":\"甲\",\"phone\":\"13700000001\"},{\"name\":\"乙\",\"phone\":\"13700000002\"}]}");
        VipUserActivity vip = open(VipUserActivity.class);
        assertEquals("录入VIP 共计 2 人", text(vip, R.id.tventry));
        tap(vip, R.id.tvconfirm);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700000001;13700000002;", sms.getDataString());
        assertEquals("会员日九折", sms.getStringExtra("sms_body"));
    }
}
