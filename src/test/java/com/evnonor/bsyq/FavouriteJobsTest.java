/*
 * Opens the favourites and browsing-history screens from the My tab's own intents and checks their
 * rows against the stub server's seeded data. favourites waits for the recommendations grid's
 * adapter and for the GetSpreadActivity request, so every test starts with recommendations loaded.
 * Removal is checked three ways: by the toast, by the Favorite/Remove request with entity id and
 * type, and by the store lookup in favourite. History is grouped by day, with each day row holding
 * a grid of that day's items, and loadMore appends further days.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.MyJobsTest.click;
import static com.evnonor.bsyq.MyJobsTest.fromMy;
import static com.evnonor.bsyq.MyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** M-8 … M-10: favourite activities and browsing history, opened from the "My" tab. */
public class FavouriteJobsTest extends HostTest {

    CollectionActivity favourites(int user) throws Exception {
        CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class, fromMy(server, user, R.id.rlayaction)).setup().get();
        // The recommendations grid gvselect is filled from GetSpreadActivity; waiting for both
        // keeps later counts from racing that reply.
        waitUntil(() -> ((GridView) c.findViewById(R.id.gvselect)).getAdapter() != null);
        waitForRequest("GetSpreadActivity");
        return c;
    }

    @Test
    public void M8_favouriteActivitiesWithStockAndOverlays() throws Exception {
        CollectionActivity c = favourites(1);
        GridView gv = c.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null);
        // User 1 has four favourites, while the recommendations grid holds a page of 10.
        assertEquals(4, gv.getAdapter().getCount());
        assertEquals(10, ((GridView) c.findViewById(R.id.gvselect)).getAdapter().getCount());
        // newest first: 15 has ended, 14 is sold out, 4 runs
        View ended = gv.getAdapter().getView(0, null, gv);
        assertEquals("荔枝干试吃", text(ended, R.id.tvtitle));
        // The ivtake overlay is visible on an ended activity and gone on a running one.
        assertEquals(View.VISIBLE, ended.findViewById(R.id.ivtake).getVisibility());
        // A sold-out activity shows a stock of zero in its tvmoney text.
        assertEquals("库存0件", text(gv.getAdapter().getView(1, null, gv), R.id.tvmoney));
        View running = gv.getAdapter().getView(2, null, gv);
        assertEquals(View.GONE, running.findViewById(R.id.ivtake).getVisibility());
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=4",
                click(running.findViewById(R.id.rlayitem)).getStringExtra("Url"));
        // a user without favourites sees the empty view and the recommendations
        CollectionActivity none = favourites(3);
        // User 3 has no favourites, so the empty view turns visible once the reply arrives.
        waitUntil(() -> none.findViewById(R.id.rlaynone).getVisibility() == View.VISIBLE);
    }

    @Test
    public void M9_removingAFavouriteDropsItsRow() throws Exception {
        CollectionActivity c = favourites(1);
        GridView gv = c.findViewById(R.id.gv);
        waitUntil(() -> gv.getAdapter() != null);
        // Row 2 is the running activity 4 from M8, and its tvcollection button removes the
        // favourite.
        gv.getAdapter().getView(2, null, gv).findViewById(R.id.tvcollection).performClick();
        waitUntil(() -> "取消成功".equals(toast()));
        waitForRequest("Favorite/Remove?EntityId=4&Type=2");
        // The list shrinks from 4 to 3, and the row that was at index 3, activity 2, moves up to
        // index 2.
        assertEquals(3, gv.getAdapter().getCount());
        assertNull(favourite(server, 4));
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=2",
                click(gv.getAdapter().getView(2, null, gv).findViewById(R.id.rlayitem)).getStringExtra("Url"));
    }

    static Object favourite(StubServer server, int activityId) {
        // Looks for user 1's type 2 favourite of the given activity; null means the stub's store
        // no longer holds it.
        for (org.json.JSONObject f : server.store.list("favorites")) {
            if (f.optInt("userId") == 1 && f.optInt("type") == 2 && f.optInt("entityId") == activityId) return f;
        }
        return null;
    }

    @Test
    public void M10_browsingHistoryByDateWithPaging() throws Exception {
        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, fromMy(server, 1, R.id.rlaybrowse)).setup().get();
        ListView days = h.findViewById(R.id.gv);
        waitUntil(() -> days.getAdapter() != null);
        // The first page holds 10 day rows, and loadMore brings the total to 12.
        assertEquals(10, days.getAdapter().getCount());
        assertEquals(View.GONE, h.findViewById(R.id.rlaynone).getVisibility());
        View today = days.getAdapter().getView(0, null, days);
        assertEquals("2026-12-16", text(today, R.id.tvdata));
        // Each day row nests its own grid of that day's items under R.id.lv.
        GridView items = today.findViewById(R.id.lv);
        assertEquals(3, items.getAdapter().getCount());
        View first = items.getAdapter().getView(0, null, items);
        assertEquals("https://www.app-one.example/index.html#/activity/detail?id=1",
                click(first.findViewById(R.id.rlayitem)).getStringExtra("Url"));
        loadMore(h.findViewById(R.id.pv));
        waitUntil(() -> days.getAdapter().getCount() == 12);
    }
}
