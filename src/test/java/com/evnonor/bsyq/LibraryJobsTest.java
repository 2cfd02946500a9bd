/*
 * Drives the app's non-screen helpers under Robolectric the way the program itself calls them, and
 * checks what Android can observe afterwards. That covers stored rows, permission states and the
 * refusal dialog, span metrics and drawables, density rounding, and the touch and measure
 * behaviour of custom views. It also covers the share panel, the share listener's toasts and
 * messages, adapter callbacks and two base activities. The tests use HostTest's app, server,
 * toast(), startMain(), currentTab() and waitUntil(). Several of them read private or static
 * fields by name through ReflectionHelpers, so renaming those fields breaks them.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.adapter.ManagementStoreAdapter;
import com.evnonor.bsyq.baseActivity.NetWaitDialogActivity;
import com.evnonor.bsyq.db.DatabaseHelper;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.js.ContactJS;
import com.evnonor.bsyq.listener.umShareListener;
import com.evnonor.bsyq.merchants.MerchantsIndustryActivity;
import com.evnonor.bsyq.model.DbUser;
import com.evnonor.bsyq.model.MercharUser;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.tool.BGUtil;
import com.evnonor.bsyq.tool.CheckUtils;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.CustomImageSpan;
import com.evnonor.bsyq.tool.DensityUtil;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.view.MyViewPager;
import com.evnonor.bsyq.view.NavitationFollowScrollLayout;
import com.evnonor.bsyq.view.NewShareDialog;
import com.evnonor.bsyq.view.NoScrollListview;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ph.PayResultsActivity;

/** L-3 … L-18 (L-16 is in FragmentJobsTest): the parts that are not screens, as the program uses them. */
public class LibraryJobsTest extends HostTest {

    @Before
    public void reset() {
        // The tokens are static and the activity stack lives in AppManager, so both outlive a
        // test; clearing them here keeps one test's session or open screens from leaking into the
        // next.
        AppManager.getAppManager().AppExit(app);
        BsApplication.token = "";
        BsApplication.merchantstoken = "";
    }

    /**
     * setup() runs create, start and resume with no extras, which gives a bare live activity to
     * host widgets that are tested on their own.
     */
    static <T extends Activity> T plain(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    @Test
    public void L3_rememberesTheCouponPromptPerMerchant() {
        DatabaseHelper db = new DatabaseHelper(app);
        // Records are keyed by the merchant id string, and find returns null for an id never
        // inserted; the unknown "502" at the end checks the same rule.
        assertNull(db.find("501"));
        DbUser user = new DbUser();
        user.setId("501");
        user.setTime("2026-12-17");
        user.setIssecurities(0);
        db.insert(user);
        // A second helper instance reads the row back, so the values must come from storage and
        // not from anything held in db.
        DbUser found = new DatabaseHelper(app).find("501");
        assertEquals("2026-12-17", found.getTime());
        assertEquals(0, found.isIssecurities());
        // After update, find must return both changed fields for the same id, so update has to
        // write the flag and the time together.
        found.setIssecurities(1);
        found.setTime("2026-12-18");
        db.update(found);
        assertEquals(1, db.find("501").isIssecurities());
        assertEquals("2026-12-18", db.find("501").getTime());
        assertNull(db.find("502"));
    }

    @Test
    public void L4_homeAsksForLocationAndPointsToSettingsWhenRefused() throws Exception {
        // HomeActivity asks for location as soon as the main screen shows it, using the
        // fine-location request code that the helper defines.
        HomeActivity home = currentTab(startMain());
        assertEquals(CommonRequestPermissionUtils.REQUEST_CODE_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestCode);
        // refused for good: the tip names the permission
        home.onRequestPermissionsResult(1005, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // The permission is denied and Robolectric reports no rationale, so the helper classes it
        // as refused for good, not as a plain denial.
        assertEquals(CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST, CommonRequestPermissionUtils.getFineLocationAuthInfo(home));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The message is found by its position next to the positive button (the button's
        // grandparent, child 1), so any change to the dialog's view nesting breaks this lookup.
        TextView msg = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).getParent().getParent()).getChildAt(1);
        assertTrue(msg.getText().toString().startsWith("当前应用缺少【定位】权限"));
        // coarse was flagged with fine; refused but askable again; then granted
        assertEquals(CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST, CommonRequestPermissionUtils.getCoarseLocationAuthInfo(home));
        // Turning the rationale on, with the permission still denied, moves the answer to
        // AUTH_DENIED; the helper tells the two denial states apart only by the rationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertEquals(CommonRequestPermissionUtils.AUTH_DENIED, CommonRequestPermissionUtils.getFineLocationAuthInfo(home));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(CommonRequestPermissionUtils.AUTH_GRANTED, CommonRequestPermissionUtils.getFineLocationAuthInfo(home));
        // Camera was never asked for in this run, and the helper reports that as
        // AUTH_NOT_REQUESTED rather than as a denial.
        assertEquals(CommonRequestPermissionUtils.AUTH_NOT_REQUESTED, CommonRequestPermissionUtils.getCameraAuthInfo(home));
    }

    @Test
    public void L5_emptinessAndInstalledAppChecks() {
        // A null, an empty string and the literal text "null" are empty, but a single space is
        // not, so the string check does not trim.
        assertTrue(CheckUtils.isEmpty(null));
        assertTrue(CheckUtils.isEmpty(""));
        assertTrue(CheckUtils.isEmpty("null"));
        assertFalse(CheckUtils.isEmpty(" "));
        // The array is empty only when every element is empty by the string rule; the list holding
        // one "" counts as non-empty, so the collection check looks at size only.
        assertTrue(CheckUtils.isEmpty(new Object[]{null, "", "null"}));
        assertFalse(CheckUtils.isEmpty(new Object[]{"", "a"}));
        assertTrue(CheckUtils.isEmpty(Collections.emptyList()));
        assertFalse(CheckUtils.isEmpty(Arrays.asList("")));
        PackageInfo map = new PackageInfo();
        map.packageName = "com.autonavi.minimap";
        // The package is registered with the shadow package manager, and isInstalled must find it
        // through the context's PackageManager.
        shadowOf(app.getPackageManager()).installPackage(map);
        assertTrue(CheckUtils.isInstalled(app, "com.autonavi.minimap"));
        assertFalse(CheckUtils.isInstalled(app, "com.baidu.BaiduMap"));
        // isApplicationInstall takes no Context, and only its negative answer is covered here.
        assertFalse(CheckUtils.isApplicationInstall("com.baidu.BaiduMap"));
    }

    @Test
    public void L6_iconSpanIsCentredOnTheTextLine() {
        Activity a = plain(Activity.class);
        TextView tv = new TextView(a);
        CustomImageSpan span = new CustomImageSpan(a, R.mipmap.ivshareseed, 1, tv);
        Paint paint = tv.getPaint();
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
        // getSize returns the drawable's right bound as the span width and rewrites fm so that
        // descent minus ascent equals the icon height.
        int width = span.getSize(paint, "1招牌牛腩粉", 0, 1, fm);
        int icon = span.getDrawable().getBounds().height();
        assertEquals(span.getDrawable().getBounds().right, width);
        assertEquals(icon, fm.descent - fm.ascent);
        // Take an icon 40 high and a font with bottom − top = 16: ascent = −20 − (16 + 50) / 4 =
        // −20 − 16 = −36 with integer division, and descent = −36 + 40 = 4.
        assertEquals(-(icon / 2) - (font.bottom - font.top + 50) / 4, fm.ascent);
    }

    @Test
    public void L7_roundedStrokedBackgroundFromColourResources() {
        // The asserts fix the argument roles: 3 is the stroke width, 12f is every corner radius,
        // orange is the stroke colour resource and white is the fill colour resource.
        GradientDrawable gd = BGUtil.gradientDr(app, 3, 12f, R.color.orange, R.color.white);
        assertEquals(app.getResources().getColor(R.color.white), gd.getColor().getDefaultColor());
        // Index 7 is the last of the eight radii (x and y for each of four corners), so the radius
        // must be applied to every corner and not only to the first.
        assertEquals(12f, gd.getCornerRadii()[7], 0f);
        assertEquals(3, shadowOf(gd).getStrokeWidth());
        assertEquals(app.getResources().getColor(R.color.orange), shadowOf(gd).getStrokeColor());
        // A stroke width of 0 and a stroke colour id of 0 must not throw, and they leave no
        // stroke.
        assertEquals(0, shadowOf(BGUtil.gradientDr(app, 0, 12f, 0, R.color.white)).getStrokeWidth());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void L8_dpToPxRoundsAndRefusesNull() {
        // Under hdpi the density is 1.5, so 10.3 dp gives 15.45 px, rounded to 15, and 10.5 dp
        // gives 15.75 px, rounded to 16; the conversion rounds to nearest rather than truncating.
        assertEquals(15, DensityUtil.dip2px(app, 10.3f));
        assertEquals(16, DensityUtil.dip2px(app, 10.5f));
        try {
            // The dp parameter is a boxed Float, so a null fails when it is unboxed; the test
            // requires that exception rather than a default value.
            DensityUtil.dip2px(app, null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void L9_titleStripFollowsItsViewPager() {
        Activity a = plain(Activity.class);
        ViewPager pager = new ViewPager(a);
        // A three-page adapter whose pages are empty views, so that the pager can move to indexes
        // 0 to 2.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            public Object instantiateItem(ViewGroup c, int i) {
                View v = new View(a);
                c.addView(v);
                return v;
            }
        });
        NavitationFollowScrollLayout nav = new NavitationFollowScrollLayout(a);
        LinearLayout root = new LinearLayout(a);
        root.addView(nav, 1080, 120);
        root.addView(pager, 1080, 600);
        a.setContentView(root);
        // Only the two colour resources are checked below: textbg for unselected titles and orange
        // for the selected one.
        nav.setViewPager(a, new String[]{"全部", "待使用", "已使用"}, pager, R.color.textbg, R.color.orange, 14, 16, 10, false,
                R.color.bg, 1f, 10f, 10f, 80);
        nav.setNavLine(a, 2, R.color.orange);
        nav.setBgLine(a, 1, R.color.bg);
        List<View> clicked = new ArrayList<>();
        nav.setOnTitleClickListener(clicked::add);
        // The titles row is the first child of the strip's first child; the third title is child 4
        // and the second is child 2, so the titles sit at even positions in that row.
        ViewGroup titles = (ViewGroup) ((ViewGroup) nav.getChildAt(0)).getChildAt(0);
        TextView third = (TextView) titles.getChildAt(4);
        // A title click must move the pager to that title's index, pass the clicked view to the
        // listener and recolour the title as selected.
        third.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Collections.singletonList(third), clicked);
        int orange = a.getResources().getColor(R.color.orange);
        assertEquals(orange, third.getCurrentTextColor());
        // Moving the strip drives the pager; idling runs the posted page-change work, which then
        // swaps the orange colour from the third title to the second.
        nav.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(orange, ((TextView) titles.getChildAt(2)).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.textbg), third.getCurrentTextColor());
    }

    /** MainActivity as the feed's product card starts it, and the bridge its page gets. */
    ContactJS page() {
        // Tag "3" and this Url extra are what the product card passes.
        MainActivity web = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("Tag", "3")
                .putExtra("Url", "https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=101&storeId=1")).setup().get();
        X5WebView view = web.findViewById(R.id.weall);
        // The page's bridge is the interface registered as "control" on the X5WebView's inner
        // WebView, reached through getView().
        return (ContactJS) shadowOf((WebView) view.getView()).getJavascriptInterface("control");
    }

    @Test
    public void L10_productSharePanelSharesAndCopiesTheLink() {
        // isPosterShare 2 hides the poster entry, which the check below confirms; shareUrl is the
        // text that both the WeChat share and the copy action use.
        page().AppShareProductMethod("{\"shareTitle\":\"玉林牛巴礼盒\",\"shareDes\":\"好吃\",\"shareImgUrl\":\"https://www.shop-service.example/image/product101.png\","
                + "\"shareUrl\":\"https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=101\",\"isPosterShare\":2}");
        // The bridge method posts the panel to the main looper, so it only appears after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertEquals(View.GONE, panel.findViewById(R.id.llSharePosters).getVisibility());
        panel.findViewById(R.id.llShareWeixin).performClick();
        assertEquals("分享成功！", toast());
        // The WeChat share goes out as a chooser whose wrapped intent carries the share URL in
        // EXTRA_TEXT, and the panel is dismissed afterwards.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("index?id=101"));
        assertFalse(panel.isShowing());
        // Copy still works through the dismissed panel's view and puts shareUrl on the clipboard
        // unchanged.
        panel.findViewById(R.id.llShareCopyUrl).performClick();
        assertEquals("复制链接成功！", toast());
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=101", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void L10_panelWithoutDataSaysSoAndStaysOpen() {
        NewShareDialog panel = new NewShareDialog(plain(AppCompatActivity.class));
        panel.show();
        // With no share data a share click only toasts that the content is empty, and the panel
        // stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.llShareQQ).performClick();
        assertEquals("分享内容为空", toast());
        assertTrue(panel.isShow());
    }

    @Test
    public void L11_pagerKeepsSidewaysDragsAndGivesUpVerticalOnes() {
        Activity a = plain(Activity.class);
        List<Boolean> disallow = new ArrayList<>();
        FrameLayout parent = new FrameLayout(a) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean b) {
                disallow.add(b);
            }
        };
        MyViewPager pager = new MyViewPager(a, null);
        parent.addView(pager);
        // The move from (100,100) to (160,110) is mostly sideways and the move to (120,180) is
        // mostly vertical; the parent gets true on down and on the sideways drag, then false on
        // the vertical drag and on cancel.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 110, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 120, 180, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 120, 180, 0));
        // Only the first four calls are compared, and subList throws if fewer than four were made.
        assertEquals(Arrays.asList(true, true, false, false), disallow.subList(0, 4));
    }

    @Test
    public void L12_listInsideAScrollViewShowsEveryRow() {
        Activity a = plain(Activity.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++) rows.add("门店" + i);
        NoScrollListview list = new NoScrollListview(a, null);
        list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, rows));
        // The height is capped at AT_MOST 300, and NoScrollListview must still measure tall enough
        // for all twenty rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        ListView plainList = new ListView(a);
        plainList.setAdapter(list.getAdapter());
        plainList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        // An ordinary ListView under the same spec stops at 300, which shows the cap is really in
        // force.
        assertEquals(300, plainList.getMeasuredHeight());
        View row = list.getAdapter().getView(0, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The bound is twenty single-row heights, so dividers or padding may add to it but never
        // shrink it.
        assertTrue(list.getMeasuredHeight() >= 20 * row.getMeasuredHeight());
    }

    @Test
    public void L13_shareResultIsToastedAndClosesTheWait() {
        // The bridge's WeChat-session share reports success as a toast.
        page().ShareToWechatSessionMethod("来播商友圈领券");
        assertEquals("成功了", toast());
        List<Integer> what = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what.add(msg.what);
            }
        };
        // The listener toasts "失败" followed by the error message on error and a cancel text on
        // cancel, and each sends what 0 to the handler it was given.
        umShareListener listener = new umShareListener(app, handler);
        listener.onError(SHARE_MEDIA.WEIXIN, new Throwable("网络错误"));
        assertEquals("失败网络错误", toast());
        listener.onCancel(SHARE_MEDIA.QQ);
        assertEquals("取消了", toast());
        // The messages are queued on the main looper, so they arrive only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 0), what);
    }

    @Test
    public void L14_storeListGetsTheCheckedStoreOnly() {
        Activity a = plain(Activity.class);
        ArrayList<MercharUser> stores = new ArrayList<>();
        for (String name : new String[]{"南宁店", "玉林店"}) {
            MercharUser s = new MercharUser();
            s.setName(name);
            stores.add(s);
        }
        List<MercharUser> chosen = new ArrayList<>();
        ListView list = new ListView(a);
        ManagementStoreAdapter adapter = new ManagementStoreAdapter(a, stores, chosen::add, -1);
        list.setAdapter(adapter);
        // A null convertView builds a fresh row each time, so the checked state read from later
        // rows must be kept in the adapter and not in a view.
        CheckBox second = adapter.getView(1, null, list).findViewById(R.id.cbselect);
        second.performClick();
        assertEquals(Collections.singletonList(stores.get(1)), chosen);
        assertTrue(((CheckBox) adapter.getView(1, null, list).findViewById(R.id.cbselect)).isChecked());
        // The second click unchecks the store without calling the callback again, so chosen only
        // hears about selections.
        second.performClick();
        assertEquals(1, chosen.size());
        assertFalse(((CheckBox) adapter.getView(1, null, list).findViewById(R.id.cbselect)).isChecked());
    }

    @Test
    public void L15_industryChoiceReachesTheScreenOneAtATime() throws Exception {
        // The industry list request needs a merchant session, so a token for merchant 501 is
        // issued by the test server's store.
        BsApplication.merchantstoken = server.store.issueToken("merchant", 501);
        MerchantsIndustryActivity a = plain(MerchantsIndustryActivity.class);
        MyGridView gv = a.findViewById(R.id.gv);
        // The industries arrive from the server asynchronously, so the grid is polled until it
        // holds at least two items.
        waitUntil(() -> gv.getAdapter() != null && gv.getAdapter().getCount() > 1);
        gv.getAdapter().getView(0, null, gv).performClick();
        View second = gv.getAdapter().getView(1, null, gv);
        // Selecting item 1 after item 0 and then clicking it again leaves nothing chosen, so
        // confirming must ask for an industry.
        second.performClick();
        second.performClick();
        a.findViewById(R.id.tvdetermine).performClick();
        assertEquals("请输入企业所属行业", toast());
        second.performClick();
        a.findViewById(R.id.tvdetermine).performClick();
        // With one industry chosen, confirm finishes with result code 3 and the chosen industry's
        // text as "name".
        assertEquals(3, shadowOf(a).getResultCode());
        assertEquals(((TextView) second.findViewById(R.id.tvindustry)).getText().toString(), shadowOf(a).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void L17_baseActivityBindsThenLoadsThenStartsOnFirstFocus() {
        // State 1 makes the screen show the payment-failed text, which is proof that initData ran
        // on the bound views.
        PayResultsActivity pay = Robolectric.buildActivity(PayResultsActivity.class,
                new Intent(app, PayResultsActivity.class).putExtra("orderId", 60001).putExtra("state", 1)).setup().get();
        // initData ran on the bound views
        assertEquals("支付失败", ((TextView) pay.findViewById(R.id.tvpaystate)).getText().toString());
        // mStartAlready is read by name; it stays false after setup and turns true on the first
        // focus gain.
        assertFalse(ReflectionHelpers.<Boolean>getField(pay, "mStartAlready"));
        pay.onWindowFocusChanged(true);
        assertTrue(ReflectionHelpers.<Boolean>getField(pay, "mStartAlready"));
    }

    @Test
    public void L18_waitDialogIsBuiltButNeverShown() {
        plain(NetWaitDialogActivity.class);
        // The dialog is held in a static field, so it outlives the activity that built it; it is
        // given its loading text but never shown.
        Dialog wait = ReflectionHelpers.getStaticField(NetWaitDialogActivity.class, "instance");
        assertEquals("加载中...", ((TextView) wait.findViewById(R.id.tipTextView)).getText().toString());
        assertFalse(wait.isShowing());
    }
}
