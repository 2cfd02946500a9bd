/*
 * Covers the relay-activity list, its share popup and WeChat mini-program card, the moments
 * poster, and the promotion screen, under Robolectric against the test server. The @Before logs
 * user 1 in and stores userId "1" in the "User" preferences. It then calls
 * HomeJobsTest.recordWeChat(), after which sent requests are read from HomeJobsTest.wechat. seeds
 * builds SeedActivity and returns once its grid holds the expected row count; row and sharePop
 * build on it. The tests then tap rows, tabs and popup entries and check the resulting Intents,
 * requests, toasts and saved files.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.HomeJobsTest.logIn;
import static com.evnonor.bsyq.HomeJobsTest.text;
import static com.evnonor.bsyq.HomeJobsTest.wechat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evnonor.bsyq.host.HostTest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** H-18 … H-20: my relay activities; H-22: the promotion screen. */
public class SeedJobsTest extends HostTest {

    @Before
    public void loggedInAsUser1() throws Exception {
        // fresh comes first, so the login, the preference write and the WeChat recording made
        // after it stay in effect. User 1 is set both on the server and in preferences, so screens
        // reading either see the same user.
        HomeJobsTest.fresh();
        logIn(server, 1);
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
        HomeJobsTest.recordWeChat();
    }

    /**
     * Waits for exactly rows entries: 3 with the default data, 4 after
     * H19_soldOutActivityIsNotShared adds a seed.
     */
    private SeedActivity seeds(int rows) throws Exception {
        SeedActivity seed = Robolectric.buildActivity(SeedActivity.class, new Intent(app, SeedActivity.class)).setup().get();
        GridView gv = seed.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == rows);
        return seed;
    }

    /**
     * Each call binds a new view for the position through the adapter with a null convertView, so
     * rows that are off screen can still be read and clicked.
     */
    private static View row(SeedActivity seed, int position) {
        GridView gv = seed.findViewById(R.id.gv);
        return gv.getAdapter().getView(position, null, gv);
    }

    @Test
    public void H18_relayListsByTabWithOverlays() throws Exception {
        // The default tab shows 3 relays. tvfold switches to a list of 2, and tvfailure to another
        // list of 2. The recommendations grid pages separately, from 10 to 16.
        SeedActivity seed = seeds(3);
        View first = row(seed, 0);
        // Row 0 is missing 2 people, the same 2 that the share popup quotes in H19.
        assertEquals("还差2人", text(first, R.id.tvpoor));
        assertEquals("活动已完成", text(row(seed, 1), R.id.tvtime)); // nobody missing
        first.findViewById(R.id.rlayitem).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The row opens the Url stored as activity 1's activityUrl in the server store.
        assertEquals(server.store.find("activities", "activityId", 1).getString("activityUrl"), open.getStringExtra("Url"));
        GridView recommended = seed.findViewById(R.id.gvselect);
        waitUntil(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 10);
        seed.findViewById(R.id.tvfold).performClick();
        GridView gv = seed.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter().getCount() == 2);
        seed.findViewById(R.id.tvfailure).performClick();
        // Both tabs hold 2 rows, so the count alone cannot show the switch. The first row's tvtime
        // text is checked as well.
        waitUntil(() -> gv.getAdapter().getCount() == 2 && text(row(seed, 0), R.id.tvtime).equals("活动已结束"));
        loadMore(seed.findViewById(R.id.pv));
        waitUntil(() -> recommended.getAdapter().getCount() == 16);
    }

    @Test
    public void H18_noRelaysShowsTheEmptyNote() throws Exception {
        // Logs user 3 in on top of the @Before login; the preference still says userId "1". The
        // test passes once rlaynone shows.
        logIn(server, 3);
        SeedActivity seed = Robolectric.buildActivity(SeedActivity.class, new Intent(app, SeedActivity.class)).setup().get();
        waitUntil(() -> seed.findViewById(R.id.rlaynone).getVisibility() == View.VISIBLE);
    }

    /**
     * If the tap opens no popup, this returns whatever popup was recorded before it, which
     * H19_soldOutActivityIsNotShared compares against.
     */
    private PopupWindow sharePop(SeedActivity seed, int position) {
        row(seed, position).findViewById(R.id.tvshare).performClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void H19_inviteFriendsWithAMiniProgramCard() throws Exception {
        // rlaywc sends one SendMessageToWX request with scene 0. Its mini-program card path
        // carries row 0's activity id and serialNumber.
        SeedActivity seed = seeds(3);
        PopupWindow pop = sharePop(seed, 0);
        assertEquals("邀请2位好友查看,传播拿8折", text(pop.getContentView(), R.id.tvnumber));
        pop.getContentView().findViewById(R.id.rlaywc).performClick();
        waitUntil(() -> !wechat.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) wechat.get(0);
        assertEquals(0, req.scene);
        WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("/pages/home?from=share&id=1&rid=1&serialNumber=SN100001", card.path);
    }

    @Test
    public void H19_soldOutActivityIsNotShared() throws Exception {
        // The extra seed is stored before the screen is built, so the list loads 4 rows and this
        // one is at position 3.
        server.store.array("seeds").put(new JSONObject("{userId: 1, activityId: 14, productType: 1, gap: 1, status: 1, serialNumber: 'SN100014'}"));
        SeedActivity seed = seeds(4);
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        // No new popup is recorded; only the 活动已结束 toast shows.
        assertEquals(before, sharePop(seed, 3));
        assertEquals("活动已结束", toast());
    }

    @Test
    public void H20_shareCardToMoments() throws Exception {
        // tvshareLine requests the activity's QR code with activityId 1, QrCodeType 1 and the
        // row's serialNumber. It then fills the poster fields, crediting shop 301 by name, and
        // saves one IMG_ file under DCIM/Bs.
        SeedActivity seed = seeds(3);
        sharePop(seed, 0).getContentView().findViewById(R.id.tvshareLine).performClick();
        waitForRequest("GetWxQrCodeOfActivityDetailPage?activityId=1&QrCodeType=1&SerialNumber=SN100001");
        waitUntil(() -> text(seed, R.id.tvnumber).equals("需2人查看"));
        JSONObject shop = server.store.find("shops", "id", 301);
        assertEquals("由" + shop.getString("name") + "提供", text(seed, R.id.tvprovide));
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Bs");
        waitUntil(() -> {
            // Each check first advances the main looper by 200 ms so queued main-thread work can
            // run. dir.list() returns null while the folder does not exist yet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String[] saved = dir.list();
            return saved != null && saved.length == 1 && saved[0].startsWith("IMG_");
        });
    }

    @Test
    public void H22_promotionTabsAndRemoveDialog() throws Exception {
        // tvUnder turns orange when chosen, and tvremove opens a dialog whose button2 only closes
        // it. A pull to refresh must end with the server log still empty, so neither setup nor
        // these actions reached the server.
        PopularizeActivity pop = Robolectric.buildActivity(PopularizeActivity.class, new Intent(app, PopularizeActivity.class)).setup().get();
        android.widget.TextView under = pop.findViewById(R.id.tvUnder);
        under.performClick();
        assertEquals(app.getResources().getColor(R.color.orange), under.getCurrentTextColor());
        pop.findViewById(R.id.tvremove).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("解除业务关系，\n\n将无法继续开展x企业的业务推广。", text(d.getWindow().getDecorView(), android.R.id.message));
        d.findViewById(android.R.id.button2).performClick(); // 解除: closes, nothing else
        assertTrue(!d.isShowing());
        SmartRefreshLayout refresh = pop.findViewById(R.id.pv);
        pullDown(refresh, 600);
        assertTrue(!refresh.isRefreshing());
        assertTrue(server.log().isEmpty());
    }
}
