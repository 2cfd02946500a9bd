/*
 * Logs a user in as a member, a shop manager or a sub-account, choosing the server endpoint from
 * the "Type" extra. Once the phone field holds 11 characters, a phone check runs, and its success
 * unlocks the password field. The login button then validates the input and posts the credentials.
 * A successful login stores the tokens in the "User" preferences and in static BsApplication
 * fields, then registers the push ID with the server; that second reply ends the flow. All
 * requests share one client ID, so responses are routed by tag, and the login button stays
 * unclickable while a request is pending.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify {
    private EditText edphone, edname, edpass;
    /**
     * Client ID used for NetVolleyManager callbacks. Each request method removes and re-adds this
     * activity as the notify target under the ID just before posting.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Random tag strings, one per kind of request. requestSucceed compares the tag it receives
     * against these to tell the phone check, a login and push registration apart, because all of
     * them share _CurrentID.
     */
    private String _ManagerAborigineIsValid = UUID.randomUUID().toString();
    private String _Login = UUID.randomUUID().toString();
    private TextView edaddress, tvlogin, tvforget, tvCanot, tvWeChat,tvchild;
    private ImageView ivaddress, ivleft, ivvisible;
    private RelativeLayout rlayname;
    private SharedPreferences share;
    private DialogUtils mWaitDialog;
    private String Type = "";
    private TextView tvloginText;
    private String _RegisterUserToPush = UUID.randomUUID().toString();
    /**
     * Set to 0 by the shop-manager login, to 2 by the sub-account login and to 1 by LoginReceiver.
     * When a non-member reply is stored, only the value 2 marks the account as a sub-account.
     */
    private int tag = -1;
    private View viewname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        // The wait dialog starts closed. Each request method shows it, and every response callback
        // closes it.
        mWaitDialog.closeDialog();
        Type = getIntent().getStringExtra("Type");
        ivleft = (ImageView) findViewById(R.id.ivleft);
        tvloginText = (TextView)findViewById(R.id.tvloginText);
        tvchild=(TextView)findViewById(R.id.tvchild);
        edaddress = (TextView) findViewById(R.id.edaddress);
        ivaddress = (ImageView) findViewById(R.id.ivaddress);
        edphone = (EditText) findViewById(R.id.edphone);
        rlayname = (RelativeLayout) findViewById(R.id.rlayname);
        edname = (EditText) findViewById(R.id.edname);
        edpass = (EditText) findViewById(R.id.edpass);
        tvlogin = (TextView) findViewById(R.id.tvlogin);
        ivvisible = (ImageView) findViewById(R.id.ivvisible);
        tvforget = (TextView) findViewById(R.id.tvforget);
        tvCanot = (TextView) findViewById(R.id.tvCanot);
        tvWeChat = (TextView) findViewById(R.id.tvWeChat);
        viewname = findViewById(R.id.viewname);
        ivleft.setOnClickListener(this);
        tvchild.setOnClickListener(this);
        ivaddress.setOnClickListener(this);
        ivvisible.setOnClickListener(this);
        tvlogin.setOnClickListener(this);
        tvforget.setOnClickListener(this);
        tvCanot.setOnClickListener(this);

        edphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit that leaves exactly 11 characters runs the check, including replacing
                // one digit of a full number. The button stays locked until the reply or failure
                // callback unlocks it.
                if (editable.length() == 11) {
                    tvlogin.setClickable(false);
                    ManagerAborigineIsValid();
                }
            }
        });

        // The password field starts unfocusable. Typing into it becomes possible only after a
        // successful phone check turns focus back on.
        edpass.setCursorVisible(false);
        edpass.setFocusable(false);
        edpass.setFocusableInTouchMode(false);
        // One preferences file holds both the member keys and the merchant keys, so a member
        // session and a merchant session can be stored side by side.
        share = getSharedPreferences("User", MODE_PRIVATE);
        // Only Type "2" shows the nickname row and replaces the forgot-password link with a
        // note to contact the shop. Every other value hides it.
        if (!Type.equals("2")) {
            rlayname.setVisibility(View.GONE);
            tvchild.setVisibility(View.VISIBLE);
            tvWeChat.setVisibility(View.GONE);
            viewname.setVisibility(View.GONE);
        } else {
            rlayname.setVisibility(View.VISIBLE);
            tvchild.setVisibility(View.GONE);
            tvWeChat.setVisibility(View.GONE);
            tvloginText.setText("子账号登录");
            viewname.setVisibility(View.VISIBLE);
            tvforget.setVisibility(View.GONE);
            tvCanot.setText("忘记密码请联系店家");
            tvCanot.setOnClickListener(null);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Unlocks the login button whenever the activity returns to the front, so a button locked
        // by an unanswered request becomes usable again.
        tvlogin.setClickable(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        // unregisterReceiver throws when the receiver is not registered. The empty catch lets
        // destruction finish anyway.
        try {
            unregisterReceiver(loginReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Member login for Type "1". It is the only login that strips spaces from the phone and
     * password before posting them.
     */
    private void Login() {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        map.put("userNameOrEmailAddress", edphone.getText().toString().replace(" ", ""));
        map.put("password", edpass.getText().toString().replace(" ", ""));
        map.put("rememberClient", "true");
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _Login, "https://www.shopapp.example/api/TokenAuth/Authenticate", map);
    }

    /**
     * Used for every Type other than "1" and "2", including null-free values such as "0". Setting
     * tag to 0 makes the stored reply record childaccount "false".
     */
    private void LoginShopManager() {
        mWaitDialog.Show();
        tag = 0;
        Map<String, String> map = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        map.put("userNameOrEmailAddress", edphone.getText().toString());
        map.put("password", edpass.getText().toString());
        map.put("rememberClient", "true");
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _Login, "https://www.shopapp.example/api/TokenAuth/ShopManagerUserAuthenticate", map);
    }

    /**
     * Sub-account login: sends the phone as userName along with the nickname field and the
     * password. Setting tag to 2 makes the stored reply record childaccount "true" and the
     * nickname.
     */
    private void ChildLogin(){
        mWaitDialog.Show();
        tag=2;
        Map<String, String> map = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        map.put("userName", edphone.getText().toString());
        map.put("nickname", edname.getText().toString());
        map.put("password", edpass.getText().toString());
        map.put("rememberClient", "true");
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _Login, "https://www.shopapp.example/api/TokenAuth/SubUserAuthenticate", map);
    }

    /**
     * Exchanges an authorization code through postObjectToken. The reply carries the _Login tag,
     * so requestSucceed handles it like the password logins.
     */
    private void GetAccess_token(String code) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(LoginActivity.this, _CurrentID, _Login, "https://www.shopapp.example/api/TokenAuth/WeixinAuthenticate", map, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edpass:
                if (!Type.equals("2")) {
                    if (edphone.getText().toString().length() == 11) {
                        tvlogin.setClickable(false);
                        ManagerAborigineIsValid();
                    } else {
                        Toast.makeText(LoginActivity.this, "请输入正确的电话号码", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvforget:
                if (!Type.equals("2")) {
                    Intent intent = new Intent(getApplication(), ForgetPassActivity.class);
                    intent.putExtra("Type", Type);
                    startActivity(intent);
                }
                break;
            case R.id.tvlogin:
                // Checks run in this order: phone length, then non-empty password, then, for Type
                // "2", the nickname. The first failure shows a toast and returns with the button
                // still clickable.
                if (edphone.getText().toString().length() != 11) {
                    Toast.makeText(LoginActivity.this, "请输出正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edpass.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "请输出正确的密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // "2" goes to the sub-account endpoint and "1" to the member endpoint; anything
                // else goes to the shop-manager endpoint. Each branch locks the button before
                // posting, which blocks duplicate taps.
                if (Type.equals("2")){
                    if (edname.getText().toString().length()==0){
                        Toast.makeText(LoginActivity.this, "请输入正确的登录名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tvlogin.setClickable(false);
                    ChildLogin();
                }
              else if (Type.equals("1")) {
                    tvlogin.setClickable(false);
                    Login();
                } else {
                    tvlogin.setClickable(false);
                    LoginShopManager();
                }
                break;
            case R.id.ivvisible:
                // Switches between clear and masked password display. Setting the selection to the
                // text length puts the cursor back at the end after the transformation changes.
                if (!isible) {
                    isible = true;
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
            case R.id.tvchild:
                // Opens a second LoginActivity in sub-account mode on top of this one. This link
                // is shown only when Type is not "2".
                Intent intent=new Intent(getApplication(),LoginActivity.class);
                intent.putExtra("Type","2");
                startActivity(intent);
                break;
            case R.id.tvCanot:
                startActivity(new Intent(getApplication(), CanotLoginActivity.class));
                break;
            case R.id.tvWeChat:
                BsApplication.tag=0;
                final IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
                break;

        }
    }

    /**
     * Whether the password is currently shown in clear text. It starts false to match the masked
     * default.
     */
    boolean isible = false;

//验证手机否存在

    private void ManagerAborigineIsValid() {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", edphone.getText().toString());
        Log.e("phone", map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _ManagerAborigineIsValid, "https://www.shopapp.example/api/services/app/Member/PhoneForManagerAborigineIsValid", map);
    }

    @Override
    public void requestSucceed(String ClientID, Object tag, JSONArray response) {


    }


    @Override
    public void requestSucceed(String ClientID, Object tag, JSONObject response) {
        // Closes the wait dialog for every JSON reply, whichever request it answers.
        mWaitDialog.closeDialog();
        if (ClientID.equals(_CurrentID) && tag.equals(_Login)) {
            try {

                tvlogin.setClickable(true);
                // A missing key throws JSONException, which is caught below. A JSON null error is
                // read back by getString as the text "null", which is what the success test
                // expects.
                String success = response.getString("success");
                String error = response.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    response = response.getJSONObject("result");
                    SharedPreferences.Editor editor = share.edit();
                    // Read before anything is written, so this holds the merchant user ID from the
                    // previous login. If the new ID differs, BsApplication.isMerchant is cleared.
                    String merchantsuserId = share.getString("merchantsuserId", "");
                    // Members are stored under plain keys and tokens. Every other Type is stored
                    // under keys prefixed with "merchants" and sets the merchant flags and tokens.
                    if (Type.equals("1")) {
                        editor.putString("phone", edphone.getText().toString());
                        editor.putString("accessToken", response.getString("accessToken"));
                        editor.putString("encryptedAccessToken", response.getString("encryptedAccessToken"));
                        editor.putString("userId", response.getString("userId"));
                        // The expiry is stored as local clock time, not as a duration. For
                        // example, expireInSeconds 3600 received at 09:30 stores 10:30 on the same
                        // date.
                        editor.putString("endtime", addDateMinut(response.getInt("expireInSeconds")));
                        editor.putString("Type", Type);
                        BsApplication.token = response.getString("accessToken");
                        BsApplication.AccessToken = response.getString("encryptedAccessToken");
                        editor.commit();
                        // Push registration starts only after commit, chaining a second request.
                        // The success toast belongs to that second reply, not to this one.
                        RegisterUserToPush(response.getString("userId"));
                    } else {
                        editor.putString("merchantsphone", edphone.getText().toString());
                        editor.putString("merchantsaccessToken", response.getString("accessToken"));
                        editor.putString("merchantsencryptedAccessToken", response.getString("encryptedAccessToken"));
                        editor.putString("merchantsuserId", response.getString("userId"));
                        editor.putString("merchantsendtime", addDateMinut(response.getInt("expireInSeconds")));
                        editor.putString("merchantsType", Type);
                        if (!response.getString("userId").equals(merchantsuserId)) {
                            BsApplication.isMerchant = false;
                        }
                        if (this.tag==2){
                            editor.putString("childaccount","true");
                            editor.putString("nickname",edname.getText().toString());
                        }
                        else  editor.putString("childaccount","false");
                        BsApplication.ismerchants = true;
                        BsApplication.merchantstoken = response.getString("accessToken");
                        BsApplication.merchantsAccessToken = response.getString("encryptedAccessToken");
                        editor.commit();
                        // Same chaining as for members, but through RegisterUserToPushM, which
                        // posts with the merchant token method.
                        RegisterUserToPushM(response.getString("userId"));
                    }

                } else {
                    // Shows the server's error.details text. If the error has no details field,
                    // the JSONException is only printed and no message appears.
                    Toast.makeText(LoginActivity.this, response.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Push-registration reply: only here is the login treated as finished. Type "0" calls
        // TopPop(2), and every other Type calls TopPop(3).
        if (ClientID.equals(_CurrentID) && tag.equals(_RegisterUserToPush)) {

            try {
                String success = response.getString("success");
                String error = response.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    BsApplication.isloginmerchants = true;
                    if (this.Type.equals("0")) {
                        AppManager.getAppManager().TopPop(2);
                    } else {
                        AppManager.getAppManager().TopPop(3);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, response.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (ClientID.equals(_CurrentID) && tag.equals(_ManagerAborigineIsValid)) {
            Log.e("_ManagerAbor", response.toString());
            // The button is unlocked before parsing, so even an unparsable reply leaves it usable.
            tvlogin.setClickable(true);
            try {
                String success = response.getString("success");
                String error = response.getString("error");
                // Only a successful check unlocks the password field. Result
                // code 0 also offers to open registration with the same Type.
                if (success.equals("true") && error.equals("null")) {
                    response = response.getJSONObject("result");
                    edpass.setFocusable(true);
                    edpass.setCursorVisible(true);
                    edpass.setFocusableInTouchMode(true);
                    edpass.requestFocus();
                    // The cancel handler is empty, so declining leaves the user on this screen
                    // with the password field already unlocked.
                    if (response.getInt("code") == 0) {
                        new AlertDialog(LoginActivity.this).builder()
                                .setTitle("提示")
                                .setMsg(response.getString("message"))
                                .setPositiveButton("马上去注册", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplication(), RegisterActivity.class);
                                        intent.putExtra("Type", Type);
                                        startActivity(intent);
                                    }
                                })

                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();

                    }

                } else {
                    Toast.makeText(LoginActivity.this, response.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void requestSucceed(String ClientID, Object tag, HashMap response, String dmg) {


    }

    @Override
    public void requestFailure(String ClientID, Object tag, String error) {
        // Every failed request lands here regardless of its tag. The method unlocks the button and
        // shows error.message when the body parses as JSON; any other body only prints a stack
        // trace.
        mWaitDialog.closeDialog();
        tvlogin.setClickable(true);
        Log.e("_Getsms", error);
        String e;
        try {
            e = new JSONObject(error).getJSONObject("error").getString("message");
            Toast.makeText(LoginActivity.this, e, Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }

    private LoginReceiver loginReceiver;

    /**
     * Sends the JPush registration ID, the app versionCode as the tag, the user ID as the alias
     * and "Android" as the platform. It posts with postObjectToken, which is the member variant.
     */
    private void RegisterUserToPush(String alias) {
        String RegistrationID = JPushInterface.getRegistrationID(getApplication());
        Map<String, String> map = new HashMap<String, String>();
        map.put("registrationId", RegistrationID);
        map.put("tag", getVersionCode(this));
        map.put("alias", alias);
        map.put("mobile", "Android");
        Log.e("maps", map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(LoginActivity.this, _CurrentID, _RegisterUserToPush, "https://www.shopapp.example/api/services/app/SMSLog/RegisterUserToPush", map, null);
    }

    /**
     * Builds the same map as RegisterUserToPush but posts with postObjectmToken. It is used after
     * non-member logins.
     */
    private void RegisterUserToPushM(String alias) {
        String RegistrationID = JPushInterface.getRegistrationID(getApplication());
        Map<String, String> map = new HashMap<String, String>();
        map.put("registrationId", RegistrationID);
        map.put("tag", getVersionCode(this));
        map.put("alias", alias);
        map.put("mobile", "Android");
        Log.e("maps", map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectmToken(LoginActivity.this, _CurrentID, _RegisterUserToPush, "https://www.shopapp.example/api/services/app/SMSLog/RegisterUserToPush", map, null);
    }

    /**
     * Takes an authorization code from a broadcast's "code" extra and starts GetAccess_token.
     * Setting tag to 1 makes the stored reply record childaccount "false".
     */
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            GetAccess_token(code);
            tag = 1;

        }
    }

    /**
     * Returns the installed versionCode as decimal text; for example, versionCode 12 gives "12".
     * If the package lookup fails, it returns an empty string instead.
     */
    public String getVersionCode(Context context) {
        String versionCode = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the current time plus the given number of seconds, as "yyyy-MM-dd HH:mm".
     */
    public String addDateMinut(int minute) {
        // Both formats use the device's default locale and time zone, so the result is local time.
        // Seconds are dropped by the pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat formatBack = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        /*用于格式化日期,作为日志输出*/
        Date date = null;
        date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        /*日期加减*/
        calendar.add(Calendar.SECOND, minute);
        date = calendar.getTime();
        System.out.println("after:" + format.format(date));
        String datepase = formatBack.format(date);
        return datepase;
    }
}
