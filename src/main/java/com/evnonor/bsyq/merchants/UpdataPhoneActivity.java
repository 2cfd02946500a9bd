/*
 * Lets a merchant user change the bound phone number by requesting an SMS code for the typed
 * number, then submitting the number, the code and a new password. Both requests go through
 * NetVolleyManager with this activity registered as listener under _CurrentID. A per-request key
 * (_SMS or _UpdatePhone) comes back as the url argument of the callbacks and picks which response
 * branch runs. A TimeCount countdown locks the code button for sixty seconds after each tap, and
 * the confirm button stays disabled from submission until a success or failure callback arrives.
 * The user id comes from the "User" preferences read in init.
 */
package com.evnonor.bsyq.merchants;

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

/**
 * 修改手机号
 */

public class UpdataPhoneActivity extends Activity implements NetVolleyManager.INetVolleyNotify, View.OnClickListener {
    /**
     * Random per-instance keys: _CurrentID is the listener tag shared by both requests, while _SMS
     * and _UpdatePhone tell the two responses apart in requestSucceed.
     */
    private String _SMS = UUID.randomUUID().toString();        //获取验证码
    private String _CurrentID = UUID.randomUUID().toString();
    private String _UpdatePhone = UUID.randomUUID().toString();//修改手机号

    private EditText edphone;
    private EditText edverify;
    private EditText edpass;
    private TextView tvget;
    private ImageView ivleft;
    private ImageView ivvisible;
    private TextView tvconfirm;
    private TimeCount timeco;
    private SharedPreferences share;
    private String userId;
    private DialogUtils mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updataphone);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update tvget after the screen is gone;
        // timeco is created in init, so this depends on onCreate having run init.
        timeco.cancel();
        AppManager.getAppManager().finishActivity(this);
    }

    private void init() {
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        AppManager.getAppManager().addActivity(this);
        edphone = (EditText) findViewById(R.id.edphone);
        edverify = (EditText) findViewById(R.id.edverify);
        tvget = (TextView) findViewById(R.id.tvget);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        edpass = (EditText) findViewById(R.id.edpass);
        ivvisible = (ImageView) findViewById(R.id.ivvisible);
        tvconfirm = (TextView) findViewById(R.id.tvconfirm);
        // Sixty seconds in total, ticking once per second.
        timeco = new TimeCount(60000, 1000);
        tvget.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        ivvisible.setOnClickListener(this);
        tvconfirm.setOnClickListener(this);
        share = getSharedPreferences("User", MODE_PRIVATE);
        // Read once here, so a user id saved after this screen opens is not picked up.
        userId = share.getString("merchantsuserId", "");

    }

    /**
     * 获取验证码接口
     */
    private void GetSms(String sms) {
        mWaitDialog.Show();
        Map<String, String> params = new HashMap<String, String>();
        // Clears any earlier registration under this tag before registering this activity again.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String url = "https://shop.example/api/services/app/Member/SendVcode";
        params.put("phone", sms);
        params.put("vcodeUseType", "21");//(21-修改平台会员绑定的手机号；)
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _SMS, url, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvget:
                GetSms(edphone.getText().toString());
                // The countdown starts as soon as the request is sent, whatever the reply, and
                // also when the phone field is empty.
                timeco.start();
                break;
            case R.id.ivvisible:
                if (isible == false) {
                    isible = true;
                    // isible tracks the current mode; each tap flips it and swaps between plain
                    // and masked text.
                    edpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor back at the end of the text after the transformation change.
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
                // Checks run in this order and stop at the first failure: phone not empty, code
                // not empty, then password length 6 to 16 inclusive, so 5 characters is rejected
                // and 16 accepted.
                if (edphone.getText().toString().length() == 0) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (edverify.getText().toString().length() == 0) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (edpass.getText().toString().length() < 6) {
                    Toast.makeText(this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
                } else if (edpass.getText().toString().length() > 16) {
                    Toast.makeText(this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Blocks repeat submissions; the UpdatePhone success branch and requestFailure
                    // make the button clickable again.
                    tvconfirm.setClickable(false);
                    UpdatePhone();
                }
                break;

            default:
                break;
        }
    }

    /**
     * True while the password field shows plain text; it starts masked.
     */
    boolean isible = false;

    /**
     * 修改手机号接口
     */
    private void UpdatePhone() {
        mWaitDialog.Show();
        Map<String, String> params = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String url = "https://shop.example/api/services/app/Member/UpdatePhone";
        params.put("userId", userId);
        params.put("phone", edphone.getText().toString());
        params.put("userType", "2");
        params.put("newPassword", edpass.getText().toString());
        params.put("vcode", edverify.getText().toString());
        // Sent through PutObjectmToken, while the code request uses postObject.
        NetVolleyManager.GetInstance().PutObjectmToken(this, _CurrentID, _UpdatePhone, url, params);
    }

    @Override
    public void requestSucceed(String tag, Object arg1, JSONArray array) {

    }

    @Override
    public void requestSucceed(String tag, Object arg1, HashMap arg2, String arg3) {

    }

    @Override
    public void requestSucceed(String tag, Object url, JSONObject object) {
        mWaitDialog.closeDialog();
        Log.e("_Getsms", object.toString());
        // Both requests share _CurrentID as tag, so the url key decides which branch handles the
        // reply.
        if (tag.equals(_CurrentID)) {
            if (url.equals(_SMS)) {
                try {
                    // Success means success reads as the string true and error as the string null,
                    // which is what getString yields for a JSON null; otherwise the message under
                    // result is shown. A missing key raises JSONException, which is only printed,
                    // so no toast appears.
                    String su = object.getString("success");
                    String error = object.getString("error");
                    if (su.equals("true") && error.equals("null")) {
                        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jb = object.getJSONObject("result");
                        String errstr = jb.getString("message");
                        Toast.makeText(this, errstr, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (tag.equals(_CurrentID)) {
            if (url.equals(_UpdatePhone)) {
                try {
                    // Re-enabled before parsing, so a malformed reply still leaves the button
                    // usable.
                    tvconfirm.setClickable(true);
                    String su = object.getString("success");
                    String error = object.getString("error");
                    if (su.equals("true") && error.equals("null")) {
                        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                        // Closes the screen only on a successful change; on failure the user can
                        // correct the fields and resubmit.
                        finish();
                    } else {
                        JSONObject jb = object.getJSONObject("result");
                        String errstr = jb.getString("message");
                        Toast.makeText(this, errstr, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void requestFailure(String tag, Object url, String ErrString) {
        // Runs for either request, so it also re-enables the confirm button after a failed code
        // request.
        mWaitDialog.closeDialog();
        tvconfirm.setClickable(true);
        Log.e("_Getsms", ErrString);
        try {
            // Expects a JSON body holding error.message; a non-JSON body throws JSONException and
            // no toast is shown.
            JSONObject errorjd = new JSONObject(ErrString);
            JSONObject errobject = errorjd.getJSONObject("error");
            String errstr = errobject.getString("message");
            Toast.makeText(this, errstr, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Countdown that shows the remaining seconds on tvget and keeps it unclickable until the time
     * runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the button so a new code can be requested.
            tvget.setClickable(true);
            tvget.setText("点击获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, e.g. 42,700 ms left shows 42秒.
            tvget.setText(millisUntilFinished / 1000 + "秒");
            tvget.setClickable(false);
        }
    }
}
