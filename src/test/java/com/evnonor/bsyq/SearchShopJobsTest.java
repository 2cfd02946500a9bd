/*
 * Drives the product search, activity search, favourite-shop and shop-page screens under
 * Robolectric against the test server, checking what each list shows, which Intent a tap starts,
 * and how searching, paging and favouriting change what is shown. Each test starts from
 * HomeJobsTest.fresh(). Tests that need a user call logIn before building the screen. Screens are
 * built with open. Taps are checked through next, which takes recorded activity starts one at a
 * time in order, so a start left unread would be returned ahead of the one a later check expects.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.HomeJobsTest.cell;
import static com.evnonor.bsyq.HomeJobsTest.logIn;
import static com.evnonor.bsyq.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.merchants.ShopDetailsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** H-13 … H-17: product and activity search, favourite shops, a shop's page. */
public class SearchShopJobsTest extends HostTest {

    @Before
    public void loggedOut() throws Exception {
        // Every test starts from this shared reset, and the tests that need a user call logIn
        // after it, inside the test body.
        HomeJobsTest.fresh();
    }

    /**
     * setup() takes the activity through create, start and resume before returning it. A null
     * intent becomes a plain explicit Intent for cls. A given intent keeps its extras, as with the
     * shop id or the intent taken from the home screen.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup().get();
    }

    /**
     * Pops the oldest recorded activity start from the shadow application, so each call moves one
     * start further. It returns null once no unread start is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void H13_productGridSearchAndDetail() throws Exception {
        // The first page holds 10 products. Tapping the first opens the web detail page with Tag
        // "3" and a Url carrying that product's id and store id. Loading more grows the list, and
        // a text search narrows it to one product.
        SearchPageActivity page = open(SearchPageActivity.class, null);
        RecyclerView rv = page.findViewById(R.id.gv);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        View first = cell(rv, 0);
        assertEquals("1  玉林牛巴礼盒", text(first, R.id.tvtitle)); // the 自营 icon stands on the "1"
        assertEquals("¥88.0", text(first, R.id.tvoriginaprice));
        assertEquals("¥68.0", text(first, R.id.tvdiscountprice));
        first.findViewById(R.id.llayitem).performClick();
        Intent detail = next();
        assertEquals("https://common.mall.example/mall-h5/#/detailspage/morestore/index?id=101&storeId=1", detail.getStringExtra("Url"));
        assertEquals("3", detail.getStringExtra("Tag"));
        // Paging appends to the list rather than replacing it: the 10 first-page items plus 4 more
        // give the 14 awaited below.
        loadMore(page.findViewById(R.id.refreshLayout));
        waitUntil(() -> rv.getAdapter().getItemCount() == 14);
        ((EditText) page.findViewById(R.id.edittext)).setText("荔枝");
        // The search reads the edit text at the moment tvSearch is tapped, so the text must be set
        // first.
        page.findViewById(R.id.tvSearch).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("北流荔枝干500g", text(cell(rv, 0), R.id.tvtitle));
    }

    @Test
    public void H13_emptySearchTextListsEverything() throws Exception {
        // After a filtered search, an empty search must bring back the unfiltered first page of
        // 10. The last logged request must then ask for current=1&size=10, so paging restarts from
        // page 1 instead of continuing the filtered list.
        SearchPageActivity page = open(SearchPageActivity.class, null);
        RecyclerView rv = page.findViewById(R.id.gv);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        ((EditText) page.findViewById(R.id.edittext)).setText("荔枝");
        page.findViewById(R.id.tvSearch).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        ((EditText) page.findViewById(R.id.edittext)).setText("");
        page.findViewById(R.id.tvSearch).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        assertTrue(server.log().get(server.log().size() - 1).endsWith("current=1&size=10"));
    }

    @Test
    public void H14_activitySearchFromHomeMore() throws Exception {
        // The activity list is reached from the home tab's More link rather than built directly,
        // so it gets the intent the home tab really sends.
        Main main = startMain();
        HomeActivity home = currentTab(main);
        home.findViewById(R.id.tvMore).performClick();
        // Other starts can be recorded before the SearchDetails one, so the loop below discards
        // starts until it reaches the one for SearchDetails.
        Intent more = next();
        while (!SearchDetails.class.getName().equals(more.getComponent().getClassName())) more = next();
        // Building from the captured intent gives the screen the same extras the home tab passed.
        SearchDetails search = open(SearchDetails.class, more);
        RecyclerView gv = search.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null && gv.getAdapter().getItemCount() == 10);
        assertEquals("柠檬茶免费喝（已领完）", text(cell(gv, 0), R.id.tvname));
        cell(gv, 0).findViewById(R.id.rlayitem).performClick();
        Intent open = next();
        // Activity rows open their page with Tag "1", while product cells in H13 use Tag "3".
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=14", open.getStringExtra("Url"));
        assertEquals("1", open.getStringExtra("Tag"));
        loadMore(search.findViewById(R.id.refreshLayout));
        // Load-more takes the list from 10 rows to 16.
        waitUntil(() -> gv.getAdapter().getItemCount() == 16);
        EditText key = search.findViewById(R.id.edput);
        key.setText("粉");
        // This search fires on the keyboard's search action, not a button. The filter goes out as
        // the key set above, percent-encoded as UTF-8, which is what waitForRequest matches.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRequest("filter=%E7%B2%89");
        waitUntil(() -> gv.getAdapter().getItemCount() == 3);
        // back: the home tab again, this screen closed
        search.findViewById(R.id.ivleft).performClick();
        assertTrue(search.isFinishing());
        assertTrue(currentTab(main) instanceof HomeActivity);
    }

    @Test
    public void H15_favouriteShopsAndRecommendations() throws Exception {
        // For user 1, two favourite shops are expected, with shop 303 in the first cell. Its name
        // and shopUrl are read from the server store, so the checks follow the seeded record.
        logIn(server, 1);
        StoreActivity store = open(StoreActivity.class, null);
        GridView shops = store.findViewById(R.id.gv);
        GridView recommended = store.findViewById(R.id.gvselect);
        waitUntil(() -> shops.getAdapter() != null && recommended.getAdapter() != null);
        assertEquals(2, shops.getAdapter().getCount());
        // The cell is built straight from the adapter with a null convertView, so it does not
        // depend on the GridView's laid-out children.
        View newest = shops.getAdapter().getView(0, null, shops);
        JSONObject shop = server.store.find("shops", "id", 303);
        assertEquals(shop.getString("name"), text(newest, R.id.tvstorename));
        newest.findViewById(R.id.rlaystore).performClick();
        assertEquals(shop.getString("shopUrl"), next().getStringExtra("Url"));
        assertEquals(10, recommended.getAdapter().getCount());
        // Loading more on pv pages only the recommendations, from 10 to 16, while the favourites
        // grid stays at 2.
        loadMore(store.findViewById(R.id.pv));
        waitUntil(() -> recommended.getAdapter().getCount() == 16);
        assertEquals(2, shops.getAdapter().getCount());
    }

    @Test
    public void H15_noFavouritesShowsTheEmptyNote() throws Exception {
        // Logged in as user 3, the test passes only once rlaynone becomes visible.
        logIn(server, 3);
        StoreActivity store = open(StoreActivity.class, null);
        waitUntil(() -> store.findViewById(R.id.rlaynone).getVisibility() == View.VISIBLE);
    }

    private StoredetailsActivity shop(String id) throws Exception {
        // The id travels as a String extra. The method returns only after both the activities grid
        // has an adapter and tvcompanyname has text, so both loads have landed.
        StoredetailsActivity shop = open(StoredetailsActivity.class, new Intent(app, StoredetailsActivity.class).putExtra("id", id));
        GridView gv = shop.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null && text(shop, R.id.tvcompanyname).length() > 0);
        return shop;
    }

    @Test
    public void H16_shopPageWithItsActivities() throws Exception {
        // For user 1, shop 301 must arrive already labelled 已收藏. Name and address are compared
        // with the store's record, and the grid must hold 5 activities.
        logIn(server, 1);
        StoredetailsActivity shop = shop("301");
        JSONObject data = server.store.find("shops", "id", 301);
        assertEquals(data.getString("name"), text(shop, R.id.tvcompanyname));
        assertEquals(data.getString("detailAddress"), text(shop, R.id.tvadress));
        assertEquals("已收藏", text(shop, R.id.tvcollection));
        GridView gv = shop.findViewById(R.id.gv);
        assertEquals(5, gv.getAdapter().getCount());
        assertEquals("端午粽子免费领", text(gv.getAdapter().getView(0, null, gv), R.id.tvstoreactivityname));
        // ivcall starts ACTION_DIAL, which opens the dialer rather than placing the call. The data
        // is tel: plus the record's phoneNumber.
        shop.findViewById(R.id.ivcall).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + data.getString("phoneNumber"), dial.getDataString());
        // rlayitem opens ShopDetailsActivity and passes the same "301" id string on.
        shop.findViewById(R.id.rlayitem).performClick();
        Intent details = next();
        assertEquals(ShopDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("301", details.getStringExtra("id"));
    }

    @Test
    public void H17_favouriteAndUnfavouriteTheShop() throws Exception {
        // Shop 302 starts unfavourited. ivcollection favourites it, and tapping the tvcollection
        // label removes it again, each success confirmed by a toast.
        logIn(server, 1);
        StoredetailsActivity shop = shop("302");
        assertEquals("收藏店铺", text(shop, R.id.tvcollection));
        shop.findViewById(R.id.ivcollection).performClick();
        waitUntil(() -> "收藏成功".equals(toast()));
        assertEquals("已收藏", text(shop, R.id.tvcollection));
        shop.findViewById(R.id.tvcollection).performClick();
        waitUntil(() -> "取消成功".equals(toast()));
        assertEquals("收藏店铺", text(shop, R.id.tvcollection));
        // favourited meanwhile elsewhere: the server's message is shown, the label stays
        server.store.array("favorites").put(new JSONObject("{userId: 1, entityId: 302, type: 1, creationTime: '2026-12-17 10:00'}"));
        // With the record already stored server-side, this tap must only show the server's message
        // and leave the label at 收藏店铺.
        shop.findViewById(R.id.ivcollection).performClick();
        waitUntil(() -> "已经收藏过了".equals(toast()));
        assertEquals("收藏店铺", text(shop, R.id.tvcollection));
    }
}
