/*
 * Robolectric tests of the push side: the receiver for opened notifications, PushService and the
 * push test screen. open sends the broadcast the push client sends on a notification tap, runs the
 * main looper so the receiver handles it, and returns the activity it started or null;
 * lastHomeTpye reads the type carried by the last HomeReceiver broadcast. S33 sets BsApplication's
 * isloginmerchants and ispush before sending, since the route taken depends on them.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.jpush.PushService;
import com.evnonor.bsyq.jpush.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** S-33 … S-35: the push receiver, the push service and the push test screen. */
public class PushJobsTest extends HostTest {

    /** Sends the broadcast the push client sends when a notification is tapped. */
    private Intent open(String extras) {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // Adding the package name as category lets a receiver that filters on the app's package
        // category match the broadcast.
        opened.addCategory(app.getPackageName());
        opened.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the next started activity removes it from the queue, so each call sees only what
        // its own broadcast started, and null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private int lastHomeTpye() {
        // Assumes at least one broadcast was sent; the last one must be a HomeReceiver broadcast,
        // and -1 means it carried no "tpye" extra.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("HomeReceiver", last.getAction());
        return last.getIntExtra("tpye", -1);
    }

    @Test
    public void S33_openedNotificationLeadsToItsPage() throws Exception {
        BsApplication.isloginmerchants = false;
        BsApplication.ispush = false;
        String order = "https://www.app-one.example/index.html#/order";
        // A shop message of type 1 with a parameter opens the parameter as a page with Tag "1" and
        // sets ispush.
        Intent page = open("{\"ShopMessageHistoryType\":\"1\",\"parameter\":\"" + order + "\"}");
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(order, page.getStringExtra("Url"));
        assertEquals("1", page.getStringExtra("Tag"));
        assertTrue(BsApplication.ispush);
        // A user message of type 1 opens the message list filtered to "1"; its empty parameter is
        // not used.
        Intent messages = open("{\"UserMessageHistoryType\":\"1\",\"parameter\":\"\"}");
        assertEquals(MyMessAgeActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("1", messages.getStringExtra("Filter"));
        // A user message of type 2 starts nothing while no merchant is logged in and sends
        // HomeReceiver type 0; once isloginmerchants is true the same message opens the page.
        assertNull(open("{\"UserMessageHistoryType\":\"2\",\"parameter\":\"" + order + "\"}"));
        assertEquals(0, lastHomeTpye());
        BsApplication.isloginmerchants = true;
        assertEquals(order, open("{\"UserMessageHistoryType\":\"2\",\"parameter\":\"" + order + "\"}").getStringExtra("Url"));
        // A shop message without a parameter starts nothing and sends HomeReceiver type 4.
        assertNull(open("{\"ShopMessageHistoryType\":\"1\"}"));
        assertEquals(4, lastHomeTpye());
        // extras that are no JSON are dropped
        assertNull(open("not json"));
    }

    @Test
    public void S34_pushServiceIsDeclaredAndBindsNothing() throws Exception {
        // getServiceInfo throws if the service is not declared in the manifest, so reaching
        // assertNotNull proves the declaration.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, PushService.class), 0));
        assertNull(Robolectric.buildService(PushService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void S35_testScreenIsEmpty() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup().get();
        // Zero children under the content frame means the screen sets no layout.
        assertEquals(0, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}
