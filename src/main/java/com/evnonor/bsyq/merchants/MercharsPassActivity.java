/*
 * Changes the merchant password using an SMS code. "Get code" sends a code request for the stored
 * accountNumber and starts a 60-second countdown that keeps the button disabled. "Confirm" checks
 * the code is present and the password is 6–16 characters, disables itself and sends an update
 * request. Both requests register under the same tag _CurrentID and are told apart in
 * requestSucceed by the flags _SMS and _ChangPass. When result.code is 0, the stored session is
 * partly cleared, the home receiver is notified and the screen closes.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Intent;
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

import com.evnonor.bsyq.BsApplication;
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

public class MercharsPassActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify{
    private ImageView ivleft,ivvisible;
    private TextView tvget, tvconfirm;
    private EditText edverify,edpass;
    /**
     * Created once in init and restarted for every code request. onDestroy cancels it so ticks
     * stop touching views after the activity is gone.
     */
    private TimeCount timeco;
    private DialogUtils mWaitDialog;
    /**
     * _SMS and _ChangPass are flags identifying the two request kinds. _CurrentID is the listener
     * tag both of them share.
     */
    private String _SMS= UUID.randomUUID().toString();
    private String _CurrentID = UUID.randomUUID().toString();
    private String _ChangPass= UUID.randomUUID().toString();
    private SharedPreferences share;
    private String phone,userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mercharspass);
        init();
    }
    private void init(){
        AppManager.getAppManager().addActivity(this);
        mWaitDialog=new DialogUtils(this);
        // Closed right after creation so the wait dialog starts hidden until a request calls Show.
        mWaitDialog.closeDialog();
        // 60000 ms total with 1000 ms ticks. onTick divides by 1000 using integer division, so
        // 59999 ms left shows "59秒".
        timeco = new TimeCount(60000, 1000);
        ivleft=findViewById(R.id.ivleft);
        edverify=findViewById(R.id.edverify);
        tvget=findViewById(R.id.tvget);
        edpass=findViewById(R.id.edpass);
        ivvisible=findViewById(R.id.ivvisible);
        tvconfirm=findViewById(R.id.tvconfirm);
        ivleft.setOnClickListener(this);
        tvget.setOnClickListener(this);
        ivvisible.setOnClickListener(this);
        tvconfirm.setOnClickListener(this);

        share = getSharedPreferences("User", MODE_PRIVATE);
        userId = share.getString("merchantsuserId", "");
        // Used both as the SMS target and as userName in the update. A missing value is sent as
        // "".
        phone = share.getString("accountNumber","");
    }

    @Override
    protected void onDestroy(){
        // Cancelled before super.onDestroy so no pending tick runs against a destroyed screen.
        timeco.cancel();
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
    /**
     * 验证码
     * @param userName
     */
    private void GetSms(String userName) {
        mWaitDialog.Show();
        Map<String, String> parameters = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        parameters.put("phone", userName);
        parameters.put("vcodeUseType", "11");
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _SMS, "https://www.shop.example/api/services/app/Member/SendVcode", parameters);
    }
    /**
     * 修改密码
     */
    private void ChangPass(){
        mWaitDialog.Show();
        Map<String, String> parameters = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        parameters.put("userName", phone);
        parameters.put("userType", "2");
        parameters.put("newPassword", edpass.getText().toString());
        parameters.put("vcode", edverify.getText().toString());
        NetVolleyManager.GetInstance().PutObjectmToken(this, _CurrentID, _ChangPass, "https://www.shop.example/api/services/app/Member/UpdatePassword", parameters);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvget:
                // The countdown starts whether or not the request succeeds, and onTick keeps the
                // button unclickable until onFinish.
                GetSms(phone);
                timeco.start();
                break;
            case R.id.ivvisible:

                //切换密码明文/密文显示
                if (isible == false) {
                    isible = true;
                    edpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示
                    edpass.setSelection(edpass.getText().toString().length()); //把光标设置到当尾
                    //显示的图片
                    ivvisible.setImageResource(R.mipmap.open);

                } else {
                    isible = false;
                    edpass.setTransformationMethod(PasswordTransformationMethod.getInstance());//不显示
                    edpass.setSelection(edpass.getText().toString().length()); //把光标设置到当尾
                    //隐藏的图片
                    ivvisible.setImageResource(R.mipmap.closed);
                }
                break;
            case R.id.tvconfirm:
                // Checks run in order: an empty code is rejected first. Then, for example, a
                // 5-character password fails the lower bound, 17 characters fails the upper bound,
                // and 6 to 16 passes. Only length is checked, not content.
                if (edverify.getText().toString().length() == 0) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (edpass.getText().toString().length() < 6) {
                    Toast.makeText(this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
                } else if (edpass.getText().toString().length() > 16) {
                    Toast.makeText(this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Blocks a second submission until a reply arrives. It is re-enabled in the
                    // _ChangPass branch and in requestFailure.
                    tvconfirm.setClickable(false);
                    ChangPass();
                }

                break;
        }
    }
    boolean isible = false;
    @Override
    public void requestSucceed(String tag, Object flag, JSONObject json) {
        // The wait dialog closes on every successful response, whichever request it answers.
        mWaitDialog.closeDialog();
        Log.e("_Getsms", json.toString());
        if (tag.equals(_CurrentID)) {
            if (flag.equals(_SMS)) {
                try {
                    // A JSON null for "error" reads back as the string "null", so success requires
                    // success == "true" and no error object. A missing key throws and is only
                    // printed.
                    String success = json.getString("success");
                    String error = json.getString("error");
                    if (success.equals("true") && error.equals("null")) {
                        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, json.getJSONObject("result").getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // A separate check on the same tag. Because the flags differ, at most one of the two
        // blocks acts on a given response.
        if (tag.equals(_CurrentID)) {
            if (flag.equals(_ChangPass)) {
                try {
                    tvconfirm.setClickable(true);
                    String success = json.getString("success");
                    String error = json.getString("error");
                    if (success.equals("true") && error.equals("null")) {
                        JSONObject jsonObject = json.getJSONObject("result");
                        // Within a successful envelope, result.code 0 means the password changed.
                        // Any other code shows result.message and leaves the user logged in.
                        if (jsonObject.getInt("code") == 0) {
                            Toast.makeText(this, "修改成功,为了你的用户体验，请重新登陆", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = share.edit();
                            // Only the end time and user id are blanked, plus the in-memory token.
                            // Other merchant keys stay, but the user must log in again.
                            editor.putString("merchantsendtime", "");
                            editor.putString("merchantsuserId", "");
                            editor.commit();
                            BsApplication.merchantstoken="";
                            Intent intent2 = new Intent();
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.setAction("HomeReceiver");
                            // Same "HomeReceiver" broadcast with "tpye" = 0 that the settings
                            // screen sends when switching user.
                            intent2.putExtra("tpye", 0);
                            sendBroadcast(intent2);
                            finish();
                        } else {
                            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, json.getJSONObject("result").getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void requestSucceed(String tag, Object flag, JSONArray json) {

    }

    @Override
    public void requestSucceed(String tag, Object flag, HashMap headers, String body) {

    }

    @Override
    public void requestFailure(String tag, Object flag, String body) {
        mWaitDialog.closeDialog();
        // A failure of either request re-enables confirm. The SMS countdown keeps running
        // regardless.
        tvconfirm.setClickable(true);
        Log.e("_Getsms", body);
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject jsonObject1 = jsonObject.getJSONObject("error");
            Toast.makeText(this, jsonObject1.getString("message") + "", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inner, not static, so the timer can reach tvget directly.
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
            // For example, 45300 ms left shows "45秒". The button is disabled again on every tick.
            tvget.setText(millisUntilFinished / 1000 + "秒");
            tvget.setClickable(false);
        }
    }
}
