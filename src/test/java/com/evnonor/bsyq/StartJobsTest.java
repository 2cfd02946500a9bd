/*
 * Drives the launcher activity StartActivity and then Main under Robolectric to check the
 * first-run privacy consent, the splash hand-off to Main and the bottom-bar tabs. Dialogs are read
 * through ShadowDialog. Delayed work fires only when the main looper's clock is advanced with
 * idleFor. waitForRequest and waitUntil from HostTest block until the named request has been
 * logged or the condition holds. The consent answer is kept in shared preferences under
 * "keyAgreePrivacy", so tests that skip the dialog set it before setup.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.activity.MyActivity;
import com.evnonor.bsyq.activity.ReleaseActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.tool.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** S-1 … S-3: the start, from the launcher activity to the tab host. */
public class StartJobsTest extends HostTest {

    @Test
    public void S1_consentIsAskedOnceAndStoredWhenAgreed() throws Exception {
        // setup() runs create, start and resume, so the consent dialog is already showing when the
        // latest dialog is read.
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // The positive button must both store the flag and let the start go on; the open-screen ad
        // request that follows shows the splash flow began.
        dialog.findViewById(R.id.btn_pos).performClick();
        assertTrue((Boolean) SharedPreferencesUtils.getParam(app, "keyAgreePrivacy", false));
        waitForRequest("GetOpenScreenAd");
    }

    @Test
    public void S1_disagreeingClosesTheApp() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // After the negative button the activity finishes and the request log stays empty, so
        // nothing is sent before consent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(start.isFinishing());
        assertTrue(server.log().isEmpty());
    }

    @Test
    public void S2_splashAdThenMainAfterFiveSeconds() throws Exception {
        // Agreeing beforehand means no dialog is shown, and the ad request is sent straight from
        // setup.
        SharedPreferencesUtils.setParam(app, "keyAgreePrivacy", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForRequest("GetOpenScreenAd");
        // BsApplication.jumpUrl is filled once the ad answer is handled; waiting on it makes the
        // countdown below run with the ad's link in place.
        waitUntil(() -> !start.isFinishing() && BsApplication.jumpUrl.length() > 0);
        // Five seconds of looper time fire the splash countdown; a shorter idle would leave no
        // started activity and next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // The "jumpUrl" extra handed to Main must equal the openScreenAd entry in the server's
        // store data.
        assertEquals(server.store.data.getJSONObject("openScreenAd").getString("jumpUrl"), next.getStringExtra("jumpUrl"));
        assertTrue(start.isFinishing());
    }

    @Test
    public void S2_splashLeftAndReopenedGoesOnAndClosedStartsNothing() throws Exception {
        SharedPreferencesUtils.setParam(app, "keyAgreePrivacy", true);
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        // back on the splash: its countdown is not scheduled a second time
        c.pause().stop().restart().start().resume();
        waitForRequest("GetOpenScreenAd");
        waitUntil(() -> BsApplication.jumpUrl.length() > 0);
        // closed before its time: Main does not follow
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Null here means no start at all, neither from the first countdown nor from a second one
        // after the restart.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void S3_bottomBarSwitchesTabs() throws Exception {
        Main main = startMain();
        // startMain comes from HostTest; Main opens on the home tab.
        assertTrue(currentTab(main) instanceof HomeActivity);
        main.findViewById(R.id.llaytype).performClick();
        assertTrue(currentTab(main) instanceof HomeFreeActivity);
        main.findViewById(R.id.llayrelease).performClick();
        MainActivity cart = currentTab(main);
        // The cart tab is a MainActivity web container, and its page address arrives as the "Url"
        // extra.
        assertEquals("https://common.mall-backend.example/mall-h5/#/shopcart/index", cart.getIntent().getStringExtra("Url"));
        main.findViewById(R.id.llaymy).performClick();
        assertTrue(currentTab(main) instanceof MyActivity);
        // Lets the My tab finish its logged-out loading before the next tab is clicked.
        waitForLoggedOutMyTab();
        main.findViewById(R.id.llayservice).performClick();
        assertTrue(currentTab(main) instanceof ReleaseActivity);
        // While the service tab is selected, Main hides its bottom bar.
        assertEquals(View.GONE, main.findViewById(R.id.bottom).getVisibility());
        // The first Back on Main does not leave. It only shows the press-again toast checked
        // below.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次，马上退出播商友圈！", toast());
    }
}
