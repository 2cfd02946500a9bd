package com.evnonor.bsyq.host;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.Main;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.stub.StubServer;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;

/** Base of the tests: the stand-in server runs for each test; helpers to wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ButterKnife blocks every click until the main looper runs after one; a test that ends
        // right after a bound click would leave the next test's clicks blocked.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        resetAppState();
        // animations end at once, as with animations turned off on a test device (Home's endless
        // hearts would otherwise keep the looper busy)
        ValueAnimator.setDurationScale(0f);
        // no screen of an earlier test is left listening for late replies
        ((Map<?, ?>) ReflectionHelpers.getField(NetVolleyManager.GetInstance(), "_Table")).clear();
        // the phone's media store takes rows that name their file, as the app's phones did
        ContentProviderController.of(new LegacyMediaStore(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)))
                .create(MediaStore.AUTHORITY);
        server = StubServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // each test's application builds its own Volley queue, whose five threads never end: a
        // whole run would pile them up
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.android.volley.")) t.getClass().getMethod("quit").invoke(t);
        }
    }

    /**
     * The app keeps its session flags and its screen stack in static fields, which outlive one
     * test's application: each test starts from a freshly started app's values.
     */
    private static void resetAppState() {
        BsApplication.token = "";
        BsApplication.AccessToken = "";
        BsApplication.mToken = "";
        BsApplication.merchantstoken = "";
        BsApplication.merchantsAccessToken = "";
        BsApplication.code = "4509";
        BsApplication.jumpUrl = "";
        BsApplication.tag = -1;
        BsApplication.boo = "";
        BsApplication.photopath = "";
        BsApplication.photoUri = null;
        BsApplication.isLoginBack = BsApplication.isMerchant = BsApplication.isReview = false;
        BsApplication.iscamera = BsApplication.ishome = BsApplication.isloginmerchants = false;
        BsApplication.ismerchants = BsApplication.ispush = BsApplication.isstart = false;
        BsApplication.iscard = true;
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
    }

    /** Runs the main looper until the condition holds (replies arrive on Volley's threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 45000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Waits until the stand-in server has been asked for a path that contains the text. */
    public void waitForRequest(final String part) throws Exception {
        waitUntil(() -> {
            for (String line : server.log()) {
                if (line.contains(part)) return true;
            }
            return false;
        });
    }

    /** How many requests the stand-in server has been asked whose line contains the text. */
    public int count(String part) {
        int n = 0;
        for (String line : server.log()) if (line.contains(part)) n++;
        return n;
    }

    /** Starts Main, the tab host, as the launcher's next screen does, and lets its first replies arrive. */
    public Main startMain() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitForRequest("GetAndroidAppVersion");
        waitUntil(() -> true);
        return main;
    }

    /** The activity shown in the current tab of a tab host. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T currentTab(ActivityGroup host) {
        return (T) host.getLocalActivityManager().getCurrentActivity();
    }

    /** Waits for the refusal a logged-out My tab gets for its recommendations, which it shows as a toast. */
    public static void waitForLoggedOutMyTab() throws Exception {
        waitUntil(() -> "Current user did not login to the application!".equals(toast()));
    }

    /** Loads the next page as pulling the list up does: the load-more listener the screen set on the layout. */
    public static void loadMore(SmartRefreshLayout layout) {
        ((OnLoadmoreListener) ReflectionHelpers.getField(layout, "loadmoreListener")).onLoadmore(layout);
    }

    /** The user's finger pulls the layout's content down by dy pixels and lets go. */
    public static void pullDown(SmartRefreshLayout layout, float dy) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent ev = MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 10 + dy, 0);
            layout.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /** Whether the action has a runtime receiver and each one is closed to other apps. */
    public boolean onlyThisAppReaches(String action) {
        int found = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (!w.intentFilter.hasAction(action)) continue;
            if ((w.flags & Context.RECEIVER_NOT_EXPORTED) == 0) return false;
            found++;
        }
        return found > 0;
    }

    /** The text of the newest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
