/*
 * Walks the user through closing the stored merchant member account. init binds the views, reads
 * the stored merchant user ID from the "User" preferences and fills the notice text. Once a reason
 * is checked, tvconfirm swaps the reason panel for the prompt panel, and rlayrisk calls Close(),
 * which posts the user ID and the chosen reason's label. NetVolleyManager reports back through
 * requestSucceed or requestFailure, and replies are matched by _CurrentID and the _Close tag. A
 * successful reply clears the stored ID, end time, global token and login flag, then shows
 * rlayback.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.HomeLoginActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用于个人注销
 */

public class CancelActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify {
    /**
     * Shown by Close() and closed at the start of requestSucceed(JSONObject) and requestFailure;
     * the other two requestSucceed overloads leave it as is.
     */
    private DialogUtils mWaitDialog;
    /**
     * The label text of the checked button becomes the reason that Close() sends; while nothing is
     * checked (ID -1), tvconfirm refuses to advance.
     */
    private RadioGroup main_tab_group;
    private RadioButton rbuntie;
    private RadioButton rbsecurity;
    private RadioButton rbtedious;
    private RadioButton rbspace;
    private RadioButton rbofficial;
    private RadioButton rbother;
    private TextView tvconfirm;
    /**
     * rlaywhy, rlayprompt and rlayback act as steps. tvconfirm hides rlaywhy and rlayback and
     * shows rlayprompt; a successful close hides the first two and shows rlayback.
     */
    private LinearLayout rlaywhy;
    private LinearLayout rlayprompt;
    private ImageView ivleft;
    /**
     * Read in init and sent as-is by Close(); it is an empty string when no merchant ID is stored.
     */
    private String userId;
    private TextView rlaycontent;
    /**
     * Tap target that sends the close request; its clickability is switched off during the request
     * to avoid duplicate posts.
     */
    private TextView rlayrisk;
    private LinearLayout rlayback;
    private TextView tvregistered;
    private TextView tvclose;
    /**
     * Random key under which this instance registers with NetVolleyManager; requestSucceed ignores
     * replies whose requestID differs.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Kept as a field so requestSucceed can clear the stored merchant entries in the same "User"
     * file that init read.
     */
    private SharedPreferences share;
    /**
     * Request tag for the close call, checked together with _CurrentID before a reply is acted on.
     */
    private String _Close = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mercharscancel);
        init();
    }

    private void init() {
        // Paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        ivleft = (ImageView) findViewById(R.id.ivleft);
        rbuntie = (RadioButton) findViewById(R.id.rbuntie);
        rbsecurity = (RadioButton) findViewById(R.id.rbsecurity);
        rbtedious = (RadioButton) findViewById(R.id.rbtedious);
        rbspace = (RadioButton) findViewById(R.id.rbspace);
        rlaywhy = (LinearLayout) findViewById(R.id.rlaywhy);
        rbofficial = (RadioButton) findViewById(R.id.rbofficial);
        rbother = (RadioButton) findViewById(R.id.rbother);
        tvconfirm = (TextView) findViewById(R.id.tvconfirm);
        main_tab_group = (RadioGroup) findViewById(R.id.main_tab_group);
        rlaywhy = (LinearLayout) findViewById(R.id.rlaywhy);
        rlayprompt = (LinearLayout) findViewById(R.id.rlayprompt);
        rlayrisk = (TextView) findViewById(R.id.rlayrisk);
        rlayback = (LinearLayout) findViewById(R.id.rlayback);
        tvregistered = (TextView) findViewById(R.id.tvregistered);
        tvclose = (TextView) findViewById(R.id.tvclose);
        rlaycontent = (TextView) findViewById(R.id.rlaycontent);
        rlayrisk.setOnClickListener(this);
        tvregistered.setOnClickListener(this);
        tvclose.setOnClickListener(this);
        tvconfirm.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        share = getSharedPreferences("User", Context.MODE_PRIVATE);
        // Defaults to "" when the key is absent, which is also the value a successful close writes
        // back.
        userId = share.getString("merchantsuserId", "");
        // Fixed numbered notice text; each line is padded with runs of no-break space characters
        // before its newline.
        rlaycontent.setText("1\u3001\u8d26\u53f7\u4fe1\u606f\u3001\u8eab\u4efd\u4fe1\u606f\uff0c\u7b2c\u4e09\u65b9\u6388\u6743\u4fe1\u606f\u5c06\u6e05\u7a7a\u4e14\u65e0\u6cd5\u6062\u590d\uff1b\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0" +
                "\n2\u3001\u64ad\u5546\u53cb\u5708\u6240\u6709\u4ea7\u54c1\u4e2d\u7684\u4f7f\u7528\u4fe1\u606f\u5c06\u6e05\u7a7a\u4e14\u65e0\u6cd5\u6062\u590d\uff1b\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0" +
                "\n3\u3001\u5fae\u4fe1\u3001\u652f\u4ed8\u5b9d\u7b49\u5feb\u6377\u652f\u4ed8\u670d\u52a1\u5c06\u88ab\u81ea\u52a8\u5173\u95ed\uff1b\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0" +
                "\n4\u3001\u4ee3\u91d1\u5238\u3001\u4f1a\u5458\u6743\u76ca\u3001\u8d26\u6237\u4f59\u989d\u5c06\u6e05\u7a7a\u4e14\u65e0\u6cd5\u6062\u590d\uff1b\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0" +
                "\n5\u3001\u4ea4\u6613\u8bb0\u5f55\u5c06\u88ab\u6e05\u7a7a\u4e14\u65e0\u6cd5\u6062\u590d\u3002\n");


    }

    /**
     * Shows the wait dialog and registers this activity under _CurrentID. It then posts a token
     * request tagged _Close, with a form map of userId and reason.
     */
    private void Close() {
        mWaitDialog.Show();
        // This relies on a reason being checked, because getCheckedRadioButtonId() returns -1
        // otherwise; tvconfirm will not advance while that is the case.
        RadioButton choicebox = (RadioButton) findViewById(main_tab_group.getCheckedRadioButtonId());
        Map<String, String> map = new HashMap<>();
        // Remove-then-set re-registers this activity under _CurrentID on every call.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        map.put("userId", userId);
        map.put("reason", choicebox.getText().toString());
        NetVolleyManager.GetInstance().postObjectmToken(CancelActivity.this,
                _CurrentID,
                _Close,
                "https://www.shop.example/api/services/app/Member/Close", map,
                null);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID. ivleft only finishes; the other cases drive the panels, the
        // request and the exits after closing.
        switch (v.getId()) {
            case R.id.ivleft:
                CancelActivity.this.finish();
                break;
            case R.id.rlayrisk:
                Close();
                // Blocks repeat taps while the request runs; the matching response in
                // requestSucceed, or a failure, makes it clickable again.
                rlayrisk.setClickable(false);
                break;
            case R.id.tvregistered:
                Intent intent = new Intent(getApplication(), HomeLoginActivity.class);
                intent.putExtra("Type", "0");
                startActivity(intent);
                AppManager.getAppManager().TopPop(2);
                break;
            // Sends the implicit action "HomeReceiver" with int extra key "tpye" set to 0, so a
            // receiver must read that exact key; then this screen finishes.
            case R.id.tvclose:
                Intent intent2 = new Intent();
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction("HomeReceiver");
                intent2.putExtra("tpye", 0);
                sendBroadcast(intent2);
                finish();
                break;
            case R.id.tvconfirm:
                // Without a checked reason the tap is ignored and no panel changes.
                if (main_tab_group.getCheckedRadioButtonId() == -1) break;
                rlaywhy.setVisibility(View.GONE);
                rlayprompt.setVisibility(View.VISIBLE);
                rlayback.setVisibility(View.GONE);
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters _CurrentID so later replies are not routed to this destroyed activity.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void requestSucceed(String requestID, Object requestTag, JSONObject response) {
        mWaitDialog.closeDialog();
        Log.e("requestSucceed", response.toString());
        // Replies to other requests fall through untouched, apart from the dialog being closed.
        if (requestID.equals(_CurrentID) && requestTag.equals(_Close)) {
            try {
                // Re-enabled before parsing, so a malformed reply that throws below still leaves
                // rlayrisk tappable.
                rlayrisk.setClickable(true);
                String success = response.getString("success");
                String error = response.getString("error");
                // success and error are read as strings: {"success":true,"error":null} yields
                // "true" and "null", which selects the logout branch.
                if (success.equals("true") && error.equals("null")) {
                    BsApplication.isloginmerchants = false;
                    // Both entries are overwritten with "" instead of removed, which matches
                    // init's default for an absent ID; commit writes synchronously.
                    SharedPreferences.Editor editor = share.edit();
                    editor.putString("merchantsendtime", "");
                    editor.putString("merchantsuserId", "");
                    editor.commit();
                    // The in-memory token and login flag are reset along with the stored copy, so
                    // other screens see the logged-out state.
                    BsApplication.merchantstoken = "";
                    rlaywhy.setVisibility(View.GONE);
                    rlayprompt.setVisibility(View.GONE);
                    rlayback.setVisibility(View.VISIBLE);
                } else {
                    // A reply without a result object throws JSONException here, which is only
                    // printed, so no toast appears.
                    JSONObject result = response.getJSONObject("result");
                    String message = result.getString("message");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Required by INetVolleyNotify; replies of this shape get no handling here.
     */
    @Override
    public void requestSucceed(String requestID, Object requestTag, HashMap responseHeaders, String response) {

    }

    /**
     * Required by INetVolleyNotify; array replies get no handling here.
     */
    @Override
    public void requestSucceed(String requestID, Object requestTag, JSONArray response) {

    }

    @Override
    public void requestFailure(String requestID, Object requestTag, String response) {
        mWaitDialog.closeDialog();
        rlayrisk.setClickable(true);
        Log.e("_Getsms", response);
        try {
            // Expects a body like {"error":{"message":...}}; a non-JSON body or a missing error
            // object only prints the stack trace.
            JSONObject jsonObject = new JSONObject(response);
            JSONObject error = jsonObject.getJSONObject("error");
            String message = error.getString("message");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
