/*
 * Redeems an order's ticket using a code typed on an on-screen number keyboard. Key presses build
 * inputCode, which is mirrored into edinput. onValidation sends a GET lookup with VerificationType
 * "2", the OrderId intent extra and the code. If the reply's result.code is not -1, dialog() shows
 * a full-screen popup of the ticket, and its confirm button calls Exchange with the returned
 * orderNo. Both requests share the notify key _CurrentID, and requestSucceed tells them apart by
 * their tags _GetTicket and _Exchange.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.NumberKeyboardView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelUpdataActivity extends Activity implements NumberKeyboardView.OnNumberClickListener, NetVolleyManager.INetVolleyNotify {

    private NumberKeyboardView mNkvKeyboard;

    /**
     * Digits in typing order; both keyboard callbacks update it and then mirror it into edinput
     * through setTextContent.
     */
    private String inputCode = "";
    private ImageView ivleft;
    /**
     * Taken from the "OrderId" int extra, 0 when absent, and sent as decimal text in the lookup
     * query.
     */
    private int OrderId;
    private DialogUtils mWaitDialog;
    /**
     * One notify key shared by the lookup and the exchange, so a new request replaces the
     * registration of the previous one.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Tag that routes a reply to the lookup branch of requestSucceed.
     */
    private String _GetTicket = UUID.randomUUID().toString();

    /**
     * Tag that routes a reply to the exchange branch of requestSucceed.
     */
    private String _Exchange = UUID.randomUUID().toString();
    private EditText edinput;
    /**
     * Ticket popup from the latest dialog() call; it is dismissed by its buttons, by its
     * background or by a successful exchange.
     */
    private PopupWindow mPopWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelupdata);
        init();

    }

    private void init() {
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        mNkvKeyboard = (NumberKeyboardView) findViewById(R.id.am_nkv_keyboard);
        edinput = (EditText) findViewById(R.id.edinput);
        // onNumberReturn, onNumberDelete and onValidation below are driven by this keyboard.
        mNkvKeyboard.setOnNumberClickListener(this);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        ivleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelUpdataActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        OrderId = intent.getIntExtra("OrderId", 0);
    }


    @Override
    public void onNumberReturn(String number) {
        // Appends with no length limit; for example, "12" followed by "3" gives "123".
        inputCode += number;
        setTextContent(inputCode);
    }

    @Override
    public void onNumberDelete() {
        // Drops the last character, so "123" gives end 2 and "12"; at length 1 or 0 it resets to
        // "", so deleting on empty input does nothing harmful.
        if (inputCode.length() > 1) {
            int end = inputCode.length() - 1;
            inputCode = inputCode.substring(0, end);
        } else
            inputCode = "";
        setTextContent(inputCode);
    }

    @Override
    public void onValidation() {
        // Any non-empty code is sent; checking its format is left to the server.
        if (inputCode.length() != 0) {
            // OrderId + "" turns the int into decimal text, for example 57 becomes "57".
            GetTicket("2", OrderId + "", inputCode);
        } else {
            Toast.makeText(this, "请输入正确的核销码", Toast.LENGTH_LONG).show();
        }

    }

    private void setTextContent(String text) {
        edinput.setText(text);
        // Keeps the cursor after the last character.
        edinput.setSelection(text.length());
    }

    /**
     * Builds the query from the three arguments, so ("2", "57", "1234") gives
     * ?VerificationType=2&OrderId=57&Code=1234. It is sent as a token GET tagged _GetTicket.
     */
    public void GetTicket(String verificationType, String orderId, String Code) {
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        // The same re-registration as Exchange, so the reply of whichever request ran last is
        // delivered here.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(CancelUpdataActivity.this,
                _CurrentID,
                _GetTicket,
                "https://www.shop.example/api/services/app/Exchange/GetTicketBeforeExchange" + "?VerificationType=" + verificationType + "&OrderId=" + orderId + "&Code=" + Code);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the shared key so later replies are not routed to this finished activity.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Redeems the ticket by the orderNo taken from the lookup data, with verificationType "2".
     */
    public void Exchange(String orderNo) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        // The form body carries only the orderNo from the lookup data, not the OrderId extra.
        map.put("orderNo", orderNo);
        map.put("verificationType", "2");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // Tagged _Exchange so requestSucceed handles the reply in its second branch.
        NetVolleyManager.GetInstance().postObjectmToken(CancelUpdataActivity.this,
                _CurrentID,
                _Exchange,
                "https://www.shop.example/api/services/app/Exchange/Exchange", map,
                null
        );

    }

    /**
     * Builds a focusable popup that fills the screen and fills it from mjsonObject.data with the
     * picture, activity name, ticket display name and validity range. If any field is missing, a
     * JSONException stops the filling partway, and the cancel and confirm buttons are left without
     * listeners.
     */
    private void dialog(JSONObject mjsonObject) {
        LayoutInflater flate = LayoutInflater.from(CancelUpdataActivity.this);
        RelativeLayout rl = (RelativeLayout) flate.inflate(R.layout.dialog_cancel, null);
        mPopWindow = new PopupWindow(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setContentView(rl);
        RelativeLayout rlaybg = (RelativeLayout) rl.findViewById(R.id.rlaybg);
        TextView tvtitle = (TextView) rl.findViewById(R.id.tvtitle);
        RoundedImageView icon = (RoundedImageView) rl.findViewById(R.id.icon);
        TextView tvmarketPrice = (TextView) rl.findViewById(R.id.tvmarketPrice);
        TextView tvtime = (TextView) rl.findViewById(R.id.tvtime);
        TextView tvesc = (TextView) rl.findViewById(R.id.tvesc);
        TextView tvconfirm = (TextView) rl.findViewById(R.id.tvconfirm);
        icon.setCornerRadius(10);
        icon.setBorderWidth(2f);
        icon.setBorderColor(Color.WHITE);
        // Stays null unless data.orderNo is read successfully.
        String orderNo = null;
        try {
            JSONObject data = mjsonObject.getJSONObject("data");
            orderNo = data.getString("orderNo");
            ImageLoader.getInstance().displayImage(data.getString("pictureUrl"), icon, BsApplication.options);
            tvtitle.setText(data.getString("activityName"));
            tvmarketPrice.setText(data.getString("ticketDisplayName"));
            // The begin and end values appear exactly as the server sent them, with no date
            // formatting.
            tvtime.setText("折扣卷有效日期:\n" + data.getString("beginIndate") + "至" + data.getString("endIndate"));
            // Copied to a final local so the anonymous listener can capture it.
            final String finalOrderNo = orderNo;
            tvesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            });
            tvconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the exchange request, then closes the popup; the result arrives later
                    // through requestSucceed.
                    Exchange(finalOrderNo);
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set after the try block, so tapping the background dismisses the popup even when filling
        // it failed.
        rlaybg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setContentView(rl);
        getWindow().setGravity(Gravity.CENTER);
        // ivleft only supplies the window token for showing the popup; Gravity.CENTER with 0,0
        // offsets centres it.
        mPopWindow.showAtLocation(ivleft,
                Gravity.CENTER, 0, 0);
    }

    @Override
    public void requestSucceed(String requestID, Object requestTag, JSONObject response) {
        mWaitDialog.closeDialog();
        Log.e("_GetTicket", response.toString());
        if (requestID.equals(_CurrentID) && requestTag.equals(_GetTicket)) {
            try {
                String success = response.getString("success");
                String error = response.getString("error");
                // For example, {"success":true,"error":null,"result":{"code":-1,"message":...}}
                // shows the message, while any other code passes result on to dialog().
                if (success.equals("true") && error.equals("null")) {
                    JSONObject result = response.getJSONObject("result");
                    int code = result.getInt("code");
                    if (code == -1) {
                        String message = result.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog(result);
                    }
                } else {
                    // If error is JSON null while success is not "true", getJSONObject throws, and
                    // only the stack trace is printed.
                    JSONObject jsonObject = response.getJSONObject("error");
                    String details = jsonObject.getString("details");
                    Toast.makeText(this, details, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // A separate if rather than an else; the two tags differ, so at most one branch runs.
        if (requestID.equals(_CurrentID) && requestTag.equals(_Exchange)) {
            try {
                Log.e("_Exchange", response.toString());
                String success = response.getString("success");
                String error = response.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject result = response.getJSONObject("result");
                    int code = result.getInt("code");
                    if (code == -1) {
                        String message = result.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "核销成功", Toast.LENGTH_LONG).show();
                        // Covers a popup that is still showing, since the confirm tap has normally
                        // dismissed it already.
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                    }
                } else {
                    JSONObject jsonObject = response.getJSONObject("error");
                    String details = jsonObject.getString("details");
                    Toast.makeText(this, details, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Required by INetVolleyNotify; header-and-string replies get no handling here.
     */
    @Override
    public void requestSucceed(String requestID, Object requestTag, HashMap responseHeaders, String response) {

    }

    @Override
    public void requestSucceed(String requestID, Object requestTag, JSONArray response) {

    }

    @Override
    public void requestFailure(String requestID, Object requestTag, String response) {
        mWaitDialog.closeDialog();
        Log.e("_Getsms", response);
        try {
            // Shows error.message from a JSON body; for any other body, only the stack trace is
            // printed.
            JSONObject jsonObject = new JSONObject(response);
            JSONObject error = jsonObject.getJSONObject("error");
            String message = error.getString("message");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
