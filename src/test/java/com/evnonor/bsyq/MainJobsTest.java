/*
 * Robolectric tests that drive Main through its launch jobs: the version check against the stub
 * server, tab switching by broadcast, and the pages opened from a launch link and a stored ad
 * address. Each test seeds shared state first, either the stub store's data or the static
 * BsApplication flags, and then builds Main through main(), which waits for the version request
 * before any assertion. Dialogs are found by their message text, and started activities are read
 * off the application's shadow in the order they were started.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.activity.MyActivity;
import com.evnonor.bsyq.activity.ReleaseActivity;
import com.evnonor.bsyq.host.HostTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.time.Duration;

/** S-4 … S-6: Main's version check, its "HomeReceiver" and the pages it opens at launch. */
public class MainJobsTest extends HostTest {
    /** Starts Main by the intent and lets its first replies arrive. */
    private ActivityController<Main> main(Intent intent) throws Exception {
        // setup() runs create, start and resume, so Main's launch work, including the version
        // request, begins here. The intent may be null for a plain launch.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, intent).setup();
        // Blocks until the stub server has seen the version request, so assertions on the update
        // dialog don't race the reply.
        waitForRequest("GetAndroidAppVersion");
        waitUntil(() -> true);
        return c;
    }

    /** The shown dialog whose message is the text, or null. */
    private static Dialog dialogSaying(String message) {
        // getShownDialogs lists every dialog shown during the test, including closed ones, which
        // is why isShowing is also checked below.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(android.R.id.message);
            // Dialogs whose message view is missing or not a TextView are skipped. The first
            // showing match is returned.
            if (d.isShowing() && v instanceof TextView && message.equals(((TextView) v).getText().toString())) return d;
        }
        // Returning null lets callers use this both inside waitUntil and with assertNull.
        return null;
    }

    @Test
    public void S4_newerVersionOffersTheStorePage() throws Exception {
        // A stored version above the app's own makes the check offer an update. S5 leaves the
        // default and expects no dialog.
        server.store.data.put("appVersion", "1.0.1");
        main(null);
        // The version reply is handled asynchronously, so the test waits for the dialog before
        // reading it.
        waitUntil(() -> dialogSaying("应用现在有新的版本可供更新") != null);
        Dialog dialog = dialogSaying("应用现在有新的版本可供更新");
        assertEquals("温馨提示", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        // button1 is the dialog's positive button. It should start a VIEW intent for the app's
        // store page.
        dialog.findViewById(android.R.id.button1).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkgname=com.evnonor.bsyq", store.getDataString());
    }

    @Test
    public void S4_refusingTheUpdateClosesMain() throws Exception {
        server.store.data.put("appVersion", "1.0.1");
        ActivityController<Main> c = main(null);
        waitUntil(() -> dialogSaying("应用现在有新的版本可供更新") != null);
        // button2 is the negative button. Refusing shows a toast and then closes Main.
        dialogSaying("应用现在有新的版本可供更新").findViewById(android.R.id.button2).performClick();
        assertEquals("请更新之后再使用app", toast());
        // Main finishes only after a delay, so the looper's clock is advanced two seconds before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(c.get().isFinishing());
    }

    /**
     * The parameter carries the extra's key as the receiver reads it. Null sends the broadcast
     * with no extra at all.
     */
    private void sendHome(Integer tpye) {
        Intent intent = new Intent("HomeReceiver");
        if (tpye != null) intent.putExtra("tpye", tpye);
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void S5_homeReceiverSwitchesTabs() throws Exception {
        // ismerchants is static and outlives each test, so the test sets it explicitly.
        BsApplication.ismerchants = false;
        Main main = main(null).get();
        assertNull("same version: no update offered", dialogSaying("应用现在有新的版本可供更新"));
        sendHome(4);
        assertTrue(currentTab(main) instanceof MyActivity);
        // With no extra the tab stays where it was: still the My tab after 4.
        sendHome(null);
        assertTrue(currentTab(main) instanceof MyActivity);
        // Tab 6 shows ReleaseActivity and hides the bottom bar. Going back to 0 shows the bar
        // again.
        sendHome(6);
        assertTrue(currentTab(main) instanceof ReleaseActivity);
        assertEquals(View.GONE, main.findViewById(R.id.bottom).getVisibility());
        sendHome(0);
        assertTrue(currentTab(main) instanceof HomeActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void S6_launchLinkAndAdPageOpenInTheWebContainer() throws Exception {
        BsApplication.ismerchants = false;
        // isstart together with jumpUrl makes Main open the ad page after its launch delay.
        BsApplication.isstart = true;
        BsApplication.jumpUrl = "https://www.app-one.example/index.html#/ad";
        String page = "https://www.app-one.example/index.html#/shop";
        // Url and Tag arrive as query parameters of the custom-scheme link. Encoding keeps the
        // page's '#' and '/' inside the Url value.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bsyq://open?Url=" + Uri.encode(page) + "&Tag=2"));
        ActivityController<Main> c = main(link);
        // The link's page is started during launch itself, before the delayed ad page.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("Url"));
        assertEquals("2", opened.getStringExtra("Tag"));
        // Three seconds of virtual time let the delayed ad start run. It carries Tag "1" rather
        // than the link's "2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(BsApplication.jumpUrl, ad.getStringExtra("Url"));
        assertEquals("1", ad.getStringExtra("Tag"));
        // a merchant login comes back to the merchant tab
        BsApplication.ismerchants = true;
        // The pause and resume cycle makes Main read ismerchants again on resume.
        c.pause().resume();
        assertTrue(currentTab(c.get()) instanceof ReleaseActivity);
        // a saved poster's path is handed to the media scanner
        EventBus.getDefault().post("/sdcard/bsyq/BSYQ_SHARE_1.jpg");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/bsyq/BSYQ_SHARE_1.jpg"));
    }
}
