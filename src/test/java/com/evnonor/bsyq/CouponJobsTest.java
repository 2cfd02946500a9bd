/*
 * Tests the coupon list and the redemption screen. CardActivity is started from the exact intent
 * the My tab's unused-coupons row fires for user 1. The expected counts come from the stub
 * server's seeded coupons: filter tabs replace the list, loadMore appends a page, and a pause and
 * resume reloads from the first page. The redemption test carries the clicked coupon over in the
 * Serializable CardItem extra and decodes the QR drawn for its order.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.MyJobsTest.click;
import static com.evnonor.bsyq.MyJobsTest.fromMy;
import static com.evnonor.bsyq.MyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.model.CardItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** M-6, M-7: my coupons (CardActivity) and the redemption screen they open. */
public class CouponJobsTest extends HostTest {

    /** CardActivity as the "My" tab's unused-coupons row opens it for user 1. */
    CardActivity unused() throws Exception {
        // fromMy returns the intent that tapping this row fires, so the extras are the app's own.
        Intent start = fromMy(server, 1, R.id.rlayWait);
        CardActivity card = Robolectric.buildActivity(CardActivity.class, start).setup().get();
        GridView gv = card.findViewById(R.id.gv);
        // The adapter is set only once the coupon reply is handled, so its appearance marks the
        // first page as loaded.
        waitUntil(() -> gv.getAdapter() != null);
        return card;
    }

    @Test
    public void M6_couponsByStatusWithPaging() throws Exception {
        CardActivity card = unused();
        GridView gv = card.findViewById(R.id.gv);
        // unused and not past their end date, newest order first
        assertEquals(7, gv.getAdapter().getCount());
        assertEquals(View.GONE, card.findViewById(R.id.rlaynull).getVisibility());
        View row = gv.getAdapter().getView(0, null, gv);
        assertEquals("螺蛳粉免费券", text(row, R.id.tvsecurities));
        assertEquals(server.store.find("activities", "activityId", 21).getString("activityUrl"),
                click(row.findViewById(R.id.rlayitem)).getStringExtra("Url"));
        card.findViewById(R.id.tvoverdue).performClick();
        // The expired filter replaces the list, giving 2 rows.
        waitUntil(() -> gv.getAdapter().getCount() == 2);
        card.findViewById(R.id.tvall).performClick();
        // The all filter gives a first page of 10, and loadMore appends the next page: 10 plus 2
        // makes 12.
        waitUntil(() -> gv.getAdapter().getCount() == 10);
        loadMore(card.findViewById(R.id.pv));
        waitUntil(() -> gv.getAdapter().getCount() == 12);
        // back on the screen it starts again from the first page: no page twice
        int asked = count("NormalUserMember/Coupon");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(card);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(card);
        // Ending at 10 and not 22 shows the resume replaced the list with the first page instead
        // of appending it.
        waitUntil(() -> count("NormalUserMember/Coupon") > asked && gv.getAdapter().getCount() == 10);
    }

    @Test
    public void M7_useOpensTheRedemptionScreenWithTheCoupon() throws Exception {
        CardActivity card = unused();
        GridView gv = card.findViewById(R.id.gv);
        // click returns the intent that tapping the view started.
        Intent use = click(gv.getAdapter().getView(0, null, gv).findViewById(R.id.tvUse));
        assertEquals(CancelActivity.class.getName(), use.getComponent().getClassName());
        // The intent carries the whole coupon, so its order id 7012 is read from the extra without
        // another request.
        assertEquals(7012, ((CardItem) use.getSerializableExtra("CardItem")).getOrderId());
        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class, use).setup().get();
        assertEquals("序号:26", text(cancel, R.id.tvindex));
        // the QR tab shows the order's code
        cancel.findViewById(R.id.tvqrcode).performClick();
        // The null check guards the cast until the QR tab's ImageView exists; the wait ends once
        // it holds a real bitmap.
        waitUntil(() -> cancel.findViewById(R.id.ivcode) != null
                && ((ImageView) cancel.findViewById(R.id.ivcode)).getDrawable() instanceof BitmapDrawable);
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) cancel.findViewById(R.id.ivcode)).getDrawable();
        assertNotNull(qr.getBitmap());
        // ScanCodeActivity.decode reads the bitmap back, and the code text is BSQ- followed by the
        // order id.
        assertEquals("BSQ-7012", ScanCodeActivity.decode(qr.getBitmap()));
    }
}
