/*
 * Second registration step: the user enters an SMS verification code and a password for a phone
 * number passed in the launching Intent. The screen then registers the account and, for one
 * registration type, offers to bind WeChat and then registers the device for JPush. Every request
 * goes through NetVolleyManager under the one key _CurrentID and carries a per-request UUID tag,
 * so all replies come back to requestSucceed or requestFailure and are routed by that tag. Each
 * step is started from the previous reply, and userId set by the registration reply is what the
 * later WeChat bind sends.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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

import cn.jpush.android.api.JPushInterface;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterNextActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify {
    /**
     * Each tag is a fresh random UUID per activity instance, so a matching tag marks a reply to a
     * request made by this screen; _BindWeixin, _Register, _RegisterUserToPush and _SMS name the
     * request kind, while _CurrentID is the single listener key shared by all four.
     */
    private String _BindWeixin = UUID.randomUUID().toString();//微信绑定
    private String _Register = UUID.randomUUID().toString();
    private String _CurrentID = UUID.randomUUID().toString();
    private String _RegisterUserToPush = UUID.randomUUID().toString();
    private String phone;
    /**
     * Read from the launching Intent in init; the value "0" selects the aborigine registration
     * endpoint and vcodeUseType 2, and any other value selects the normal path.
     */
    private String Type;
    private ImageView ivleft;
    private TextView tvget, tvconfirm;
    private EditText edverify, edpass;
    private ImageView ivvisible;
    private DialogUtils mWaitDialog;
    /**
     * True while the password is shown as plain text; flipped on each ivvisible click.
     */
    boolean isible = false;
    private TimeCount timeco;
    private SharedPreferences share;//用户信息存储
    /**
     * Starts empty, is set from the registration reply's data field, and is later replaced by the
     * bind reply's userId; BindWeixin sends whatever it holds at that moment.
     */
    private String userId = "";
    private RegisterNextWeixin receiver;
    private String _SMS = UUID.randomUUID().toString();//获取验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_registernext);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The wait dialog is created and closed at once, so nothing shows until a request calls
        // Show.
        mWaitDialog = new DialogUtils(this);// 网络请求的等待框对象
        mWaitDialog.closeDialog();
        // Sixty seconds in one-second steps, which drives the countdown label on tvget after an
        // SMS request.
        timeco = new TimeCount(60000, 1000);
        //设置为当前所操作的Activity
        AppManager.getAppManager().addActivity(RegisterNextActivity.this);
        share = getSharedPreferences("User", Activity.MODE_PRIVATE);
        phone = getIntent().getStringExtra("phone");
        Type = getIntent().getStringExtra("Type");
        edverify = (EditText) findViewById(R.id.edverify);
        tvget = (TextView) findViewById(R.id.tvget);
        edpass = (EditText) findViewById(R.id.edpass);
        ivvisible = (ImageView) findViewById(R.id.ivvisible);
        tvconfirm = (TextView) findViewById(R.id.tvconfirm);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);
        tvget.setOnClickListener(this);
        ivvisible.setOnClickListener(this);
        tvconfirm.setOnClickListener(this);
        //启动广播
        receiver = new RegisterNextWeixin();
        //处理绑定微信回调
        IntentFilter filter = new IntentFilter();
        filter.addAction("RegisterNext");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so only broadcasts from
            // inside the app with the action "RegisterNext" reach it; older releases use the
            // two-argument form.
            RegisterNextActivity.this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            RegisterNextActivity.this.registerReceiver(receiver, filter);
        }
    }

    //用户注册
    private void Registered() {
        mWaitDialog.Show();
        Map<String, String> maps = new HashMap<String, String>();
        // The listener for _CurrentID is removed and then set again before each request, so this
        // activity is the one registered for the shared key when the reply arrives.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        maps.put("userName", phone);
        maps.put("password", edpass.getText().toString());
        maps.put("vcode", edverify.getText().toString());
        // Uses the same _Register tag as RegisterAborigineUser, so the reply handler treats both
        // alike and only Type decides what happens after success.
        NetVolleyManager.GetInstance().postObject(RegisterNextActivity.this, _CurrentID, _Register, "https://www.shop.example/api/services/app/NormalUserMember/RegisterNormalUser", maps);
    }

    //注册指定用户(原住民)
    private void RegisterAborigineUser() {
        mWaitDialog.Show();
        Map<String, String> maps = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        maps.put("userName", phone);
        maps.put("password", edpass.getText().toString());
        maps.put("vcode", edverify.getText().toString());
        // Same body as Registered; only the endpoint differs.
        NetVolleyManager.GetInstance().postObject(RegisterNextActivity.this, _CurrentID, _Register, "https://www.shop.example/api/services/app/ShopManagerMember/RegisterAborigineUser", maps);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvget:
                GetSms(phone);
                // The countdown starts together with the request, independent of whether the SMS
                // reply succeeds.
                timeco.start();
                break;
            case R.id.ivvisible:
                if (!isible) {
                    isible = true;
                    edpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moving the selection to the text length keeps the cursor after the last
                    // character once the transformation has changed.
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
                // Checks run in order: an empty code, then a password under 6 characters, then one
                // over 16; only a password of 6 to 16 characters with a code present is sent.
                if (edverify.getText().toString().length() == 0) {
                    Toast.makeText(RegisterNextActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                } else if (edpass.getText().toString().length() < 6) {
                    //判断密码长度是否为6-16位
                    Toast.makeText(RegisterNextActivity.this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
                } else if (edpass.getText().toString().length() > 16) {
                    Toast.makeText(RegisterNextActivity.this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
                } else if (Type.equals("0")) {
                    // Confirm is disabled so repeated taps cannot send duplicate registrations;
                    // requestFailure and the _Register reply enable it again.
                    tvconfirm.setClickable(false);
                    RegisterAborigineUser();
                } else {
                    tvconfirm.setClickable(false);
                    Registered();
                }
                break;
        }
    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    private void GetSms(String phone) {
        mWaitDialog.Show();
        Map<String, String> maps = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        maps.put("phone", phone);
        // Type "0" requests code use type 2 and every other Type requests 1, matching the endpoint
        // choice in onClick.
        if (Type.equals("0")) {
            maps.put("vcodeUseType", "2");
        } else {
            maps.put("vcodeUseType", "1");
        }
        NetVolleyManager.GetInstance().postObject(RegisterNextActivity.this, _CurrentID, _SMS, "https://www.shop.example/api/services/app/Member/SendVcode", maps);
    }

    @Override
    public void requestSucceed(String b, Object tag, HashMap result, String entity) {

        // The HashMap and JSONArray reply forms are only logged; all routing happens in the
        // JSONObject overload.
        Log.e("_Register", entity);
    }

    @Override
    public void requestSucceed(String b, Object tag, JSONArray entity) {

        Log.e("_Register", entity.toString());
    }

    @Override
    public void requestFailure(String b, Object tag, String error) {
        // Any failure closes the wait dialog and re-enables confirm; the toast needs a JSON body
        // with error.message, otherwise the parse exception is only printed and no message
        // appears.
        mWaitDialog.closeDialog();
        tvconfirm.setClickable(true);
        Log.e("_Getsms", error);
        try {
            JSONObject obj = new JSONObject(error);
            Toast.makeText(RegisterNextActivity.this, obj.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void requestSucceed(String b, Object tag, JSONObject result) {
        // The wait dialog closes for every JSON reply, before the tag decides which branch runs.
        mWaitDialog.closeDialog();
        String error = "";
        JSONObject objres = result;
        if (b.equals(_CurrentID) && tag.equals(_Register)) {
            try {
                tvconfirm.setClickable(true);
                String success = result.getString("success");
                error = result.getString("error");
                // A reply counts as successful only when success reads "true" and error reads as
                // the string "null"; a missing key throws JSONException, which is printed and
                // nothing else happens.
                if (success.equals("true") && error.equals("null")) {
                    objres = result.getJSONObject("result");
                    if (objres.getInt("code") == 0) {
                        if (Type.equals("0")) {
                            Toast.makeText(RegisterNextActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                            // For Type "0" registration ends here with a toast and TopPop(2); no
                            // WeChat binding is offered.
                            AppManager.getAppManager().TopPop(2);
                        } else {
                            // The new user's id is kept in userId because the WeChat bind request
                            // sent from the broadcast callback needs it.
                            userId = objres.getString("data");
                            Toast.makeText(RegisterNextActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                            new AlertDialog(RegisterNextActivity.this).builder()
                                    .setTitle("提示")
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            AppManager.getAppManager().TopPop(2);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setMsg("绑定微信更方便")
                                    .setPositiveButton("确认绑定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // BsApplication.tag is set to 4 before the WeChat auth
                                            // request, and the broadcast receiver sets it back to
                                            // -1 when the code arrives.
                                            BsApplication.tag = 4;
                                            SendAuth.Req req = new SendAuth.Req();
                                            req.scope = "snsapi_userinfo";
                                            req.state = "wechat_sdk_demo_test";
                                            BsApplication.wx_api.sendReq(req);
                                        }
                                    })
                                    .show();
                        }

                    } else {
                        Toast.makeText(RegisterNextActivity.this, objres.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterNextActivity.this, result.getString("error"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 绑定微信的返回含有访问令牌，不写入日志
        if (!tag.equals(_BindWeixin)) {
            // objres is the reply itself, or its inner result object when a successful
            // registration reply reassigned it.
            Log.e("_Getsms", objres.toString());
        }
        if (b.equals(_CurrentID) && tag.equals(_SMS)) {
            try {
                String success = result.getString("success");
                error = result.getString("error");
                // An SMS failure shows error.details; a successful send shows nothing, since the
                // countdown already runs.
                if (!success.equals("true") || !error.equals("null")) {
                    JSONObject obj = result.getJSONObject("error");
                    Toast.makeText(RegisterNextActivity.this, obj.getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // The bind result code splits three ways: 0 stores tokens and continues to push
        // registration, 1 shows the server message with a login button, any other code shows the
        // message as a toast.
        if (b.equals(_CurrentID) && tag.equals(_BindWeixin)) {
            try {
                String success = result.getString("success");
                error = result.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    objres = result.getJSONObject("result");
                    int code = objres.getInt("code");
                    if (code == 0) {
                        Toast.makeText(RegisterNextActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                        objres = objres.getJSONObject("data");
                        SharedPreferences.Editor edit1 = share.edit();
                        edit1.putString("accessToken", objres.getString("accessToken"));
                        userId = objres.getString("userId");
                        edit1.putString("encryptedAccessToken", objres.getString("encryptedAccessToken"));
                        edit1.putString("userId", objres.getString("userId"));
                        // endtime is now plus expireInSeconds at minute precision; for example
                        // 7200 seconds at 10:15 gives a time of 12:15 on the same pattern.
                        edit1.putString("endtime", addDateMinut(objres.getInt("expireInSeconds")));
                        // The tokens are kept both in the "User" preferences and in
                        // BsApplication's static fields.
                        BsApplication.token = objres.getString("accessToken");
                        BsApplication.AccessToken = objres.getString("encryptedAccessToken");
                        edit1.commit();
                        // Push registration starts only after the preferences are committed, using
                        // the userId from the bind reply.
                        RegisterUserToPush(objres.getString("userId"));
                    } else if (code == 1) {
                        new AlertDialog(RegisterNextActivity.this).builder()
                                .setTitle("温馨提示")
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        AppManager.getAppManager().TopPop(2);
                                        dialog.dismiss();
                                    }
                                })
                                .setMsg(objres.getString("message"))
                                .setPositiveButton("马上去登录", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppManager.getAppManager().TopPop(2);
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(RegisterNextActivity.this, objres.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterNextActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(RegisterNextActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
            }
        }

        // A successful push registration finishes the flow with TopPop(3); a failed one leaves the
        // screen open with no message.
        if (b.equals(_CurrentID) && tag.equals(_RegisterUserToPush)) {
            try {
                String success = result.getString("success");
                error = result.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    AppManager.getAppManager().TopPop(3);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * 获取versionCode
     */
    public String getVersionCode(Context context) {
        // Returns the package versionCode as text, for example 12 becomes "12", or an empty string
        // if the package lookup throws.
        String versionCode = "";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 注册推送，修正信息
     *
     * @param userId
     */
    private void RegisterUserToPush(String userId) {
        mWaitDialog.Show();
        // The JPush registration id is sent with alias set to the user id and tag set to the app
        // version code.
        String uuid = JPushInterface.getRegistrationID(getApplication());
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("registrationId", uuid);
        maps.put("tag", getVersionCode(RegisterNextActivity.this));
        maps.put("alias", userId);
        maps.put("mobile", "Android");
        Log.e("maps", maps.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(RegisterNextActivity.this, _CurrentID, _RegisterUserToPush, "https://www.shop.example/api/services/app/SMSLog/RegisterUserToPush", maps, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from touching tvget after the activity is
        // gone.
        timeco.cancel();
        AppManager.getAppManager().finishActivity(this);
        try {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // caught and ignored.
            RegisterNextActivity.this.unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    /**
     * 绑定微信
     *
     * @param obj
     */
    private void BindWeixin(String obj) {
        // Sends the WeChat authorization code with the current userId; the reply is handled in the
        // _BindWeixin branch of requestSucceed.
        mWaitDialog.Show();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("userId", userId);
        maps.put("code", obj);
        BsApplication.writeTxtToFile("RegisterNextWeixin userId=" + userId);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(RegisterNextActivity.this, _CurrentID, _BindWeixin, "https://www.shop.example/api/TokenAuth/BindWexin", maps);
    }

    /**
     * 获取验证码倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, tvget becomes clickable again and shows its original
            // prompt.
            tvget.setClickable(true);
            tvget.setText("点击获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, so 59400 ms displays "59秒", and keeps tvget unclickable
            // while counting.
            tvget.setText(millisUntilFinished / 1000 + "秒");
            tvget.setClickable(false);
        }

    }

    /**
     * Adds sec seconds to the current time with Calendar, so the day rolls over when needed, and
     * formats the result down to minutes, dropping seconds.
     */
    public String addDateMinut(int sec) {//返回当前时间往后推sec秒后的字符串
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat formatto = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, sec);// 把日期往后增加sec秒
        date = calendar.getTime();   // 这个时间就是往后推sec秒的结果
        System.out.println("after:" + format.format(date));
        return formatto.format(date);
    }

    /**
     * 绑定微信回调
     */
    class RegisterNextWeixin extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The authorization code arrives in the "code" extra; only a fixed text is logged,
            // then the code goes straight into BindWeixin.
            String extra = intent.getStringExtra("code");
            Log.e("RegisterNextcode", "code received");
            BsApplication.tag = -1;
            BindWeixin(extra);
        }

    }
}
