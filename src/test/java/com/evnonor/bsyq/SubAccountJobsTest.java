/*
 * Covers the merchant sub-account screens: listing, adding for a chosen shop, renaming, deleting,
 * and the refusals for a sub-account session. Sessions are written to the "User" preferences and
 * the BsApplication statics with tokens issued by the server's store. Screens are reached by
 * clicking through from the settings screen and then building the newest started intent with open.
 * Grids are read only after item waits for their request to fill them. Each test checks the UI
 * (rows, toasts, dialogs) and then the server's store or request log. Merchant 501 has
 * sub-accounts and shops in the store data, while 502 gets the empty list panel.
 */
package com.evnonor.bsyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnonor.bsyq.host.HostTest;
import com.evnonor.bsyq.merchants.ChildAccountActivity;
import com.evnonor.bsyq.merchants.ChildAccountAddActivity;
import com.evnonor.bsyq.merchants.ManagementAccount;
import com.evnonor.bsyq.merchants.ManagementAccountActivity;
import com.evnonor.bsyq.merchants.ManagementUpdataActivity;
import com.evnonor.bsyq.merchants.MerchantsSetActivity;
import com.evnonor.bsyq.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** B-19 … B-23: the merchant's sub-accounts. */
public class SubAccountJobsTest extends HostTest {

    /** A merchant (or sub-account) session as LoginActivity stores it. */
    static void merchantLogin(int id, boolean child) {
        // The token is issued by the server's store for role "merchant" and this id, so the app's
        // merchant requests carry a token the store knows.
        String token = StubServer.current().store.issueToken("merchant", id);
        // commit() writes synchronously, so a screen built right after reads these values. The end
        // time lies far in the future so the session does not count as expired.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit()
                .putString("merchantsaccessToken", token).putString("merchantsuserId", "" + id)
                .putString("merchantsendtime", "2099-01-01 00:00").putString("childaccount", "" + child)
                .putString("accountNumber", "13900000001").commit();
        // The token goes into BsApplication.merchantstoken as well as into the preferences.
        BsApplication.merchantstoken = token;
    }

    /** A user session as LoginActivity stores it. */
    static void userLogin(int id) {
        // Same scheme as merchantLogin, under role "user" and the plain key names accessToken,
        // userId and endtime.
        String token = StubServer.current().store.issueToken("user", id);
        RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit()
                .putString("accessToken", token).putString("userId", "" + id)
                .putString("endtime", "2099-01-01 00:00").commit();
        BsApplication.token = token;
    }

    /** The newest activity started (the older ones are dropped). */
    static Intent lastStarted() {
        // getNextStartedActivity removes the intent it returns, and the first call yields the
        // newest one.
        Intent newest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The empty loop drains the older intents, so a later call only sees activities started
        // after this point.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the started intents come newest first
        }
        // This is null when nothing was started, and open would then fail on getComponent.
        return newest;
    }

    /** Builds the activity of the newest started intent, checking its class. */
    static <T extends Activity> T open(Class<T> type) {
        Intent i = lastStarted();
        // The class is checked before building, so a click that opened the wrong screen fails here
        // and not deep inside setup.
        assertEquals(type.getName(), i.getComponent().getClassName());
        // The started intent is passed to buildActivity so its extras reach onCreate.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static View item(final ViewGroup grid, int index) throws Exception {
        // Grids fill only after their request has been answered, so this waits for at least one
        // child. getChildAt returns null for an index past the filled rows.
        waitUntil(() -> grid.getChildCount() > 0);
        return grid.getChildAt(index);
    }

    private ManagementAccount accountsFromSettings() throws Exception {
        MerchantsSetActivity set = Robolectric.buildActivity(MerchantsSetActivity.class).setup().get();
        // The rlaychild row of the merchant settings screen is the way into the sub-account list.
        set.findViewById(R.id.rlaychild).performClick();
        ManagementAccount list = open(ManagementAccount.class);
        // Waits until the list request GetAllSubUser has reached the server, so callers can read
        // the grid through item.
        waitForRequest("GetAllSubUser");
        return list;
    }

    @Test
    public void B19_listsSubAccountsAndOpensAdd() throws Exception {
        merchantLogin(501, false);
        ManagementAccount list = accountsFromSettings();
        View row = item((ViewGroup) list.findViewById(R.id.gv), 0);
        // Row 0 is 501's first sub-account in the store, and the empty panel llayshow stays hidden
        // while rows exist.
        assertEquals("店员小李", ((TextView) row.findViewById(R.id.tvnickname)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.llayshow).getVisibility());
        list.findViewById(R.id.tvadd).performClick();
        assertEquals(ChildAccountAddActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void B20_olderListShowsEmptyPanelAndOpensAdd() throws Exception {
        merchantLogin(502, false);
        // The older list screen is opened directly. For merchant 502 it shows the empty panel and
        // hides the grid.
        ManagementAccountActivity list = Robolectric.buildActivity(ManagementAccountActivity.class).setup().get();
        waitUntil(() -> list.findViewById(R.id.llayshow).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.gv).getVisibility());
        list.findViewById(R.id.tvadd).performClick();
        assertEquals(ChildAccountAddActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    private ChildAccountAddActivity addScreen() throws Exception {
        accountsFromSettings().findViewById(R.id.tvadd).performClick();
        ChildAccountAddActivity add = open(ChildAccountAddActivity.class);
        // The add screen asks for the merchant's shops (ShopManager/GetAll) when it opens. The
        // chooser grid is filled from that answer.
        waitForRequest("ShopManager/GetAll");
        return add;
    }

    @Test
    public void B21_createsSubAccountForChosenShop() throws Exception {
        merchantLogin(501, false);
        ChildAccountAddActivity add = addScreen();
        ((EditText) add.findViewById(R.id.edverify)).setText("收银员小王");
        ((EditText) add.findViewById(R.id.edpass)).setText("abc123");
        // rlaystore opens the shop chooser. Index 1 is the second shop, whose id in the store is
        // 302, as checked below.
        add.findViewById(R.id.rlaystore).performClick();
        View shop = item((ViewGroup) add.findViewById(R.id.gv), 1);
        assertEquals("玉州鲜果茶饮", ((TextView) shop.findViewById(R.id.tvname)).getText().toString());
        shop.findViewById(R.id.cbselect).performClick();
        add.findViewById(R.id.tvconfirm).performClick();
        // The screen finishes only after a successful register, so this also waits for the
        // server's answer.
        waitUntil(add::isFinishing);
        assertEquals("注册成功", toast());
        // The new record is looked up by nickname in subUsers. Its shopId and password show what
        // the form sent.
        JSONObject sub = server.store.find("subUsers", "nickname", "收银员小王");
        assertEquals(302, sub.getInt("shopId"));
        assertEquals("abc123", sub.getString("password"));
    }

    @Test
    public void B21_inputChecks() throws Exception {
        merchantLogin(501, false);
        ChildAccountAddActivity add = addScreen();
        // Waiting for the shop adapter makes the third check reach the no-shop branch with the
        // list loaded.
        waitUntil(() -> ((android.widget.GridView) add.findViewById(R.id.gv)).getAdapter() != null);
        View confirm = add.findViewById(R.id.tvconfirm);
        // The checks run in order (name, then password, then shop), and each stops the submit with
        // its own toast.
        confirm.performClick();
        assertEquals("请输入子账号名称", toast());
        ((EditText) add.findViewById(R.id.edverify)).setText("小王");
        ((EditText) add.findViewById(R.id.edpass)).setText("12345");
        // "12345" has five characters, one short of the 6–16 range the toast names.
        confirm.performClick();
        assertEquals("请输入6-16位组合密码", toast());
        ((EditText) add.findViewById(R.id.edpass)).setText("123456");
        confirm.performClick();
        assertEquals("请选择授权店铺", toast());
        // None of the three failed submits reached RegisterSubUser.
        assertFalse(server.log().toString().contains("RegisterSubUser"));
    }

    @Test
    public void B21_merchantWithoutShopsIsSentToCreateOne() throws Exception {
        // Moving 501's shops to manager 0 makes the shop list come back empty for this merchant.
        for (JSONObject shop : server.store.list("shops")) {
            if (shop.optInt("managerId") == 501) shop.put("managerId", 0);
        }
        merchantLogin(501, false);
        ChildAccountAddActivity add = addScreen();
        // the wait dialog comes first, the prompt after the empty shop list
        String prompt = "当前主账号没有创建有店铺，请先创建一个店铺！";
        // The message view is checked for null because the latest dialog is first the wait dialog,
        // which has no such message.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && prompt.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        Dialog none = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.tvconfirm).performClick();
        // With no shops, confirm shows this toast while the prompt dialog stays open.
        assertEquals("请先创建店铺", toast());
        // button1 is the dialog's positive button. It opens the store-list web page, passed on as
        // the "Url" extra.
        none.findViewById(android.R.id.button1).performClick();
        assertEquals("https://www.shop.example/index.html#/store/list", lastStarted().getStringExtra("Url"));
    }

    @Test
    public void B22_shellOpensAddAndGoesBack() throws Exception {
        // This screen is built without any login, since its two buttons need no session.
        ChildAccountActivity shell = Robolectric.buildActivity(ChildAccountActivity.class).setup().get();
        shell.findViewById(R.id.tvadd).performClick();
        assertEquals(ChildAccountAddActivity.class.getName(), lastStarted().getComponent().getClassName());
        shell.findViewById(R.id.ivleft).performClick();
        assertTrue(shell.isFinishing());
    }

    private ManagementUpdataActivity editScreen() throws Exception {
        ManagementAccount list = accountsFromSettings();
        // rlaychilduser on row 0 opens the edit screen for sub-account 601.
        item((ViewGroup) list.findViewById(R.id.gv), 0).findViewById(R.id.rlaychilduser).performClick();
        ManagementUpdataActivity edit = open(ManagementUpdataActivity.class);
        waitForRequest("ShopManager/GetAll");
        return edit;
    }

    @Test
    public void B23_renamesThenDeletesSubAccount() throws Exception {
        merchantLogin(501, false);
        ManagementUpdataActivity edit = editScreen();
        // The title is the sub-account's nickname followed by a suffix.
        assertEquals("店员小李管理", ((TextView) edit.findViewById(R.id.tvtitle)).getText().toString());
        edit.findViewById(R.id.rlayusername).performClick();
        // The rename dialog's EditText has android.R.id.edit. Confirming it only changes the form,
        // and tvupdata sends the change.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(android.R.id.edit)).setText("店员老李");
        rename.findViewById(android.R.id.button1).performClick();
        edit.findViewById(R.id.tvupdata).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        // The store record with id 601 carries the new nickname once the screen has finished.
        JSONObject sub = server.store.find("subUsers", "id", 601);
        assertEquals("店员老李", sub.getString("nickname"));

        // A second pass from the settings screen; lastStarted drops the intents of the first pass,
        // so open builds the new edit screen.
        ManagementUpdataActivity again = editScreen();
        again.findViewById(R.id.tvdelete).performClick();
        waitUntil(again::isFinishing);
        assertEquals("删除成功", toast());
        // find returns null once the delete has gone through.
        assertNull(server.store.find("subUsers", "id", 601));
    }

    @Test
    public void B23_subAccountMayNotEdit() throws Exception {
        merchantLogin(501, false);
        ManagementUpdataActivity edit = editScreen();
        // The flag is changed after the screen is built, so the refusals below show it is read
        // when the buttons are pressed.
        app.getSharedPreferences("User", 0).edit().putString("childaccount", "true").commit();
        edit.findViewById(R.id.tvdelete).performClick();
        assertEquals("子账号无权限", toast());
        edit.findViewById(R.id.rlayusername).performClick();
        assertEquals("子账号无权限修改昵称", toast());
        // The refused delete never reached DeleteSubUser.
        assertFalse(server.log().toString().contains("DeleteSubUser"));
    }
}
