/*
 * Robolectric tests for the merchant fragments, each attached to a bare support FragmentActivity
 * rather than to Main, so the fragment runs on its own. show() commits the fragment synchronously
 * and returns its view. click() taps a view and returns what SubAccountJobsTest.lastStarted
 * reports, and B33 and B35 assert null for taps expected to start nothing. Merchant sessions come
 * from SubAccountJobsTest.merchantLogin. Back navigation is checked through the Setexit callbacks,
 * recorded in one-element arrays.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.SubAccountJobsTest.lastStarted;
import static com.evnonor.bsyq.SubAccountJobsTest.merchantLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evnonor.bsyq.fragment.MerchantHomeFragment;
import com.evnonor.bsyq.fragment.MerchantMessageFragment;
import com.evnonor.bsyq.fragment.MerchantServiceFragment;
import com.evnonor.bsyq.fragment.MerchantsHomepage;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.merchants.MerchantsBasisActivity;
import com.evnonor.bsyq.merchants.MerchantsMessage;
import com.evnonor.bsyq.merchants.MerchantsSetActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** B-33 … B-37: the merchant fragments (twins of the merchant tab screens), each in a plain host. */
public class MerchantFragmentJobsTest extends HostTest {

    /** The fragment's view, shown in a plain support FragmentActivity. */
    static View show(Fragment fragment) {
        // The host has no layout of its own, so android.R.id.content serves as the fragment's
        // container.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so onCreateView has run and getView is non-null
        // when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** Clicks the view and returns the activity it starts. */
    static Intent click(View root, int id) {
        root.findViewById(id).performClick();
        // The helper reports the activity started by the click; the tests expect null when the
        // click started nothing.
        return lastStarted();
    }

    @Test
    public void B33_withoutMerchantLoginOpensLogin() throws Exception {
        // No merchant session was stored, so showing the fragment alone starts the login screen
        // with Type "0".
        show(new MerchantHomeFragment());
        Intent login = lastStarted();
        assertEquals(HomeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("0", login.getStringExtra("Type"));
    }

    @Test
    public void B33_showsAccountAndOpensTiles() throws Exception {
        merchantLogin(501, false);
        MerchantHomeFragment home = new MerchantHomeFragment();
        // A one-element array, because the lambda cannot assign a local boolean but can write into
        // an array element.
        final boolean[] backHome = {false};
        home.Setexit(() -> backHome[0] = true);
        View v = show(home);
        // The header and the statistics come from separate replies, so each field gets its own
        // wait.
        waitUntil(() -> ((TextView) v.findViewById(R.id.tvperfect)).getText().toString().equals("南宁播商"));
        waitUntil(() -> ((TextView) v.findViewById(R.id.tvstorenum)).getText().toString().equals("2"));
        assertEquals("13900000001", ((TextView) v.findViewById(R.id.tvcompany)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvperfect).getVisibility());

        // The tiles open MainActivity with the merchant page's address and Tag "2".
        Intent page = click(v, R.id.rlayrelease);
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.shop.example/index.html#/activity/Edit", page.getStringExtra("Url"));
        assertEquals("2", page.getStringExtra("Tag"));
        assertEquals("https://www.shop.example/index.html#/memberCenter/index", click(v, R.id.rlaymember).getStringExtra("Url"));
        assertEquals("https://www.shop.example/index.html#/dataStat/list", click(v, R.id.rlayimage).getStringExtra("Url"));
        assertEquals(MerchantsSetActivity.class.getName(), click(v, R.id.ivicon).getComponent().getClassName());
        assertEquals(MerchantsBasisActivity.class.getName(), click(v, R.id.tvperfect).getComponent().getClassName());
        // The back arrow calls the exit callback instead of finishing the host.
        v.findViewById(R.id.ivleft).performClick();
        assertTrue(backHome[0]);
    }

    @Test
    public void B33_subAccountGetsNoMemberCentreNorCompanyLink() throws Exception {
        // Id 601 logged in as a sub-account.
        merchantLogin(601, true);
        View v = show(new MerchantHomeFragment());
        // Waiting for the statistics request gives the header time to be applied before its
        // visibility is checked.
        waitForRequest("GetSpreadActivityStatistics");
        assertEquals(View.GONE, v.findViewById(R.id.tvperfect).getVisibility());
        // Drains any start left over from showing the fragment, so the null that follows means the
        // member tile itself started nothing.
        lastStarted();
        assertNull(click(v, R.id.rlaymember));
    }

    @Test
    public void B35_noticeRowsOpenTheirFilters() throws Exception {
        View v = show(new MerchantMessageFragment());
        Intent important = click(v, R.id.rlayactivity);
        assertEquals(MerchantsMessage.class.getName(), important.getComponent().getClassName());
        assertEquals("2", important.getStringExtra("Filter"));
        assertEquals("1", click(v, R.id.rlaysecurities).getStringExtra("Filter"));
        // In this fragment the back arrow starts no activity.
        assertNull(click(v, R.id.ivleft));
    }

    @Test
    public void B36_serviceChatLoadsSobotAndBackCallsExit() throws Exception {
        MerchantServiceFragment service = new MerchantServiceFragment();
        final boolean[] back = {false};
        service.Setexit(() -> back[0] = true);
        View v = show(service);
        WebView web = (WebView) v.findViewById(R.id.wvAll);
        // Only the prefix of the chat address is checked; its query parameters are not asserted
        // here.
        assertTrue(web.getUrl().startsWith("https://www.sobot.com/chat/h5/index.html?sysNum="));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        v.findViewById(R.id.ivleft).performClick();
        assertTrue(back[0]);
    }

    @Test
    public void B37_landingOpensMerchantLogin() throws Exception {
        Intent login = click(show(new MerchantsHomepage()), R.id.tvperfect);
        assertEquals(HomeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("0", login.getStringExtra("Type"));
    }
}
