/*
 * Robolectric tests for the payment result screen, the home feed's product cards and ad banner,
 * the bank SDK's WeChat-pay reply path, its pay-info dialog and its log file. Two class-wide
 * shadows sit under every test: one wraps each WeChat API the app creates so the requests it sends
 * are recorded in the static `sent` list, the other lets a test choose whether the bank cashier
 * reports success. Both keep static state, so `reset` clears it before each test. Tests drive
 * screens by clicking views, then idle the main looper or poll with `waitUntil` until the server
 * store's answers have arrived.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.tool.HomeImageSpan;
import com.evnonor.bsyq.view.MyBanner;

import butterknife.internal.DebouncingOnClickListener;
import com.icbc.ndf.jft.PayActivity;
import com.icbc.ndf.jft.contants.Constants;
import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.item.MyAdapter;
import com.icbc.ndf.jft.utils.JFTConsoleLog;
import com.icbc.ndf.jft.utils.OrderResultCallBack;
import com.icbc.ndf.jft.wxapi.WXPayEntryActivity;
import com.icbc.paysdk.WXPayAPI;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ph.PayResultsActivity;

/** P-1 … P-7: the pay result screen, the home feed cards, the bank SDK's WeChat-pay entry and log. */
@Config(shadows = {PayJobsTest.ShadowWXAPIFactory.class, PayJobsTest.ShadowPayActivity.class})
public class PayJobsTest extends HostTest {
    /** What the app handed to the WeChat SDK (WeChat itself is not installed). */
    static final List<BaseReq> sent = new ArrayList<>();

    // Runs in place of `WXAPIFactory` for every test here: `Shadow.directlyOn` builds the real
    // API, and the returned proxy forwards every call to it.
    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {
        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean check) {
            IWXAPI real = Shadow.directlyOn(WXAPIFactory.class, "createWXAPI",
                    from(Context.class, context), from(String.class, appId), from(boolean.class, check));
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
                // Only `sendReq` is recorded, with its first argument, before it is forwarded, so
                // tests can read back payment and mini-program requests even though nothing
                // answers them.
                if (m.getName().equals("sendReq")) sent.add((BaseReq) a[0]);
                // Forwarding keeps the real return values, so the app sees the same results as
                // without the proxy.
                return m.invoke(real, a);
            });
        }
    }

    /** The bank's cashier: paid where a test says so, else the stand-in's own unpaid answer. */
    @Implements(PayActivity.class)
    public static class ShadowPayActivity {
        /**
         * Static and shared across tests; `reset` sets it back to false, so a test must opt in to
         * a successful payment.
         */
        static boolean paid;

        @Implementation
        protected static void openPayActivity(Activity activity, String payData, OrderResultCallBack callBack) {
            if (!paid) {
                // Unpaid case: the real `openPayActivity` runs unchanged, and its result reaches
                // the callback by its own path (P2 expects a toast starting with " 1 ").
                Shadow.directlyOn(PayActivity.class, "openPayActivity", from(Activity.class, activity),
                        from(String.class, payData), from(OrderResultCallBack.class, callBack));
                return;
            }
            // Paid case: the cashier is skipped and a result carrying the success code is passed
            // straight to the callback, as a finished bank payment would be.
            PayResultVO vo = new PayResultVO();
            vo.tranCode = Constants.JFT_PAY_SUCESS;
            callBack.onSuccess(vo);
        }
    }

    // Static fields outlive a test, so the recorded requests, the paid flag and the login token
    // are cleared before each one.
    @Before
    public void reset() {
        // ButterKnife's clicks wait for the looper after each click; a test may end before that
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        sent.clear();
        ShadowPayActivity.paid = false;
        BsApplication.mToken = "";
    }

    /** The pay result screen as ContactJS.OrderPayMethod starts it, for order 60001 of user c1. */
    ActivityController<PayResultsActivity> payResult(int state) {
        // Payment requests need a logged-in user, so a mall token for user c1 is issued and set as
        // the app token.
        BsApplication.mToken = server.store.issueToken("mall", "c1");
        Intent i = new Intent(app, PayResultsActivity.class).putExtra("orderId", 60001).putExtra("state", state);
        // State 1 opens the screen on the failure view, which needs a pay type and pay data to pay
        // again; 11 is the bank pay type that P2 checks on each stored payment.
        if (state == 1) i.putExtra("payType", 11).putExtra("payData", "{}");
        // `setup()` drives create, start and resume, so the first result query goes out before the
        // controller is returned.
        return Robolectric.buildActivity(PayResultsActivity.class, i).setup();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void P1_pollsUntilThePaymentLandsThenShowsTheAmount() throws Exception {
        // State 0 is the waiting view: it queries the order's payment result and keeps the content
        // panel hidden until the payment lands.
        PayResultsActivity pay = payResult(0).get();
        waitForRequest("order/pay/result/60001");
        assertEquals("支付成功", text(pay, R.id.tvpaystate));
        assertEquals(View.GONE, pay.findViewById(R.id.llaycontent).getVisibility());
        synchronized (server.store) {
            // The server store is shared with the request thread, so the change is made under its
            // lock.
            server.store.find("mallOrders", "id", 60001).put("payState", "PAID");
        }
        // the screen asks again each second until the payment shows as landed
        waitUntil(() -> {
            // Each loop step advances the clock one second, enough for one more poll of the
            // payment result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return text(pay, R.id.tvpaytext).equals("￥68.00元");
        });
        // The panel appears only after a poll sees the paid state, so it stays hidden until the
        // amount is shown.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llaycontent).getVisibility());

        pay.findViewById(R.id.tvexamine).performClick();
        Intent order = shadowOf(pay).getNextStartedActivity();
        assertEquals("https://api.shop.example/mall-h5/#/themepage/order", order.getStringExtra("Url"));
        // Idling lets the click's pending looper work finish before the return button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pay.findViewById(R.id.tvreturn).performClick();
        // Return opens Main through the application context and also broadcasts a HomeReceiver
        // action.
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("HomeReceiver", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void P1_aPaymentThatNeverLandsEndsOnTheFailureScreen() throws Exception {
        ActivityController<PayResultsActivity> c = payResult(0);
        PayResultsActivity pay = c.get();
        // With the order left unpaid, the clock is advanced a second at a time until the screen
        // gives up and starts its failure intent.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(pay).peekNextStartedActivity() != null;
        });
        Intent failed = shadowOf(pay).getNextStartedActivity();
        assertEquals(1, failed.getIntExtra("state", -1));
        // Exactly 30 result queries are made before giving up, so at one query per second the
        // screen waits about 30 seconds.
        assertEquals(30, count("order/pay/result/60001"));
        // The wait dialog must be closed when polling ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failure intent is delivered back to the same activity, which rebuilds its view for
        // state 1.
        c.newIntent(failed);
        assertEquals("支付失败", text(pay, R.id.tvpaystate));
        assertEquals("重新支付", text(pay, R.id.tvexamine));
    }

    @Test
    public void P2_paysAgainThroughTheBankKeepingThePayType() throws Exception {
        ActivityController<PayResultsActivity> c = payResult(1);
        PayResultsActivity pay = c.get();
        assertEquals("重新支付", text(pay, R.id.tvexamine));
        pay.findViewById(R.id.tvexamine).performClick();
        // First attempt: the real cashier runs, and the screen shows a toast and restarts itself
        // in state 1.
        waitUntil(() -> toast() != null);
        assertTrue(toast().startsWith(" 1 "));
        Intent failed = shadowOf(pay).getNextStartedActivity();
        assertEquals(1, failed.getIntExtra("state", -1));
        c.newIntent(failed);

        // Second attempt: the cashier reports success, and the screen restarts itself with the
        // result, now offering to view the order.
        ShadowPayActivity.paid = true;
        pay.findViewById(R.id.tvexamine).performClick();
        waitUntil(() -> "支付成功".equals(toast()));
        c.newIntent(shadowOf(pay).getNextStartedActivity());
        assertEquals("查看订单", text(pay, R.id.tvexamine));
        // Both attempts created a payment, and each kept pay type 11 from the first intent.
        for (JSONObject p : server.store.list("payments")) assertEquals(11, p.getInt("payType"));
        assertEquals(2, server.store.list("payments").size());
    }

    @Test
    public void P2_weChatPayAndRefusedPayment() throws Exception {
        BsApplication.mToken = server.store.issueToken("mall", "c1");
        // No payType extra here, so the retry goes through WeChat pay rather than the bank.
        Intent i = new Intent(app, PayResultsActivity.class).putExtra("orderId", 60001).putExtra("state", 1);
        PayResultsActivity pay = Robolectric.buildActivity(PayResultsActivity.class, i).setup().get();
        pay.findViewById(R.id.tvexamine).performClick();
        waitUntil(() -> !sent.isEmpty());
        PayReq req = (PayReq) sent.get(0);
        // The PayReq is built from the payment the server created: its prepay id is "wx" followed
        // by that payment's payNo.
        assertEquals("wx" + server.store.list("payments").get(0).getString("payNo"), req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);

        synchronized (server.store) {
            server.store.find("mallOrders", "id", 60001).put("payState", "PAID");
        }
        // Once the order is paid, a second retry is refused by the server, and the screen shows
        // the refusal as a toast.
        pay.findViewById(R.id.tvexamine).performClick();
        waitUntil(() -> "订单已支付".equals(toast()));
        // the refusal closes the wait dialog too
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The home feed (Main tab 1) once its products are shown, laid out. */
    RecyclerView feed() throws Exception {
        // The home tab loads products asynchronously; more than 8 items means the page has gone
        // past the ad slot at position 8.
        HomeActivity home = currentTab(startMain());
        RecyclerView gv = home.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null && gv.getAdapter().getItemCount() > 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A fixed 1080-pixel width and an unspecified height let the list lay out every item, so
        // view holders exist for positions 3 and 8.
        gv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        gv.layout(0, 0, 1080, gv.getMeasuredHeight());
        return gv;
    }

    @Test
    public void P3_productCardShowsPricesAndOpensTheDetailPage() throws Exception {
        RecyclerView gv = feed();
        JSONObject p = server.store.find("products", "id", 101);
        // Position 0 is product 101 from the store: list price 88, sale price 68, a discount label
        // and a live stream.
        View card = gv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("¥88", ((TextView) card.findViewById(R.id.tvoriginaprice)).getText().toString());
        assertEquals("¥68", ((TextView) card.findViewById(R.id.tvdiscountprice)).getText().toString());
        assertEquals(p.optString("discount") + "折", ((TextView) card.findViewById(R.id.tvfold)).getText().toString());
        CharSequence title = ((TextView) card.findViewById(R.id.tvtitle)).getText();
        assertTrue(title.toString().endsWith("玉林牛巴礼盒"));
        // tagType 1: the own-shop icon before the title
        assertEquals(1, ((Spanned) title).getSpans(0, 1, HomeImageSpan.class).length);
        assertEquals("直播中", ((TextView) card.findViewById(R.id.tvVoiseStatus)).getText().toString());

        // A card click opens the web detail page with the product id and storeId in the URL, and
        // Tag "3".
        card.findViewById(R.id.llayitem).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=101&storeId=1", detail.getStringExtra("Url"));
        assertEquals("3", detail.getStringExtra("Tag"));
        card.findViewById(R.id.llayVoise).performClick();
        // The live badge launches a WeChat mini-program at the live page of stream 1001.
        assertEquals("pages/golive?id=1001", ((WXLaunchMiniProgram.Req) sent.get(sent.size() - 1)).path);

        View notLive = gv.findViewHolderForAdapterPosition(3).itemView;
        // Products without a live stream hide the badge.
        assertEquals(View.GONE, notLive.findViewById(R.id.llayVoise).getVisibility());
    }

    @Test
    public void P4_adSlotAtPositionEightOpensEachKindOfLink() throws Exception {
        synchronized (server.store) {
            // Three extra fixed-position ads with top priority, one per kind of jump link: a
            // mini-program with its own app id and account name, a mini-program path alone, and no
            // link.
            for (String jump : new String[] {"${wx1234567890abcdef,gh_0123456789ab}pages/home", "pages/live", ""}) {
                server.store.array("ads").put(new JSONObject().put("id", server.store.newId()).put("positionName", "indexFixedPosition")
                        .put("cityCode", "").put("pictureUrl", "https://www.shop-service.example/image/ad-fixed.png").put("jumpUrl", jump).put("priority", 9));
            }
        }
        RecyclerView gv = feed();
        // a page of 10 products, product 8 given twice: its first place is the ad slot's
        assertEquals(11, gv.getAdapter().getItemCount());
        MyBanner banner = gv.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.Banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Without a higher offscreen limit the pager would create only the pages next to the
        // current one, and clicks on later pages could not be tested.
        pager.setOffscreenPageLimit(5);
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 400);
        assertEquals(5, pager.getChildCount());
        // Pages 0 and 1 open in-app web pages, with Tag "1" and "3".
        pager.getChildAt(0).performClick();
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=8", ad.getStringExtra("Url"));
        assertEquals("1", ad.getStringExtra("Tag"));
        pager.getChildAt(1).performClick();
        assertEquals("3", shadowOf(app).getNextStartedActivity().getStringExtra("Tag"));
        pager.getChildAt(2).performClick();
        // Page 2 matches the first added link: the account name and path are taken from the
        // `${…,…}` prefix and the rest.
        WXLaunchMiniProgram.Req mini = (WXLaunchMiniProgram.Req) sent.get(sent.size() - 1);
        assertEquals("gh_0123456789ab", mini.userName);
        assertEquals("pages/home", mini.path);
        pager.getChildAt(3).performClick();
        mini = (WXLaunchMiniProgram.Req) sent.get(sent.size() - 1);
        // Page 3's link has a path only, so the default account name is used.
        assertEquals("gh_000000000000", mini.userName);
        assertEquals("pages/live", mini.path);
        int count = sent.size();
        // Drains every started activity so the last check sees only what page 4 starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        pager.getChildAt(4).performClick();
        // Page 4 has an empty link: its click sends nothing to WeChat and starts no activity.
        assertEquals(count, sent.size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void P5_weChatPayReplyReachesTheBankCallback() throws Exception {
        // a bank payment is under way: its callback is the pay result screen's
        PayResultsActivity pay = payResult(1).get();
        // The retry leaves a bank payment pending whose callback is this screen; its toast and
        // restart intent are consumed first.
        pay.findViewById(R.id.tvexamine).performClick();
        waitUntil(() -> toast() != null);
        shadowOf(pay).getNextStartedActivity();
        // the bank SDK's cashier starts WeChat pay; WeChat answers to <package>.wxapi.WXPayEntryActivity
        ReflectionHelpers.setStaticField(WXPayAPI.class, "instance", ReflectionHelpers.callConstructor(WXPayAPI.class,
                from(IWXAPI.class, WXAPIFactory.createWXAPI(app, "wx0000000000000000"))));
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // `MMessageActV2.send` delivers the response bundle the way WeChat would, as an intent to
        // the target activity carrying this token key.
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = b;
        MMessageActV2.send(app, args);
        Intent reply = shadowOf(app).getNextStartedActivity();
        // The intent names `<package>.wxapi.WXPayEntryActivity`, and the package manager resolves
        // it to the SDK's entry activity as its target.
        assertEquals(WXPayEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(reply, 0).activityInfo.targetActivity);

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, reply).setup().get();
        // The entry activity finishes at once after passing the reply to the pending bank
        // callback.
        assertTrue(entry.isFinishing());
        assertEquals("支付成功", toast());
        // errCode 0 reaches the pay result screen as success: it restarts itself in state 0.
        assertEquals(0, shadowOf(pay).getNextStartedActivity().getIntExtra("state", -1));
    }

    @Test
    public void P6_payInfoClickShowsTheExplanation() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyAdapter adapter = new MyAdapter(host);
        adapter.textmessage = "工行聚富通支付说明";
        // PayInfoClickListener is not public, so it is built through reflection from its
        // one-argument constructor.
        Constructor<?> make = Class.forName("com.icbc.ndf.jft.item.PayInfoClickListener").getDeclaredConstructor(MyAdapter.class);
        make.setAccessible(true);
        View row = new View(host);
        row.setOnClickListener((View.OnClickListener) make.newInstance(adapter));
        row.performClick();
        // The click shows an alert dialog whose message is the adapter's `textmessage`.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("支付说明", dialog.getTitle().toString());
        assertEquals("工行聚富通支付说明", dialog.getMessage().toString());
    }

    @Test
    public void P7_logGoesToLogcatAndToTheHourFile() throws Exception {
        JFTConsoleLog.ForceLog("pay start");
        // Index 1 is the second entry under the tag, so the message is logged after one other
        // entry.
        assertEquals("pay start", ShadowLog.getLogsForTag("JFTInject").get(1).msg);
        File[] files = new File(Environment.getExternalStorageDirectory(), "jftinject").listFiles();
        assertEquals(1, files.length);
        // Splitting the file name on '_' and '.' gives year, month, day and hour as the first four
        // parts.
        String[] hour = files[0].getName().split("[_.]");
        String line = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // the entry's time is that of the file name: months from 1, a 24-hour clock
        String expected = Integer.parseInt(hour[0]) + "-" + Integer.parseInt(hour[1]) + "-" + Integer.parseInt(hour[2])
                + " " + Integer.parseInt(hour[3]) + ":";
        // Parsing with `Integer.parseInt` drops leading zeros, so "03" in the name must appear as
        // "3" in the entry.
        assertTrue(line, line.startsWith(expected));
        assertTrue(line.endsWith(":pay start\r\n"));
    }
}
