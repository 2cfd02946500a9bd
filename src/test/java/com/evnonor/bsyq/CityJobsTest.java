/*
 * Exercises the city picker screen on its own: each test opens it with a bare intent and then taps
 * rows, types into the search box or fakes a location fix. It then checks the result the screen
 * finishes with. tap and indexOf inflate row views from the adapter on demand rather than using
 * laid-out children, so rows that would be off screen can still be found and clicked. assertPicked
 * expects the screen to finish with result code 998 and type, city and code extras. The list,
 * search, recent and municipality picks here all give type 2, and the current-location pick gives
 * type 1.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.HomeJobsTest.allowLocation;
import static com.evnonor.bsyq.HomeJobsTest.locateIn;
import static com.evnonor.bsyq.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evnonor.bsyq.activity.CityActivity;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.tool.Constants;
import com.evnonor.bsyq.view.ScrollGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** H-11, H-12: the city picker, as Home's and HomeFree's tvcity start it (request 100). */
public class CityJobsTest extends HostTest {

    @Before
    public void noLateReplies() throws Exception {
        // HomeJobsTest.fresh resets shared state before each test.
        HomeJobsTest.fresh();
    }

    private CityActivity open() {
        return Robolectric.buildActivity(CityActivity.class, new Intent(app, CityActivity.class)).setup().get();
    }

    private static void tap(ListView list, int position, int id) {
        // getView with a null convertView inflates a new row bound to that position; clicking a
        // child of it fires the listener the adapter set on that child.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    private static int indexOf(ListView list, String name, int id) {
        // A linear scan over the adapter that compares the text of one child view per row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), id).equals(name)) return i;
        }
        // No row matched, so the test fails with the missing name as the message.
        throw new AssertionError(name);
    }

    private static void assertPicked(CityActivity city, int type, String name, String code) {
        assertTrue(city.isFinishing());
        assertEquals(998, shadowOf(city).getResultCode());
        Intent r = shadowOf(city).getResultIntent();
        assertEquals(type, r.getIntExtra("type", 0));
        assertEquals(name, r.getStringExtra("city"));
        assertEquals(code, r.getStringExtra("code"));
    }

    @Test
    public void H11_provinceThenCity() throws Exception {
        CityActivity city = open();
        ListView list = city.findViewById(R.id.list_view);
        // The top level lists exactly the entries of Constants.CITY_LIST.
        assertEquals(Constants.CITY_LIST.size(), list.getAdapter().getCount());
        // Province rows are matched by their locateHint text but clicked on llayItem; city rows
        // below use llayitem, spelled with a lower-case i.
        tap(list, indexOf(list, "广西", R.id.locateHint), R.id.llayItem);
        // the province's cities; back shows the provinces again
        city.findViewById(R.id.ivleft).performClick();
        assertFalse(city.isFinishing());
        tap(list, indexOf(list, "广西", R.id.locateHint), R.id.llayItem);
        // After the province tap, the same ListView holds that province's cities, matched by their
        // R.id.city text.
        tap(list, indexOf(list, "南宁", R.id.city), R.id.llayitem);
        assertPicked(city, 2, "南宁", "4501");
    }

    @Test
    public void H11_municipalitySearchAndRecentCities() throws Exception {
        // Seeds the recent-cities preference with a one-entry JSON array of name and code, as the
        // picker reads it.
        app.getSharedPreferences("HistoryCity", Context.MODE_PRIVATE).edit()
                .putString("CityResult", "[{\"name\":\"玉林\",\"code\":\"4509\"}]").commit();
        CityActivity city = open();
        EditText sh = city.findViewById(R.id.sh);
        sh.setText("不存在");
        // A query with no match shows the no-result view.
        assertEquals(View.VISIBLE, city.findViewById(R.id.tv_noresult).getVisibility());
        sh.setText("桂林");
        ListView found = city.findViewById(R.id.search_result);
        // A matching query swaps in the separate search_result list, whose first row is the match.
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals("桂林", text(found.getAdapter().getView(0, null, found), R.id.locateHint));
        sh.setText("");
        // Clearing the query brings back the normal city layout.
        assertEquals(View.VISIBLE, city.findViewById(R.id.llayCity).getVisibility());
        ScrollGridView recent = city.findViewById(R.id.Recentlylv);
        // The recent grid has one cell per seeded entry, and picking it returns its stored name
        // and code.
        assertEquals(1, recent.getAdapter().getCount());
        recent.getAdapter().getView(0, null, recent).findViewById(R.id.llayitem).performClick();
        assertPicked(city, 2, "玉林", "4509");
        CityActivity again = open();
        ListView list = again.findViewById(R.id.list_view);
        // A municipality has no city level: tapping it at the top level picks it at once, with
        // type 2 and its own code.
        tap(list, indexOf(list, "北京", R.id.locateHint), R.id.llayItem);
        assertPicked(again, 2, "北京", "1100");
    }

    @Test
    public void H12_currentLocationIsPicked() throws Exception {
        // locateIn fakes the location fix; a fix naming 南宁市 is shown as 南宁 on the screen.
        locateIn(app, "南宁市");
        CityActivity city = open();
        allowLocation(app, city);
        waitUntil(() -> text(city, R.id.tvCurrent).equals("南宁"));
        city.findViewById(R.id.rlayCurrent).performClick();
        assertTrue(city.isFinishing());
        Intent r = shadowOf(city).getResultIntent();
        // Type 1 marks a pick from the current location, unlike the type 2 picks from the lists.
        assertEquals(1, r.getIntExtra("type", 0));
        assertEquals("南宁", r.getStringExtra("city"));
    }

    @Test
    public void H12_failedLocationIsNotPicked() throws Exception {
        // A null fix leads to the failure label and a toast, after which tapping the
        // current-location row does not finish the screen.
        locateIn(app, null);
        CityActivity city = open();
        allowLocation(app, city);
        waitUntil(() -> text(city, R.id.tvCurrent).equals("定位失败"));
        assertEquals("失败", toast());
        city.findViewById(R.id.rlayCurrent).performClick();
        assertFalse(city.isFinishing());
    }
}
