/*
 * Drives the merchant settings screens in Robolectric against the stub server of HostTest, one
 * test per job from B-10 to B-18. Each test first calls merchant to set up a main account or a
 * sub-account and to copy that merchant's stored fields into the "User" preferences. It then
 * builds screens with open, clicks and types into their views by id, and checks the started
 * intents, the toasts, the preferences, the static BsApplication session fields and the server's
 * store. Screens that answer for a result are joined by hand: returnResult hands the child's
 * result to the parent, so the child's confirm click must come before it.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.activity.ReleaseActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.merchants.CancelActivity;
import com.evnonor.bsyq.merchants.ManagementAccount;
import com.evnonor.bsyq.merchants.MercharsPassActivity;
import com.evnonor.bsyq.merchants.MerchantsBasisActivity;
import com.evnonor.bsyq.merchants.MerchantsIndustryActivity;
import com.evnonor.bsyq.merchants.MerchantsNameActivity;
import com.evnonor.bsyq.merchants.MerchantsSetActivity;
import com.evnonor.bsyq.merchants.UpdataPhoneActivity;

import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/** B-10 … B-18: the merchant's settings, business card, name, industry, password, phone and closing the account. */
public class MerchantSettingsJobsTest extends HostTest {
    /**
     * Reopened by resetAppState before every test; merchant writes the account fields here, and
     * the tests read back what the screens stored.
     */
    SharedPreferences prefs;

    /**
     * Runs before every test so each one starts with an empty merchant token and the
     * merchant-login flag set, whatever an earlier test left in these static fields.
     */
    @Before
    public void resetAppState() {
        BsApplication.merchantstoken = "";
        BsApplication.isloginmerchants = true;
        prefs = app.getSharedPreferences("User", 0);
    }

    /** A merchant session, with the account fields the merchant home stores from GetBasicInfo. */
    void merchant(int id, boolean sub) throws Exception {
        MerchantHomeJobsTest.loginMerchant(server.store, app, id, sub);
        // For a sub-account the fields are read from merchant 501, not from the sub-account's own
        // id, so both kinds of session show the same business card.
        JSONObject m = server.store.find("merchants", "id", sub ? 501 : id);
        SharedPreferences.Editor e = prefs.edit();
        // optString gives an empty string for a missing key, so all six keys are written even when
        // the stored record lacks one.
        for (String k : new String[] {"accountNumber", "enterpriseName", "categoryId", "categoryName", "pictureUrl", "pictureId"}) {
            e.putString(k, m.optString(k));
        }
        // commit writes synchronously, so the values are stored before open builds the screen that
        // reads them.
        e.commit();
    }

    <T extends Activity> T open(Class<T> cls) {
        // setup runs create, start, post-create, resume and visible, so the returned screen has
        // its views laid out and its start-up work begun.
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    Intent started(Class<?> cls) {
        // Takes the oldest recorded start off the queue, so successive calls check clicks in the
        // order they happened; if a click started nothing, i is null and getComponent throws.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The view showing that text in the view tree, or null. */
    static View withText(View v, String text) {
        // Depth-first: the view is checked before its children and the first match in child order
        // wins, so of two views with the same text the earlier one in the tree is returned.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of that text in the newest dialog (an action sheet). */
    static void sheet(String row) {
        // Only the most recently created dialog is searched, so this must follow the click that
        // showed the sheet; a missing row makes withText return null and the click throw a
        // NullPointerException.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row).performClick();
    }

    /** Hands the result the started screen set back to the screen that started it for a result. */
    static void returnResult(Activity from, Activity to) {
        // The parent's pending request is taken off its queue to get the intent it started with,
        // so the child's result code and data reach the parent under the request code it used.
        ShadowActivity.IntentForResult asked = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Each row's click is checked against the next recorded start in order. The update-password
     * and closing rows start for a result, so only their request codes, 99 and 98, are checked.
     */
    @Test
    public void B10_settingsRowsOpenTheirScreens() throws Exception {
        merchant(501, false);
        MerchantsSetActivity set = open(MerchantsSetActivity.class);
        assertEquals("更换绑定手机号（13900000001）", text(set, R.id.tvphone));
        click(set, R.id.rlaybasis);
        started(MerchantsBasisActivity.class);
        click(set, R.id.rlaychild);
        started(ManagementAccount.class);
        click(set, R.id.rlaymembers);
        Intent members = started(MainActivity.class);
        assertEquals("https://www.shop.example/index.html#/salesmanManage/memberCenter", members.getStringExtra("Url"));
        assertEquals("2", members.getStringExtra("Tag"));
        click(set, R.id.rlayphone);
        started(UpdataPhoneActivity.class);
        click(set, R.id.rlayabout);
        started(AboutUsActivity.class);
        click(set, R.id.rlayupdate);
        assertEquals(99, shadowOf(set).getNextStartedActivityForResult().requestCode);
        click(set, R.id.rlaycancel);
        assertEquals(98, shadowOf(set).getNextStartedActivityForResult().requestCode);
        // a sub-account keeps no phone, sub-account, password or closing rows
        merchant(601, true);
        // A fresh screen is built after the session changes to the sub-account, rather than
        // reusing the main account's screen.
        MerchantsSetActivity sub = open(MerchantsSetActivity.class);
        for (int id : new int[] {R.id.rlayphone, R.id.rlaychild, R.id.rlayupdate, R.id.rlaycancel}) {
            assertEquals(View.GONE, sub.findViewById(id).getVisibility());
        }
        // The business-card row stays visible, so a sub-account can still open it;
        // B13_subAccountMayNotEdit checks that its edits are refused there.
        assertEquals(View.VISIBLE, sub.findViewById(R.id.rlaybasis).getVisibility());
    }

    @Test
    public void B11_switchAccountLogsTheMerchantOut() throws Exception {
        merchant(501, false);
        // Main is put on the service tab first, so the switch can be seen moving it back to
        // HomeActivity.
        Main main = startMain();
        main.findViewById(R.id.llayservice).performClick();
        assertTrue(currentTab(main) instanceof ReleaseActivity);
        MerchantsSetActivity set = open(MerchantsSetActivity.class);
        click(set, R.id.rlayswitch);
        // The tab change is waited for rather than checked right after the click.
        waitUntil(() -> currentTab(main) instanceof HomeActivity);
        // Passing null as the default means a key that was removed fails just as a leftover value
        // would: each key must be present and empty. The key is the assertion message, so a
        // failure names it.
        for (String k : new String[] {"merchantsphone", "merchantsaccessToken", "merchantsuserId", "merchantsendtime", "childaccount", "nickname"}) {
            assertEquals(k, "", prefs.getString(k, null));
        }
        assertEquals("", BsApplication.merchantstoken);
        assertFalse(BsApplication.isloginmerchants);
        assertTrue(set.isFinishing());
    }

    @Test
    public void B12_serviceLineCallCopyAndContact() throws Exception {
        merchant(501, false);
        MerchantsSetActivity set = open(MerchantsSetActivity.class);
        click(set, R.id.rlayservice);
        sheet("呼叫");
        // Choosing call asks for CALL_PHONE; the grant is then played by calling
        // onRequestPermissionsResult directly with request code 1006.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(set).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the starts recorded so far, so the next read is the call intent started by the
        // grant.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        set.onRequestPermissionsResult(1006, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:400 1234 567"), call.getData());
        click(set, R.id.rlayservice);
        sheet("复制");
        assertEquals("400 1234 567", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        click(set, R.id.rlayservice);
        sheet("添加到手机通讯录");
        // Adding to contacts starts an insert whose number is carried under "secondary_phone".
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("400 1234 567", contact.getStringExtra("secondary_phone"));
        // call permission refused for good: a tip, no call
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(set, R.id.rlayservice);
        sheet("呼叫");
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "温馨提示") != null);
        // The call and contact intents were already taken off the queue, so null here shows that
        // the refused call started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void B13_editsTheBusinessCard() throws Exception {
        merchant(501, false);
        MerchantsBasisActivity basis = open(MerchantsBasisActivity.class);
        assertEquals("13900000001", text(basis, R.id.tvuser));
        assertEquals("南宁播商", text(basis, R.id.tvname));
        click(basis, R.id.rlayname);
        // The click's started intent is only left on the queue; the name screen is built fresh,
        // and its answer reaches the card through returnResult.
        MerchantsNameActivity name = open(MerchantsNameActivity.class);
        type(name, R.id.edput, "播商新名");
        click(name, R.id.tvdetermine);
        returnResult(name, basis);
        assertEquals("播商新名", text(basis, R.id.tvname));
        click(basis, R.id.rlaytrade);
        MerchantsIndustryActivity industry = open(MerchantsIndustryActivity.class);
        GridView gv = industry.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null);
        // getView builds a new row for position 1 and clicks it; the final checks show that
        // position 1 is the industry with id "2".
        gv.getAdapter().getView(1, null, gv).findViewById(R.id.llayindustry).performClick();
        click(industry, R.id.tvdetermine);
        returnResult(industry, basis);
        assertEquals("茶饮", text(basis, R.id.tvtrade));
        // Submitting sends both edits at once; the card finishes after the success toast.
        click(basis, R.id.tvsubmit);
        waitUntil(() -> "修改成功".equals(toast()));
        assertTrue(basis.isFinishing());
        JSONObject m = server.store.find("merchants", "id", 501);
        // Joining name, category id and category name into one string checks all three stored
        // fields in a single comparison.
        assertEquals("播商新名 2 茶饮", m.getString("enterpriseName") + " " + m.getString("categoryId") + " " + m.getString("categoryName"));
        assertEquals("播商新名 2", prefs.getString("enterpriseName", "") + " " + prefs.getString("categoryId", ""));
    }

    @Test
    public void B13_newAvatarIsUploadedAndSubmitted() throws Exception {
        // Reports external storage as mounted before the card screen is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        merchant(501, false);
        MerchantsBasisActivity basis = open(MerchantsBasisActivity.class);
        click(basis, R.id.rlaybasis);
        sheet("相册");
        // The album row starts a picker for a result with request code 4, answered with a media
        // content URI.
        ShadowActivity.IntentForResult pick = shadowOf(basis).getNextStartedActivityForResult();
        assertEquals(4, pick.requestCode);
        shadowOf(basis).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/77")));
        // A successful pick starts the crop screen for a result with request code 3; its output
        // URI is read from the UCrop extra.
        ShadowActivity.IntentForResult crop = shadowOf(basis).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        // the crop screen writes the cropped picture to the file it was given
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A 40 by 40 JPEG at quality 90 is written to the output URI's path, which has to be a
        // file path for FileOutputStream to open it.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // The crop result carries an empty intent, so the only picture the screen can upload is
        // the file written above.
        shadowOf(basis).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // One entry in the store's uploads means the cropped file was sent.
        waitUntil(() -> server.store.uploads.size() == 1);
        // Another second of wall-clock time passes before submit, giving the upload's reply time
        // to reach the screen.
        long replied = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > replied);
        click(basis, R.id.tvsubmit);
        waitUntil(() -> "修改成功".equals(toast()));
        String url = server.store.find("merchants", "id", 501).getString("pictureUrl");
        // The stored URL must end with /upload/ and the key of the only upload, showing that
        // submit sent the new picture instead of the one stored before.
        assertTrue(url, url.endsWith("/upload/" + server.store.uploads.keySet().iterator().next()));
        assertEquals(url, prefs.getString("pictureUrl", ""));
    }

    @Test
    public void B13_subAccountMayNotEdit() throws Exception {
        merchant(601, true);
        MerchantsBasisActivity basis = open(MerchantsBasisActivity.class);
        // On a sub-account each of the four edit views gives the same refusal toast instead of
        // acting.
        for (int id : new int[] {R.id.rlaybasis, R.id.rlayname, R.id.rlaytrade, R.id.tvsubmit}) {
            click(basis, id);
            assertEquals("子账号没有权限", toast());
        }
        // Nothing was taken off the queue in this test, so null shows that none of the four clicks
        // started a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void B14_enterpriseNameIsPrefilledAndRequired() throws Exception {
        merchant(501, false);
        MerchantsNameActivity name = open(MerchantsNameActivity.class);
        assertEquals("南宁播商", text(name, R.id.edput));
        // The cancel view empties the prefilled field, so determine then finds it empty, refuses
        // with a toast and leaves the screen open.
        click(name, R.id.tvcancel);
        assertEquals("", text(name, R.id.edput));
        click(name, R.id.tvdetermine);
        assertEquals("请输入企业名称", toast());
        assertFalse(name.isFinishing());
        click(name, R.id.ivprompt);
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "温馨提示") != null);
    }

    @Test
    public void B15_industryIsPreselectedAndRequired() throws Exception {
        merchant(501, false);
        MerchantsIndustryActivity industry = open(MerchantsIndustryActivity.class);
        GridView gv = industry.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null);
        // The stub server serves seven industries.
        assertEquals(7, gv.getAdapter().getCount());
        // The first cancel clears the preselected industry, so determine asks for one; cancelling
        // again with nothing selected gives a different toast.
        click(industry, R.id.tvcancel);
        click(industry, R.id.tvdetermine);
        assertEquals("请输入企业所属行业", toast());
        click(industry, R.id.tvcancel);
        assertEquals("你还没有选择企业所属行业", toast());
        // A fresh screen starts with its preselection again, so determine with no tap returns
        // result code 3 with industry 1.
        MerchantsIndustryActivity again = open(MerchantsIndustryActivity.class);
        GridView gv2 = again.findViewById(R.id.gv);
        waitUntil(() -> gv2.getAdapter() != null);
        click(again, R.id.tvdetermine);
        assertEquals(3, shadowOf(again).getResultCode());
        assertEquals("1 餐饮", shadowOf(again).getResultIntent().getStringExtra("id") + " " + shadowOf(again).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void B16_changesThePasswordWithTheSmsCode() throws Exception {
        merchant(501, false);
        MercharsPassActivity pass = open(MercharsPassActivity.class);
        click(pass, R.id.tvget);
        waitUntil(() -> "发送成功".equals(toast()));
        // The code sent for the account's phone is read back from the stub store, with "11" passed
        // as the second argument.
        String code = server.store.vcode("13900000001", "11");
        // Confirming with no code gives a toast; after that a five-digit password is refused for
        // length and a six-digit one is accepted.
        click(pass, R.id.tvconfirm);
        assertEquals("请输入验证码", toast());
        type(pass, R.id.edverify, code);
        type(pass, R.id.edpass, "12345");
        click(pass, R.id.tvconfirm);
        assertEquals("请输出6-16位组合密码", toast());
        type(pass, R.id.edpass, "654321");
        click(pass, R.id.tvconfirm);
        waitUntil(() -> "修改成功,为了你的用户体验，请重新登陆".equals(toast()));
        assertEquals("654321", server.store.find("merchants", "id", 501).getString("password"));
        // An empty string, not null, shows that the expiry key was overwritten rather than
        // removed.
        assertEquals("", prefs.getString("merchantsendtime", null));
        assertEquals("", BsApplication.merchantstoken);
        // The first broadcast the app sent must carry 0 under "tpye"; the default -1 makes a
        // missing extra fail.
        assertEquals(0, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("tpye", -1));
        assertTrue(pass.isFinishing());
    }

    @Test
    public void B17_changesTheBoundPhone() throws Exception {
        merchant(501, false);
        UpdataPhoneActivity phone = open(UpdataPhoneActivity.class);
        click(phone, R.id.tvconfirm);
        assertEquals("请输入手机号", toast());
        type(phone, R.id.edphone, "13900000002");
        click(phone, R.id.tvget);
        // A code request for a number the store already has is refused.
        waitUntil(() -> "该手机号已注册".equals(toast()));
        type(phone, R.id.edphone, "13900000009");
        click(phone, R.id.tvconfirm);
        assertEquals("请输入验证码", toast());
        // Advances the main looper's clock by 61 seconds before the second code request, past any
        // waiting time the first request started.
        shadowOf(phone.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        click(phone, R.id.tvget);
        waitUntil(() -> "发送成功".equals(toast()));
        // The code is read back for the new number, with "21" passed as the second argument.
        type(phone, R.id.edverify, server.store.vcode("13900000009", "21"));
        type(phone, R.id.edpass, "123");
        click(phone, R.id.tvconfirm);
        assertEquals("请输出6-16位组合密码", toast());
        type(phone, R.id.edpass, "123456");
        click(phone, R.id.tvconfirm);
        waitUntil(() -> "修改成功".equals(toast()));
        assertTrue(phone.isFinishing());
        assertEquals("13900000009", server.store.find("merchants", "id", 501).getString("phone"));
    }

    @Test
    public void B18_closesTheMerchantAccount() throws Exception {
        merchant(501, false);
        CancelActivity cancel = open(CancelActivity.class);
        // Picking a reason and confirming shows the prompt panel, which holds the risk view that
        // sends the request.
        click(cancel, R.id.rbofficial);
        click(cancel, R.id.tvconfirm);
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.rlayprompt).getVisibility());
        // a refused request leaves the button usable for another try
        String token = BsApplication.merchantstoken;
        // A stale token makes the server refuse the request; the wait is for the risk view to take
        // clicks again, which is how the refusal shows on screen.
        BsApplication.merchantstoken = "stale";
        click(cancel, R.id.rlayrisk);
        waitUntil(() -> cancel.findViewById(R.id.rlayrisk).isClickable());
        assertEquals("Current user did not login to the application!", toast());
        // The real token is put back, so the second try succeeds and the back panel appears.
        BsApplication.merchantstoken = token;
        click(cancel, R.id.rlayrisk);
        waitUntil(() -> cancel.findViewById(R.id.rlayback).getVisibility() == View.VISIBLE);
        // The merchant is gone from the store and a closed-account record keeps the reason chosen
        // with the radio button.
        assertNull(server.store.find("merchants", "id", 501));
        assertEquals("不再经营店铺", server.store.list("closedAccounts").get(0).getString("reason"));
        assertEquals("", prefs.getString("merchantsuserId", null));
        assertFalse(BsApplication.isloginmerchants);
        click(cancel, R.id.tvregistered);
        // The register view opens the login screen with Type "0".
        assertEquals("0", started(HomeLoginActivity.class).getStringExtra("Type"));
        click(cancel, R.id.tvclose);
        // Closing sends a broadcast with 0 under "tpye" and finishes the screen.
        assertEquals(0, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("tpye", -1));
        assertTrue(cancel.isFinishing());
    }
}
