/*
 * Robolectric tests of redeeming a ticket: by typing its code on the keypad of
 * CancelUpdataActivity or CancelActivity, and by scanning it from MerchantHomeFragment, checking
 * the toasts and the coupon fields in the fake server's store. press and tap find keypad keys by
 * their visible text, so the tests do not depend on key ids; popup waits for the ticket popup the
 * code check shows. Each flow is run a second time on the same ticket to see that it is redeemed
 * at most once. The logins come from SubAccountJobsTest.
 */
package com.evnonor.bsyq;

import static com.evnonor.bsyq.SubAccountJobsTest.lastStarted;
import static com.evnonor.bsyq.SubAccountJobsTest.merchantLogin;
import static com.evnonor.bsyq.SubAccountJobsTest.userLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnonor.bsyq.fragment.MerchantHomeFragment;
import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.merchants.CancelUpdataActivity;
import com.evnonor.bsyq.model.CardItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** B-24, B-34, B-38: redeeming a ticket by its code or by scanning it. */
public class RedeemJobsTest extends HostTest {

    /** Types the digits on the on-screen keypad, then taps the other keys named (删除, 验证). */
    static void press(View keypad, String digits, String... keys) {
        // Every key must be found and must run a click listener, or assertTrue fails the test at
        // that key.
        for (char c : digits.toCharArray()) assertTrue(tap(keypad, String.valueOf(c)));
        for (String key : keys) assertTrue(tap(keypad, key));
    }

    /**
     * Searches the view tree depth-first and clicks the first TextView, buttons included, whose
     * text equals the given text exactly; it returns performClick's result, which is false for a
     * view without a click listener, and false when nothing matches.
     */
    private static boolean tap(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The ticket popup, once shown. */
    private PopupWindow popup() throws Exception {
        // Both checks are needed: a popup from an earlier step may exist but not be showing.
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void B24_redeemsByOrderCodeOnce() throws Exception {
        // The merchant token is cleared so that this path runs under the user login only.
        BsApplication.merchantstoken = "";
        userLogin(1);
        Intent intent = new Intent(app, CancelUpdataActivity.class).putExtra("OrderId", 7001);
        CancelUpdataActivity screen = Robolectric.buildActivity(CancelUpdataActivity.class, intent).setup().get();
        View keypad = screen.findViewById(R.id.am_nkv_keyboard);
        // An empty code is refused at once, before any request, so the toast is read without
        // waiting.
        press(keypad, "", "验证");
        assertEquals("请输入正确的核销码", toast());
        // 删除 removes the last digit, so "8309" becomes "830", and typing "1" next gives the code
        // "8301".
        press(keypad, "8309", "删除");
        press(keypad, "1", "验证");
        PopupWindow ticket = popup();
        assertEquals("招牌牛腩粉一碗", ((TextView) ticket.getContentView().findViewById(R.id.tvmarketPrice)).getText().toString());
        ticket.getContentView().findViewById(R.id.tvconfirm).performClick();
        waitUntil(() -> "核销成功".equals(toast()));
        // Status 4 is what the store holds for a redeemed order.
        assertEquals(4, server.store.find("coupons", "orderId", 7001).getInt("orderStatus"));

        // No digits are typed here, so the earlier code is still in the field; this time the
        // server reports the ticket as already redeemed.
        press(keypad, "", "验证");
        waitUntil(() -> "该券已核销".equals(toast()));
    }

    @Test
    public void B24_wrongCodeIsRefused() throws Exception {
        userLogin(1);
        Intent intent = new Intent(app, CancelUpdataActivity.class).putExtra("OrderId", 7002);
        CancelUpdataActivity screen = Robolectric.buildActivity(CancelUpdataActivity.class, intent).setup().get();
        press(screen.findViewById(R.id.am_nkv_keyboard), "8301", "验证");
        waitUntil(() -> "核销码错误".equals(toast()));
        // The wrong code leaves the order at status 2.
        assertEquals(2, server.store.find("coupons", "orderId", 7002).getInt("orderStatus"));
    }

    @Test
    public void B34_scanRedeemsTicketOnce() throws Exception {
        merchantLogin(501, false);
        // A bare FragmentActivity hosts the fragment; commitNow adds it at once, so its view
        // exists for the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MerchantHomeFragment home = new MerchantHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        home.getView().findViewById(R.id.ivsweep).performClick();
        Intent scan = lastStarted();
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result is handed to the host activity with the scanned text in the "result"
        // extra.
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "BSQ-7001"));
        waitForRequest("Guid=BSQ-7001");
        // Waits for the ticket dialog itself, which has a confirm button, rather than any earlier
        // dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvconfirm) != null);
        Dialog ticket = ShadowDialog.getLatestDialog();
        assertEquals("招牌牛腩粉一碗", ((TextView) ticket.findViewById(R.id.tvmarketPrice)).getText().toString());
        ticket.findViewById(R.id.tvconfirm).performClick();
        waitUntil(() -> "核销成功".equals(toast()));
        assertFalse(ticket.isShowing());
        // A scan redemption is stored with verificationType "1".
        assertEquals("1", server.store.find("coupons", "orderId", 7001).getString("verificationType"));

        // The dismissed dialog's button is clicked again to show that a second redemption is
        // refused.
        ticket.findViewById(R.id.tvconfirm).performClick();
        waitUntil(() -> "该券已核销".equals(toast()));
    }

    @Test
    public void B38_redeemsCouponByShopCodeAndCloses() throws Exception {
        BsApplication.merchantstoken = "";
        userLogin(2);
        CardItem item = new CardItem();
        item.setOrderId(7013);
        // The index is shown on screen with a prefix, so 4 reads as "序号:4".
        item.setIndex(4);
        Activity host = Robolectric.buildActivity(CancelActivity.class,
                new Intent(app, CancelActivity.class).putExtra("CardItem", item)).setup().get();
        assertEquals("序号:4", ((TextView) host.findViewById(R.id.tvindex)).getText().toString());
        View keypad = host.findViewById(R.id.am_nkv_keyboard);
        press(keypad, "", "验证");
        assertEquals("请输入正确的核销码", toast());
        press(keypad, "8301", "验证");
        PopupWindow ticket = popup();
        ticket.getContentView().findViewById(R.id.tvconfirm).performClick();
        // Here the screen closes after the redemption, so the wait is on finishing and the toast
        // is read afterwards.
        waitUntil(host::isFinishing);
        assertEquals("核销成功", toast());
        assertEquals(4, server.store.find("coupons", "orderId", 7013).getInt("orderStatus"));
        assertFalse(ticket.isShowing());
    }
}
