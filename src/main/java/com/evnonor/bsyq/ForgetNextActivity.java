/*
 * Resets a password with an SMS code for the phone number in the launching Intent, as a merchant
 * account when the Type extra is "0" and as a regular user otherwise. The get-code button posts to
 * SendVcode and starts a 60-second TimeCount that keeps the button disabled until it ends. The
 * confirm button checks the code and a 6 to 16 character password, then sends a PUT to
 * UpdatePassword. Both requests share one listener id and are told apart by action tags in
 * requestSucceed. On success the stored login keys for that account type are cleared before
 * AppManager.TopPop(2) runs.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetNextActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify {

    private EditText edpass;
    private EditText edverify;
    private TextView tvget;
    private ImageView ivvisible;
    private TextView tvconfirm;
    private ImageView ivleft;
    private DialogUtils mWaitDialog;
    /**
     * Action tag that marks the password-change response in requestSucceed.
     */
    private String _ChangPass = UUID.randomUUID().toString();
    private String phone;
    private SharedPreferences share;
    private String userId;
    /**
     * Listener key shared by the SMS and password requests, and checked on every response.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Action tag that marks the SMS response.
     */
    private String _SMS = UUID.randomUUID().toString();
    private TimeCount timeco;
    /**
     * init overwrites this from the Intent, so the Intent must carry Type: a missing extra leaves
     * null, and every Type.equals call would throw.
     */
    private String Type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetnext);
        init();
    }

    private void ChangPass() {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        map.put("userName", phone);
        map.put("newPassword", edpass.getText().toString());
        map.put("vcode", edverify.getText().toString());
        // Type "0" sends userType 2 and anything else sends userType 1; GetSms maps the same
        // choice to vcodeUseType 11 or 10.
        if (Type.equals("0")) {
            map.put("userType", "2");
        } else {
            map.put("userType", "1");
        }
        NetVolleyManager.GetInstance().PutObject(this, _CurrentID, _ChangPass,
                "https://www.service.example/" + "api/services/app/Member/UpdatePassword", map);
    }

    private void init() {
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        AppManager.getAppManager().addActivity(this);
        // The phone number is used both as the SMS target and as the userName of the reset.
        phone = getIntent().getStringExtra("phone");
        Type = getIntent().getStringExtra("Type");
        edverify = (EditText) findViewById(R.id.edverify);
        tvget = (TextView) findViewById(R.id.tvget);
        edpass = (EditText) findViewById(R.id.edpass);
        ivvisible = (ImageView) findViewById(R.id.ivvisible);
        tvconfirm = (TextView) findViewById(R.id.tvconfirm);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        // 60 000 ms in 1 000 ms steps, so onTick runs about once a second.
        timeco = new TimeCount(60000, 1000);
        ivleft.setOnClickListener(this);
        tvget.setOnClickListener(this);
        ivvisible.setOnClickListener(this);
        tvconfirm.setOnClickListener(this);
        share = getSharedPreferences("User", MODE_PRIVATE);
        userId = share.getString("userId", "");
    }

    private void GetSms(String phone) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        map.put("phone", phone);
        if (Type.equals("0")) {
            map.put("vcodeUseType", "11");
        } else {
            map.put("vcodeUseType", "10");
        }
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _SMS, "https://www.service.example/" +
                "api/services/app/Member/SendVcode", map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvget:
                GetSms(phone);
                // The countdown starts right after the send, whatever the SMS result, so a new
                // code can't be requested for 60 seconds.
                timeco.start();
                break;
            case R.id.ivvisible:
                if (!isible) {
                    isible = true;
                    // Switching the transformation moves the cursor, so setSelection puts it back
                    // at the end of the text.
                    edpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edpass.setSelection(edpass.getText().toString().length());
                    ivvisible.setImageResource(R.mipmap.open);
                } else {
                    isible = false;
                    edpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edpass.setSelection(edpass.getText().toString().length());
                    ivvisible.setImageResource(R.mipmap.closed);
                }
                break;
            case R.id.tvconfirm:
                // Checks run in order: empty code, then a password shorter than 6, then longer
                // than 16. A 16-character password passes and a 17-character one fails.
                if (edverify.getText().toString().length() == 0) {
                    Toast.makeText(ForgetNextActivity.this, "请输出正确的验证码", Toast.LENGTH_SHORT).show();
                } else if (edpass.getText().toString().length() < 6) {
                    Toast.makeText(ForgetNextActivity.this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
                } else if (edpass.getText().toString().length() > 16) {
                    Toast.makeText(ForgetNextActivity.this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Confirm stays disabled until a response or failure enables it again, which
                    // blocks duplicate submits.
                    tvconfirm.setClickable(false);
                    ChangPass();
                }
                break;
        }
    }
    /**
     * True while the password is shown as plain text; it starts hidden.
     */
    boolean isible = false;

    @Override
    public void requestSucceed(String requestId, Object action, HashMap headers, String json) {

    }

    @Override
    public void requestSucceed(String requestId, Object action, JSONArray json) {

    }

    @Override
    public void requestSucceed(String requestId, Object action, JSONObject json) {
        // Closes the dialog for either response.
        mWaitDialog.closeDialog();
        Log.e("_Getsms", json.toString());
        if (requestId.equals(_CurrentID) && action.equals(_ChangPass)) {
            try {
                tvconfirm.setClickable(true);
                String success = json.getString("success");
                String error = json.getString("error");
                // getString turns a JSON null error into "null", so only success true with a null
                // error counts as a reset.
                if (success.equals("true") && error.equals("null")) {
                    Toast.makeText(ForgetNextActivity.this, "修改成功,为了你的用户体验 请重新登录", Toast.LENGTH_LONG).show();
                    if (Type.equals("0")) {
                        // A merchant reset clears the merchant login flag, the stored merchant end
                        // time and id in the User preferences, and the merchant token.
                        BsApplication.isloginmerchants = false;
                        SharedPreferences.Editor nn = share.edit();
                        nn.putString("merchantsendtime", "");
                        nn.putString("merchantsuserId", "");
                        nn.commit();
                        BsApplication.merchantstoken="";
                    } else {
                        // A user reset clears the stored end time and userId in the User
                        // preferences.
                        SharedPreferences.Editor nn = share.edit();
                        nn.putString("endtime", "");
                        nn.putString("userId", "");
                        nn.commit();
                    }
                    AppManager.getAppManager().TopPop(2);
                } else {
                    // The failure text comes from result.message; if that is missing, the
                    // JSONException is only printed.
                    Toast.makeText(ForgetNextActivity.this, json.getJSONObject("result").getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("_Getsms", json.toString());
        if (requestId.equals(_CurrentID) && action.equals(_SMS)) {
            try {
                String success = json.getString("success");
                String error = json.getString("error");
                // Only success is reported; any other SMS response shows nothing.
                if (success.equals("true") && error.equals("null")) {
                    Toast.makeText(ForgetNextActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void requestFailure(String requestId, Object action, String json) {
        mWaitDialog.closeDialog();
        // A failure of either request enables confirm again, even when the failed request was the
        // SMS send.
        tvconfirm.setClickable(true);
        Log.e("_Getsms", json);
        try {
            Toast.makeText(ForgetNextActivity.this, new JSONObject(json).getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the get-code button: each tick disables it and shows the seconds left, and the end
     * restores the label and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tvget.setClickable(true);
            tvget.setText("点击获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Seconds are truncated, so 59 999 ms shows 59.
            tvget.setText(millisUntilFinished / 1000 + "秒");
            tvget.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views after the screen is gone.
        timeco.cancel();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        AppManager.getAppManager().finishActivity(this);
    }
}
