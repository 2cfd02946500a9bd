/*
 * Runs a login screen that signs in by phone and password or by a WeChat authorization code, then
 * stores the session it gets back. init sizes views as fractions of the screen, registers two
 * app-only broadcast receivers for WeChat codes, and checks the phone number once it reaches 11
 * characters. Every request goes through the shared NetVolleyManager under the single key
 * _CurrentID, and requestSucceed tells responses apart by comparing the request name with the
 * per-instance UUID fields. A successful login or token exchange writes tokens and an expiry time
 * to the "User" preferences and to static BsApplication fields, then registers the user for push.
 * Only that push response decides whether to finish or to offer WeChat or phone binding, using the
 * bindWeixin, bindPhone and userId fields saved earlier.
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
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Method;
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
 * Acts as the network listener for every request it sends and as the click listener for the login,
 * forget, register, visibility and WeChat controls.
 */
public class CommonLoginActivity extends Activity implements NetVolleyManager.INetVolleyNotify, View.OnClickListener {
	private RelativeLayout rlayTop,rlaytitle,rlayphone,rlaypass,rlayWeChat,rlayregistered;
	private ImageView ivtop,tvtitle,ivphone,ivpass,ivvisible,ivWeChat;
	private EditText edphone,edpass;
	private TextView tvlogin,tvforget,tvregistered;
    private View view;
	private int height;
	private int width;
	/**
	 * A single random key is used both as the notify key and as the requestID of every post. Each
	 * request calls reMoveNotify and then setNotify with it before posting, so the listener
	 * registration is renewed before each call.
	 */
	private String _CurrentID = UUID.randomUUID().toString();
	/**
	 * Random request names, one per kind of request, are passed with each post. requestSucceed
	 * matches them with equals to choose a branch, so a response whose name matches none of them
	 * is ignored apart from closing the wait dialog.
	 */
	private String _Login = UUID.randomUUID().toString();
	private String _GetAccess_token = UUID.randomUUID().toString();
	private String _NormalUserIsValid = UUID.randomUUID().toString();//检查用户是否存在
	private SharedPreferences share;
	private LinearLayout rlayheight;
	private DialogUtils mWaitDialog;
	/**
	 * True while the password is shown as plain text; each ivvisible click flips it.
	 */
	boolean isible = false;
	private String _BindWeixin = UUID.randomUUID().toString();
	private LoginReceiver loginReceiver;
	private LoginBindWeixin bindWeixinReceiver;
	/**
	 * Login sets this to 0. The _Login branch of requestSucceed stores "phone" as the login way
	 * when it is 0 and "WeChat" for any other value.
	 */
	private int tag = -1;
	/**
	 * Filled from a login or token-exchange response and read later when the push-registration
	 * response arrives. BindWeixin sends userId, and a successful bind replaces it.
	 */
	private String bindWeixin,bindPhone,userId;
	private String _RegisterUserToPush = UUID.randomUUID().toString();// 注册用户推送

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonlogin);
		// Full-screen mode is requested after the content view is set, so the layout is inflated
		// before the window flag changes.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		init();		
	}



	/**
	 * Builds a listener that compares the bottom of the visible window frame with the display
	 * height and puts any gap into contentView's bottom padding. For example, a 1920 px display
	 * with rect.bottom at 1100 gives 820 px of padding, and a gap of 0 resets it. Padding is only
	 * written when it differs, so a pass with no change leaves it alone.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View decorView, final View contentView) {

		return new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int displayHeight = rect.bottom;
				int height = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
				int diff = height - displayHeight;
				if (diff != 0) {
					if (contentView.getPaddingBottom() != diff) {
						contentView.setPadding(0, 0, 0, diff);
					}
				} else {
					if (contentView.getPaddingBottom() != 0) {
						contentView.setPadding(0, 0, 0, 0);
					}
				}
			}
		};
	}
 
	/**
	 * Must run after setContentView, because every lookup uses findViewById. The activity is added
	 * to AppManager here, and onDestroy removes it with finishActivity.
	 */
	private void init(){
		
		AppManager.getAppManager().addActivity(this);
		mWaitDialog = new DialogUtils(CommonLoginActivity.this);
		mWaitDialog.closeDialog();
		// Private "User" preferences file that the login, token-exchange and bind responses write
		// into.
		share = getSharedPreferences("User", MODE_PRIVATE);

		rlayTop = (RelativeLayout) findViewById(R.id.rlayTop);
		ivtop = (ImageView) findViewById(R.id.ivtop);
		rlaytitle = (RelativeLayout) findViewById(R.id.rlaytitle);
		tvtitle = (ImageView) findViewById(R.id.tvtitle);
		rlayphone = (RelativeLayout) findViewById(R.id.rlayphone);
		ivphone = (ImageView) findViewById(R.id.ivphone);
		edphone = (EditText) findViewById(R.id.edphone);
		rlaypass = (RelativeLayout) findViewById(R.id.rlaypass);
		ivpass = (ImageView) findViewById(R.id.ivpass);
		edpass = (EditText) findViewById(R.id.edpass);
		ivvisible = (ImageView) findViewById(R.id.ivvisible);
		tvlogin = (TextView) findViewById(R.id.tvlogin);
		rlayWeChat = (RelativeLayout) findViewById(R.id.rlayWeChat);
		ivWeChat = (ImageView) findViewById(R.id.ivWeChat);
		rlayregistered = (RelativeLayout) findViewById(R.id.rlayregistered);
		tvregistered = (TextView) findViewById(R.id.tvregistered);
		view = (View) findViewById(R.id.view);
		tvforget =(TextView) findViewById(R.id.tvforget);
		tvlogin.setOnClickListener(this);
		tvforget.setOnClickListener(this);
		tvregistered.setOnClickListener(this);
		ivvisible.setOnClickListener(this);
		rlayWeChat.setOnClickListener(this);
		// The "LoginReceiver" action carries a WeChat code for signing in, and the
		// "LoginBindWeixin" action carries one for binding. Both receivers stay registered until
		// onDestroy.
		loginReceiver = new LoginReceiver();
        IntentFilter intentFilter_login = new IntentFilter();
        intentFilter_login.addAction("LoginReceiver");
        registerAppReceiver(loginReceiver, intentFilter_login);
		bindWeixinReceiver = new LoginBindWeixin();
		IntentFilter intentFilter_bind = new IntentFilter();
		intentFilter_bind.addAction("LoginBindWeixin");
		registerAppReceiver(bindWeixinReceiver,intentFilter_bind);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
		// Height is cut to 90% of the display. The sizes below scale a 1080x1920 reference design:
		// on a 720x1280 display height becomes 1152, so rlayphone is 1152*130/1920 = 78 px tall
		// and its side margins are 720*95/1080 = 63 px. Multiplying before dividing keeps integer
		// truncation to a single step.
		height = height*9/10;

		// These casts require the parents of these views to be LinearLayouts; a different parent
		// type in the layout would throw ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlayTop.getLayoutParams();
		params.topMargin = height*36/1920;
		rlayTop.setLayoutParams(params);

		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) rlaytitle.getLayoutParams();
		params1.topMargin = height*48/1920;
		rlaytitle.setLayoutParams(params1);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) rlayphone.getLayoutParams();
		params2.topMargin = height*75/1920;
		params2.leftMargin = width*95/1080;
		params2.rightMargin = width*95/1080;
		params2.height = height*130/1920;
		rlayphone.setLayoutParams(params2);

		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) rlaypass.getLayoutParams();
        params3.topMargin = height*40/1920;
		params3.leftMargin = width*95/1080;
		params3.height = height*130/1920;
		params3.rightMargin = width*95/1080;
		rlaypass.setLayoutParams(params3);

		LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) tvlogin.getLayoutParams();
		params4.topMargin = height*58/1920;
		params4.leftMargin = width*95/1080;
		params4.height = height*130/1920;
		params4.rightMargin = width*95/1080;
		tvlogin.setLayoutParams(params4);

		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) rlayWeChat.getLayoutParams();
		params5.topMargin = height*57/1920;
		params5.leftMargin = width*95/1080;
		params5.height = height*130/1920;
		params5.rightMargin = width*95/1080;
		rlayWeChat.setLayoutParams(params5);

		LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) rlayregistered.getLayoutParams();
		params6.topMargin = height*30/1920;
		params6.height = height*72/1920;
		params6.rightMargin = width*95/1080;
		rlayregistered.setLayoutParams(params6);

		// From here on the views must sit inside RelativeLayouts for the casts to succeed.
		RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) tvforget.getLayoutParams();
		params7.width = width*200/1080;
		tvforget.setLayoutParams(params7);

		RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) ivtop.getLayoutParams();
		params8.height = height*910/1920;
		ivtop.setLayoutParams(params8);

		RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params9.rightMargin = width*25/1080;
		view.setLayoutParams(params9);

		RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) tvregistered.getLayoutParams();
		params10.rightMargin = width*36/1080;
		tvregistered.setLayoutParams(params10);

		RelativeLayout.LayoutParams params11 = (RelativeLayout.LayoutParams) ivWeChat.getLayoutParams();
		params11.rightMargin = width*81/1080;
		params11.width = width*106/1080;
		params11.height = height*90/1920;
		ivWeChat.setLayoutParams(params11);

		RelativeLayout.LayoutParams params12 = (RelativeLayout.LayoutParams) ivphone.getLayoutParams();
		params12.rightMargin = width*72/1080;
		params12.width = width*50/1080;
		params12.height = height*83/1920;
		params12.leftMargin = width*51/1080;
		ivphone.setLayoutParams(params12);

		RelativeLayout.LayoutParams params13 = (RelativeLayout.LayoutParams) ivpass.getLayoutParams();
		params13.rightMargin = width*65/1080;
		params13.width = width*56/1080;
		params13.height = height*64/1920;
		params13.leftMargin = width*47/1080;
		ivpass.setLayoutParams(params13);

		RelativeLayout.LayoutParams params14 = (RelativeLayout.LayoutParams) ivvisible.getLayoutParams();
		params14.leftMargin = width*65/1080;
		params14.width = width*56/1080;
		params14.height = height*64/1920;
		params14.rightMargin = width*47/1080;
		ivvisible.setLayoutParams(params14);

		edphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Fires whenever an edit leaves exactly 11 characters, so replacing one digit of a
                // full number sends a fresh validity request.
                if (length == 11) {
                    NormalUserIsValid();
                }
            }
        });
	}

	/**
	 * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so only
	 * broadcasts from this app reach it. Older versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	// 校验用户账号
	private void NormalUserIsValid() {
		// Posts the current phone text under the name _NormalUserIsValid. A failure reaches
		// requestFailure, which closes the dialog and shows the server's error message.
		mWaitDialog.Show();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("phone", edphone.getText().toString());
		Log.e("phone",maps.toString());
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
		NetVolleyManager.GetInstance().postObject(this, _CurrentID, _NormalUserIsValid,
				"https://www.appserver.example/api/services/app/Member/PhoneForNormalUserIsValid", maps);

	}

	@Override
	protected void onResume() {
		super.onResume();
        // Both buttons are disabled while a request or a WeChat authorization is in progress.
        // Coming back to the screen enables them again, even when no response has arrived.
        tvlogin.setClickable(true);
		rlayWeChat.setClickable(true);
	}

	/**获取屏幕高度（不含虚拟按键栏）
	 * @return 屏幕高度
     */
	public int getNoHasVirtualKey() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	/**获取包含虚拟按键栏在内的屏幕真实高度
	 * @return 屏幕真实高度，获取失败返回0
	 */
	private int getHasVirtualKey() {
		// Looks up getRealMetrics by reflection, so a missing method or a failed invocation is
		// caught and leaves the result at 0.
		int dpi = 0;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class c;
		try {
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			dpi = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}
     
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivvisible:
			// Switches between plain and masked text and moves the cursor back to the end after
			// the transformation changes. It also swaps the eye icon to match.
			if(!isible) {				
				isible = true;
				edpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edpass.setSelection(edpass.getText().toString().length());
				ivvisible.setImageResource(R.mipmap.ivopen);
			}else {
				isible = false;
				edpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edpass.setSelection(edpass.getText().toString().length());
				ivvisible.setImageResource(R.mipmap.ivclosed);
			}
			break;
		case R.id.tvlogin:
			// Sign-in needs exactly 11 phone characters and a password of at least 6. The login
			// button stays disabled until a _Login response, any failure, or onResume.
			if (edphone.getText().toString().length()!=11) {
				Toast.makeText(this, "请输出正确的手机号码", Toast.LENGTH_SHORT).show();
			}else if (edpass.getText().toString().length()<6){
				Toast.makeText(this, "请输出正确的密码", Toast.LENGTH_SHORT).show();
			}else {
				tvlogin.setClickable(false);
				Login();
			}
			break;
		case R.id.tvforget:
			Intent intent = new Intent(getApplication(), ForgetPassActivity.class);
			intent.putExtra("Type","1");
			startActivity(intent);
			break;
		case R.id.tvregistered:
			Intent intent1= new Intent(getApplication(), RegisterActivity.class);
			intent1.putExtra("Type","1");
			startActivity(intent1);
			break;
		case R.id.rlayWeChat:
			// Stays disabled until a login or failure response, or onResume, re-enables it.
			rlayWeChat.setClickable(false);
			// This value is read outside this class. The bind prompt sets 2, and both receivers
			// reset it to -1 once a code arrives.
			BsApplication.tag = 0;
			// Requests a WeChat authorization with the snsapi_userinfo scope. The code that the
			// "LoginReceiver" broadcast delivers is then handed to GetAccess_token.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			BsApplication.wx_api.sendReq(req);
			break;
		case R.id.edpass:
			if (edphone.getText().toString().length()!=11) {
				Toast.makeText(this,"请输入正确的电话号码",Toast.LENGTH_LONG).show();
			}else {
				tvlogin.setClickable(false);
				NormalUserIsValid();
			}
			break;
		}

	}

    /**
     * Exchanges a WeChat code for app tokens; the response comes back through requestSucceed under
     * _GetAccess_token. The request map is also appended to a text file through
     * BsApplication.writeTxtToFile.
     */
    private void GetAccess_token(String code){
        mWaitDialog.Show();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("code", code);
        Log.e("code",maps.toString());
		BsApplication.writeTxtToFile("LoginReceiver "+maps.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetAccess_token,
                "https://www.appserver.example/api/TokenAuth/WeixinAuthenticate", maps, null);

    }

	//登录
	private void Login() {
		// Setting tag to 0 makes the _Login handler record "phone" as the login way. The phone
		// number is sent as userNameOrEmailAddress, with rememberClient set to "true".
		mWaitDialog.Show();
		tag = 0;
		Map<String, String> maps = new HashMap<String, String>();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
		maps.put("userNameOrEmailAddress", edphone.getText().toString());
		maps.put("password", edpass.getText().toString());
		maps.put("rememberClient", "true");
		NetVolleyManager.GetInstance().postObject(this, _CurrentID, _Login,
				"https://www.appserver.example/api/TokenAuth/Authenticate", maps);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets BsApplication.isLoginBack on every destroy. Any exception from unregistering the
		// receivers is swallowed.
		BsApplication.isLoginBack = true;
		AppManager.getAppManager().finishActivity(this);
		try {
			unregisterReceiver(loginReceiver);
			unregisterReceiver(bindWeixinReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	public void requestSucceed(String requestID, Object requestName, JSONObject object) {
		// The wait dialog closes for every response before branching, and each branch also
		// requires the requestID to equal _CurrentID.
		mWaitDialog.closeDialog();
		Log.e("CommonLoginActivity", String.valueOf(requestName));
		if (requestID.equals(_CurrentID) && requestName.equals(_Login)) {
            try {
				// The buttons are enabled again before parsing, so a JSONException further down
				// still leaves them usable.
				tvlogin.setClickable(true);
				rlayWeChat.setClickable(true);
                // getString turns a JSON true into "true" and a JSON null into "null", which is
                // why the checks compare strings. For example, {"success":true,"error":null}
                // passes. A missing key throws and ends in the catch.
                String success = object.getString("success");
                String error = object.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject jsonObject = object.getJSONObject("result");
                    SharedPreferences.Editor st = share.edit();
                    st.putString("phone",edphone.getText().toString());
                    st.putString("accessToken", jsonObject.getString("accessToken"));
					bindWeixin = jsonObject.getString("bindWeixin");
					bindPhone = jsonObject.getString("bindPhone");
					userId = jsonObject.getString("userId");
                    st.putString("encryptedAccessToken", jsonObject.getString("encryptedAccessToken"));
                    st.putString("userId", jsonObject.getString("userId"));
                    // expireInSeconds becomes an absolute minute-precision time through
                    // addDateMinut and is stored as "endtime".
                    int time = jsonObject.getInt("expireInSeconds");
                    String startT = addDateMinut(time);
                    st.putString("endtime", startT);
                    st.putString("OrdinaryLogin", "true");
                    st.putString("hasWeixinInfo",jsonObject.getString("hasWeixinInfo"));
                    st.putString("isHuigongMember",jsonObject.getString("isHuigongMember"));
					if (tag == 0){
						st.putString("way","phone");
                    }else {
						st.putString("way","WeChat");
                    }
                    BsApplication.token = jsonObject.getString("accessToken");
                    BsApplication.AccessToken = jsonObject.getString("encryptedAccessToken");
                    //此处保存用户中心信息
                    if (jsonObject.isNull("userCenterUserInfo")){
                        st.putString("CenterId", "");
                        st.putString("CenterAccess", "");
                        st.putString("CenterRefresh", "");
                        BsApplication.mToken = "";
                    }else {
                        JSONObject userCenterUserInfo = jsonObject.getJSONObject("userCenterUserInfo");
                        st.putString("CenterId", userCenterUserInfo.getString("id"));
                        st.putString("CenterAccess", userCenterUserInfo.getString("access_token"));
                        st.putString("CenterRefresh", userCenterUserInfo.getString("refresh_token"));
                        BsApplication.mToken = userCenterUserInfo.getString("access_token");
                    }
                    // commit writes synchronously, so the session is saved before push
                    // registration starts. The "登录成功" toast only appears once that registration
                    // succeeds.
                    st.commit();
					RegisterUserToPush(userId);
                } else {
                    // Shows error.details. If error is not an object, getJSONObject throws and the
                    // exception is only printed.
                    Toast.makeText(this, object.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}

		// Runs after a login or token exchange has filled bindPhone and bindWeixin. Both must be
		// the string "true" to finish at once. When both are "false", both prompts are shown,
		// WeChat first. Cancelling either prompt finishes the activity.
		if (requestID.equals(_CurrentID) && requestName.equals(_RegisterUserToPush)){
			try {
				String success = object.getString("success");
				String error = object.getString("error");
                if (success.equals("true") && error.equals("null")){
					Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
					if (bindPhone.equals("true") && bindWeixin.equals("true")){
						finish();
					}else {
						if (bindWeixin.equals("false")){
							new AlertDialog(this).builder().setTitle("提示")
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											finish();
											dialog.dismiss();
										}
									})
									.setMsg("绑定微信更方便").setPositiveButton("确认绑定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Tag 2 marks this authorization as a bind. The code delivered
									// by the "LoginBindWeixin" broadcast goes to BindWeixin rather
									// than to GetAccess_token.
									BsApplication.tag = 2;
									SendAuth.Req req = new SendAuth.Req();
									req.scope = "snsapi_userinfo";
									req.state = "wechat_sdk_demo_test";
									BsApplication.wx_api.sendReq(req);
								}
							}).show();
						}
						if (bindPhone.equals("false")){
							new AlertDialog(this).builder().setTitle("温馨提示")
									.setMsg("密码容易忘！登录怕麻烦！手机号码一键绑定，登录操作不犯愁")
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											finish();
											dialog.dismiss();
										}
									}).setPositiveButton("绑定手机号码", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens phone binding with Type "Login" and leaves this
									// activity open underneath.
									Intent bind = new Intent(getApplication(), BingphoneActivity.class);
									bind.putExtra("Type","Login");
									startActivity(bind);
								}
							}).show();
						}
					}
				}else {
					Toast.makeText(this, object.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
				}
			}catch (JSONException e){
				e.printStackTrace();
			}

		}

		// A bind response with result.code 0 stores the new tokens and userId from result.data and
		// finishes. Any other code shows result.message. The return stops the checks that follow,
		// and a failed envelope shows error.message instead of error.details.
		if (requestID.equals(_CurrentID) && requestName.equals(_BindWeixin)){
			try {
				String success = object.getString("success");
				String error = object.getString("error");
				if (success.equals("true") && error.equals("null")){
					JSONObject jsonObject = object.getJSONObject("result");
					int code = jsonObject.getInt("code");
					if (code == 0){
						Toast.makeText(this,"绑定成功",Toast.LENGTH_SHORT).show();
						JSONObject jsonObject1 = jsonObject.getJSONObject("data");
						SharedPreferences.Editor st = share.edit();
						st.putString("accessToken", jsonObject1.getString("accessToken"));
						userId = jsonObject1.getString("userId");
						st.putString("encryptedAccessToken", jsonObject1.getString("encryptedAccessToken"));
						st.putString("userId", jsonObject1.getString("userId"));
						int time = jsonObject1.getInt("expireInSeconds");
						st.putString("endtime", addDateMinut(time));
						BsApplication.token = jsonObject1.getString("accessToken");
						BsApplication.AccessToken = jsonObject1.getString("encryptedAccessToken");
						st.commit();
						finish();
					}else if (code ==1){
						Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(this,object.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
			return;

		}


		// Matches the same request name as the block above, which returns first, so it is not reached.
		if (requestID.equals(_CurrentID) && requestName.equals(_BindWeixin)){
			try {
				String success = object.getString("success");
				String error = object.getString("error");
				if (success.equals("true") && error.equals("null")){
					JSONObject jsonObject = object.getJSONObject("result");
					int code = jsonObject.getInt("code");
					if (code == 0){
						Toast.makeText(this,"绑定成功",Toast.LENGTH_SHORT).show();
						finish();
					}else if (code ==1){
						Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(this,object.getString("message"),Toast.LENGTH_SHORT).show();
				}
			}catch (JSONException e){
				e.printStackTrace();
			}

		}



		// Stores the same fields as the password login but reads them from result.data, and always
		// records "WeChat" as the way. "phone" takes whatever edphone holds, which may be empty,
		// and push registration follows as before.
		if (requestID.equals(_CurrentID) && requestName.equals(_GetAccess_token)) {
            try {
				tvlogin.setClickable(true);
				rlayWeChat.setClickable(true);
                String success = object.getString("success");
                String error = object.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject jsonObject = object.getJSONObject("result").getJSONObject("data");
                    SharedPreferences.Editor st = share.edit();
                    st.putString("phone",edphone.getText().toString());
                    st.putString("accessToken", jsonObject.getString("accessToken"));
					bindWeixin = jsonObject.getString("bindWeixin");
					bindPhone = jsonObject.getString("bindPhone");
					userId = jsonObject.getString("userId");
                    st.putString("encryptedAccessToken", jsonObject.getString("encryptedAccessToken"));
                    st.putString("userId", jsonObject.getString("userId"));
                    int time = jsonObject.getInt("expireInSeconds");
                    String startT = addDateMinut(time);
                    st.putString("endtime", startT);
                    st.putString("OrdinaryLogin", "true");
                    st.putString("hasWeixinInfo",jsonObject.getString("hasWeixinInfo"));
                    st.putString("isHuigongMember",jsonObject.getString("isHuigongMember"));
                    st.putString("way","WeChat");
                    BsApplication.token = jsonObject.getString("accessToken");
                    BsApplication.AccessToken = jsonObject.getString("encryptedAccessToken");
                    //此处保存用户中心信息
                    if (jsonObject.isNull("userCenterUserInfo")){
                        st.putString("CenterId", "");
                        st.putString("CenterAccess", "");
                        st.putString("CenterRefresh", "");
                        BsApplication.mToken = "";
                    }else {
                        JSONObject userCenterUserInfo = jsonObject.getJSONObject("userCenterUserInfo");
                        st.putString("CenterId", userCenterUserInfo.getString("id"));
                        st.putString("CenterAccess", userCenterUserInfo.getString("access_token"));
                        st.putString("CenterRefresh", userCenterUserInfo.getString("refresh_token"));
                        BsApplication.mToken = userCenterUserInfo.getString("access_token");
                    }
                    st.commit();
					RegisterUserToPush(userId);
                } else {
                    Toast.makeText(this, object.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Sends the userId kept from the latest login, token-exchange or bind response together with
	 * the new code. The map is also logged to file.
	 */
	private void BindWeixin(String code){
		mWaitDialog.Show();
		Map<String,String> maps = new HashMap<>();
		maps.put("userId",userId);
		maps.put("code",code);
		BsApplication.writeTxtToFile("LoginBindWeixin "+maps.toString());
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID,this);
		NetVolleyManager.GetInstance().postObjectToken(this,_CurrentID,_BindWeixin,
				"https://www.appserver.example/api/TokenAuth/BindWexin",maps,null);
	}

	/**
	 * onReceive runs on the main thread, so BindWeixin can show the dialog and start the request
	 * directly.
	 */
	class LoginBindWeixin extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			Log.e("LoginBindWeixin",code);
			BsApplication.tag = -1;
			BindWeixin(code);
		}
	}

    /**
     * Forwards a sign-in code to GetAccess_token after resetting BsApplication.tag.
     */
    class LoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		    BsApplication.tag = -1;
		    String code = intent.getStringExtra("code");
		    Log.e("LoginReceiver",code);
		    GetAccess_token(code);
		}
	}


	/**
	 * Registers the JPush registration ID with the server, using the app's version code as tag,
	 * the user ID as alias and "Android" as mobile. The response is matched under
	 * _RegisterUserToPush.
	 */
	private void RegisterUserToPush(String userId) {

		mWaitDialog.Show();
		String RegistrationID = JPushInterface.getRegistrationID(getApplication());
		Map<String, String> maps = new HashMap<>();
		maps.put("registrationId",RegistrationID);
		maps.put("tag",getVersionCode(this));
		maps.put("alias",userId);
		maps.put("mobile","Android");
		Log.e("maps",maps.toString());
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
		NetVolleyManager.GetInstance().postObjectToken(CommonLoginActivity.this, _CurrentID, _RegisterUserToPush,
				"https://www.appserver.example/api/services/app/SMSLog/RegisterUserToPush", maps, null);
	}

	//获取版本号
	public String getVersionCode(Context context) {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String ver = pi.versionCode + "";
			return ver;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 增加秒数
	public String addDateMinut(int time) {// 返回当前时间加上指定秒数后的时间字符串
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance(); // 创建一个Calendar对象
		calendar.setTime(date); // 把当前时间赋给日历
		calendar.add(Calendar.SECOND, time);
		Date minuteBefore = calendar.getTime();
		String minu = format.format(minuteBefore); // 增加秒数之后的日期
		Log.e("after:", minu);
		return minu;
	}

	/**
	 * Array responses are not used by this screen, so this override is left empty.
	 */
	@Override
	public void requestSucceed(String requestID, Object requestName, JSONArray Array) {

	}

	/**
	 * Map-shaped responses are likewise ignored here.
	 */
	@Override
	public void requestSucceed(String requestID, Object requestName, HashMap hashMap, String Value) {

	}

	@Override
	public void requestFailure(String requestID, Object requestName, String msg) {
		// Any failed request closes the dialog and enables both buttons again. If msg parses as
		// JSON, error.message is shown; otherwise the exception is only printed.
		mWaitDialog.closeDialog();
        tvlogin.setClickable(true);
		rlayWeChat.setClickable(true);
		Log.e("_Getsms", msg);
		try {
			JSONObject object = new JSONObject(msg);
			Toast.makeText(this, object.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
