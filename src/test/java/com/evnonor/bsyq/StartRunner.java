package com.evnonor.bsyq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnonor.bsyq.host.HostTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start (README): plays the phone's launcher. With the stand-in server running it launches
 * the manifest's launcher activity, agrees to the privacy dialog as a first-run user does, lets
 * the splash screen hand on to Main and prints what Main shows. Run by `mvn test-compile exec:exec`.
 */
public class StartRunner extends HostTest {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity start = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            System.out.println("first run: " + texts(privacy.getWindow().getDecorView()) + " -> 同意");
            privacy.findViewById(R.id.btn_pos).performClick();
        }
        waitForRequest("GetOpenScreenAd");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("splash: " + texts(start.getWindow().getDecorView()));
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("next: " + next.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        waitForRequest("GetAndroidAppVersion");
        Thread.sleep(2000);
        waitUntil(() -> true);
        Activity tab = currentTab(main);
        System.out.println("Main: tab " + main.getTabHost().getCurrentTab() + " (" + tab.getClass().getSimpleName() + ")");
        System.out.println("bottom bar: " + texts(main.findViewById(R.id.bottom)));
        System.out.println("screen: " + texts(tab.getWindow().getDecorView()));
        System.out.println("requests: " + server.log());
    }

    /** The texts of the visible TextViews under a view, in order. */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString().trim();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
