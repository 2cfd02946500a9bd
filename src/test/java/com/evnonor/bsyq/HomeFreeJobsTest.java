/*
 * Robolectric tests of the second tab of the main screen, the city home page. Each test starts
 * logged out with WeChat calls recorded. It opens tab 2 and waits until the list is loaded, then
 * drives taps, city picks, load-more and location broadcasts. It checks the started intents,
 * shared preferences, stub-server requests, toasts and dialogs. pickCity and dialogOf are static
 * so other screens' tests can reuse them, and free() drains queued intents so each later next()
 * sees only what the test's own taps started.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.HomeJobsTest.cell;
import static com.evnonor.bsyq.HomeJobsTest.locateIn;
import static com.evnonor.bsyq.HomeJobsTest.logIn;
import static com.evnonor.bsyq.HomeJobsTest.tapBanner;
import static com.evnonor.bsyq.HomeJobsTest.text;
import static com.evnonor.bsyq.HomeJobsTest.wechat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evnonor.bsyq.activity.CityActivity;
import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.view.MyHorizontalNavigationBar;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** H-7 … H-10: the city home page (Main tab 2). */
public class HomeFreeJobsTest extends HostTest {
    /**
     * Set by free(); H7 reads it again to see which tab the main screen shows after the back key.
     */
    private Main main;

    /**
     * Uses the same setup as the home-tab tests: fresh() empties both tokens and resets the city
     * to 4509, and recordWeChat() empties the shared wechat list.
     */
    @Before
    public void loggedOutWithWeChatRecorded() throws Exception {
        HomeJobsTest.fresh();
        HomeJobsTest.recordWeChat();
    }

    /**
     * Pops the oldest queued started intent, or gives null once the queue is empty.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Main, switched to tab 2, once its recommended list is shown. */
    private HomeFreeActivity free(int cells) throws Exception {
        // cells is the item count the grid must reach; with the stub data, 11 is 10 activities
        // plus the ad cell.
        main = startMain();
        main.findViewById(R.id.llaytype).performClick();
        HomeFreeActivity free = currentTab(main);
        RecyclerView gv = free.findViewById(R.id.gv);
        // The adapter is null until the first reply arrives, so both parts of the check are
        // needed.
        waitUntil(() -> gv.getAdapter() != null && gv.getAdapter().getItemCount() == cells);
        // the first page is asked for twice (at start and after the ads); each reply, once shown,
        // asks for the counts
        waitUntil(() -> count("www.portal.example/api/services/app/LandingPage/GetVitalCoefficients") == 2);
        // Drops every intent started while loading, so a test's next() returns the screen its own
        // tap opened.
        while (next() != null) { }
        return free;
    }

    /** tvcity -> the city picker: the city found by name is tapped, its result goes back. */
    static void pickCity(Activity screen, String name) {
        // The screen must start the picker as its next activity; an intent left in the queue would
        // fail the assertion below.
        screen.findViewById(R.id.tvcity).performClick();
        Intent pick = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), pick.getComponent().getClassName());
        // Built from the screen's own intent, so the picker gets whatever extras the screen put on
        // it.
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        ((EditText) city.findViewById(R.id.sh)).setText(name);
        ListView found = city.findViewById(R.id.search_result);
        // The first row of the filtered results is tapped, so the name must put the wanted city
        // first.
        found.getAdapter().getView(0, null, found).findViewById(R.id.llayItem).performClick();
        assertTrue(city.isFinishing());
        // Passing the same intent lets Robolectric match the result to the request code the screen
        // started with.
        shadowOf(screen).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }

    /** The newest dialog that this screen shows. */
    static Dialog dialogOf(Activity screen) {
        // Walks the shown dialogs newest first and keeps only one that is still showing and whose
        // wrapped base context is this screen; this skips dialogs from other activities, and null
        // means none.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen) return d;
        }
        return null;
    }

    /**
     * Binds a fresh view for that position and reads its name text.
     */
    private static String name(RecyclerView gv, int position) {
        return text(cell(gv, position), R.id.tvName);
    }

    @Test
    public void H7_pickedCityReplacesTheListAndKeysGoHome() throws Exception {
        // User 1 has a token, so scan opens its screen instead of the login page.
        logIn(server, 1);
        HomeFreeActivity free = free(11);
        RecyclerView gv = free.findViewById(R.id.gv);
        // Picking a city sets the label, the global city code and a history preference holding
        // just that city as a JSON array.
        pickCity(free, "南宁");
        assertEquals("南宁", text(free, R.id.tvcity));
        assertEquals("4501", BsApplication.code);
        assertEquals("[{\"name\":\"南宁\",\"code\":\"4501\"}]",
                app.getSharedPreferences("HistoryCity", Context.MODE_PRIVATE).getString("CityResult", ""));
        waitForRequest("positionName=indexFixedPosition&CityCode=4501");
        // the list now holds the new city's first page alone
        waitUntil(() -> gv.getAdapter().getItemCount() == 4);
        assertEquals("老友粉早餐月卡抽奖", name(gv, 0));
        free.findViewById(R.id.ivScan).performClick();
        Intent scan = next();
        assertEquals(CardActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("2", scan.getStringExtra("filter"));
        free.findViewById(R.id.rlaysearch).performClick();
        assertEquals(SearchPageActivity.class.getName(), next().getComponent().getClassName());
        // Back on this tab switches the main screen to the home tab instead of leaving it.
        free.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        waitUntil(() -> currentTab(main) instanceof HomeActivity);
    }

    @Test
    public void H7_scanAsksForLoginWithoutToken() throws Exception {
        // No logIn here, so the token stays empty, and the list need not be loaded first.
        main = startMain();
        main.findViewById(R.id.llaytype).performClick();
        HomeFreeActivity free = currentTab(main);
        free.findViewById(R.id.ivScan).performClick();
        assertEquals(CommonLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void H8_recommendedGridWithAdCellPagesAndEmptyCity() throws Exception {
        logIn(server, 1);
        HomeFreeActivity free = free(11);
        RecyclerView gv = free.findViewById(R.id.gv);
        // cell 8 is the ad banner; each of the 10 activities of page 1 is shown once
        assertEquals(1, gv.getAdapter().getItemViewType(8));
        Set<String> shown = new HashSet<>();
        // Every position except the ad goes into a set; a size of 10 proves no activity appears
        // twice.
        for (int i = 0; i < 11; i++) if (i != 8) shown.add(name(gv, i));
        assertEquals(10, shown.size());
        // The counts come on a reply of their own, after the list.
        waitUntil(() -> text(free, R.id.tvleftnum).startsWith("参与人数:"));
        cell(gv, 0).findViewById(R.id.rlayitem).performClick();
        Intent open = next();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=14", open.getStringExtra("Url"));
        assertEquals("1", open.getStringExtra("Tag"));
        // load-more appends page 2 (16 activities in this city)
        loadMore(free.findViewById(R.id.refreshLayout));
        waitUntil(() -> gv.getAdapter().getItemCount() == 17);
        // a city without activities shows the empty note
        pickCity(free, "北京");
        waitUntil(() -> free.findViewById(R.id.tvnodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void H9_categoriesAndCarouselOpenPages() throws Exception {
        logIn(server, 1);
        HomeFreeActivity free = free(11);
        MyHorizontalNavigationBar bar = free.findViewById(R.id.bar);
        // Tag 2 exists only after the category reply has built the bar.
        waitUntil(() -> bar.findViewWithTag(2) != null);
        assertEquals("最新", ((android.widget.TextView) bar.findViewWithTag(0)).getText().toString());
        bar.findViewWithTag(2).performClick();
        assertEquals("https://www.portal.example/index.html#/consumer/categoryResult?id=2", next().getStringExtra("Url"));
        // the carousel-ad request (answered after the list) leaves the index carousel as it was
        waitForRequest("positionName=carousel");
        waitForRequest("positionName=indexTemporaryPosition");
        Banner banner = free.findViewById(R.id.banner);
        // The index carousel keeps its 4 pages after the later carousel reply.
        assertEquals(4, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        tapBanner(banner, 0);
        Intent open = next();
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=1", open.getStringExtra("Url"));
        assertEquals("1", open.getStringExtra("Tag"));
        // Index 0 is this test's first WeChat request, since recordWeChat emptied the list.
        Banner temporary = free.findViewById(R.id.viewTemporary);
        waitUntil(() -> ((ViewPager) temporary.getChildAt(0)).getAdapter() != null);
        tapBanner(temporary, 0);
        assertEquals("gh_0123456789ab", ((WXLaunchMiniProgram.Req) wechat.get(0)).userName);
        assertEquals("pages/home", ((WXLaunchMiniProgram.Req) wechat.get(0)).path);
    }

    @Test
    public void H10_locationBroadcastOffersTheLocatedCity() throws Exception {
        logIn(server, 1);
        HomeFreeActivity free = free(11);
        RecyclerView gv = free.findViewById(R.id.gv);
        // Permissions are granted first, so the broadcast goes straight to locating.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locateIn(app, null); // a fix, but no city for it
        // The "location" broadcast starts a locate; a fix without a city ends in the settings
        // toast.
        app.sendBroadcast(new Intent("location"));
        waitUntil(() -> "请手动打开定位权限或者检查网络".equals(toast()));
        locateIn(app, "南宁市");
        app.sendBroadcast(new Intent("location"));
        waitUntil(() -> dialogOf(free) != null);
        Dialog offer = dialogOf(free);
        assertEquals("切换当前南宁城市，了解身边商友圈。", text(offer.getWindow().getDecorView(), android.R.id.message));
        // The longitude stored is the one locateIn set on the fix.
        assertEquals("108.3", app.getSharedPreferences("User", Context.MODE_PRIVATE).getString("longitude", ""));
        // button1 is the positive button; accepting behaves like a pick, with the same reload and
        // the same 4 items.
        offer.findViewById(android.R.id.button1).performClick();
        assertEquals("南宁", text(free, R.id.tvcity));
        waitForRequest("positionName=indexFixedPosition&CityCode=4501");
        waitUntil(() -> gv.getAdapter().getItemCount() == 4);
    }

    @Test
    public void H10_closedBeforeAFixStopsLocating() throws Exception {
        logIn(server, 1);
        locateIn(app, null);
        // The screen is built on its own, not as a tab, so the test controls its lifecycle.
        ActivityController<HomeFreeActivity> c = Robolectric.buildActivity(HomeFreeActivity.class).setup();
        app.sendBroadcast(new Intent("location")); // asks for the permission
        // Runs the permission request the first broadcast posted before access is granted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.sendBroadcast(new Intent("location"));
        waitUntil(() -> "请手动打开定位权限或者检查网络".equals(toast()));
        // The screen is destroyed while no city has been found.
        c.pause().stop().destroy();
        // Forgets earlier toasts, so only ones shown after the destroy count.
        ShadowToast.reset();
        // Moves the clock 30 seconds; a fresh toast would mean locating went on after the screen
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(ShadowToast.showedToast("请手动打开定位权限或者检查网络"));
    }
}
