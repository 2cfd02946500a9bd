/*
 * Lets a user whose userId is stored in the User preferences set a password for the phone number
 * passed in the Intent, confirmed by an SMS code. Both network calls go through the
 * NetVolleyManager singleton under _CurrentID, and requestSucceed tells the replies apart by tag:
 * _SMS for sending the code and _ForWexinUser for the password update. A successful update stores
 * the returned tokens and expiry in preferences and in BsApplication statics, then calls
 * AppManager TopPop with 2 or 3 depending on the Type extra. A 60-second TimeCount locks the
 * get-code button after each code request, and onDestroy unregisters the listener and stops the
 * timer.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNameActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify {

	private TextView tvget, tvconfirm;
	private EditText edpass, edverify;
	/**
	 * Random per instance: _CurrentID is the key this activity registers under, and _ForWexinUser
	 * and _SMS are request tags compared in requestSucceed.
	 */
	private String _ForWexinUser = UUID.randomUUID().toString();
	private String _CurrentID = UUID.randomUUID().toString();
	private String _SMS = UUID.randomUUID().toString();
	private SharedPreferences share;
	private String userId;
	private TimeCount timeco;
	private ImageView ivleft, ivvisible;
	private String Type, phone;
	/**
	 * True while the password is shown as plain text.
	 */
	boolean isible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonename);
		AppManager.getAppManager().addActivity( this);

		init();
	}

	private void init() {
		// Type and phone come from the Intent; userId is an empty string when the User preferences
		// hold none.
		Type = getIntent().getStringExtra("Type");
		share = getSharedPreferences("User", Context.MODE_PRIVATE);
		userId = share.getString("userId", "");
		phone = getIntent().getStringExtra("phone");
		mWaitDialog = new DialogUtils(PhoneNameActivity.this);
		mWaitDialog.closeDialog();
		ivvisible = (ImageView) this.findViewById(R.id.ivvisible);
		edpass = (EditText) this.findViewById(R.id.edpass);
		tvget = (TextView) this.findViewById(R.id.tvget);
		tvconfirm = (TextView) this.findViewById(R.id.tvconfirm);
		ivleft = (ImageView) this.findViewById(R.id.ivleft);
		edverify = (EditText) this.findViewById(R.id.edverify);

		ivleft.setOnClickListener(this);

		ivvisible.setOnClickListener(this);
		// 60,000 ms in total with a tick every 1,000 ms; each tick shows the remaining whole
		// seconds, and the button resets at the end.
		timeco = new TimeCount(60000, 1000);
		ivleft.setOnClickListener(this);
		tvget.setOnClickListener(this);
		tvconfirm.setOnClickListener(this);
	}

	//完善信息
	private void ForWexinUser() {
		mWaitDialog.Show();
		Map<String, String> map = new HashMap<String, String>();
		// Removing and then setting re-registers this activity under _CurrentID each time a
		// request starts.
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
		map.put("userName", phone);
		map.put("vcode", edverify.getText().toString());
		map.put("password", edpass.getText().toString());
		map.put("userId", userId);
		// The _ForWexinUser tag routes the reply to the password branch of requestSucceed.
		NetVolleyManager.GetInstance().postObject(this, _CurrentID, _ForWexinUser,
				"https://www.shop.example/api/TokenAuth/UpdateUsernameAndPasswordForWexinUser", map);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.ivleft:
				finish();
				break;
			case R.id.tvget:
				GetSms(phone);
				// The countdown starts at once, whatever the outcome of the SMS request.
				timeco.start();
				break;
			case R.id.tvconfirm:
				// The accepted length is 6 to 16 characters inclusive: 5 or 17 characters show a
				// toast, while 6 or 16 go through.
				if (edpass.getText().toString().length()==0){
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else{
					if (edpass.getText().toString().length()<6){
						Toast.makeText(this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
					}else if (edpass.getText().toString().length()>16){
						Toast.makeText(this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
					}else{
						// Confirm stays disabled until a reply arrives, which blocks a double
						// submit; requestSucceed for this tag or requestFailure enables it again.
						tvconfirm.setClickable(false);
						ForWexinUser();
					}
				}
				break;
			case R.id.ivvisible:
				if (!isible) {
					isible = true;
					// Swapping the transformation method shows or masks the text, and the
					// selection call then puts the cursor back at the end.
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
		}
	}

	//验证码
	private void GetSms(String phone1) {
		mWaitDialog.Show();
		Map<String, String> map = new HashMap<String, String>();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
		map.put("phone", phone1);
		map.put("vcodeUseType", "30");
		NetVolleyManager.GetInstance().postObject(this, _CurrentID, _SMS,
				"https://www.shop.example/api/services/app/Member/SendVcode", map);
	}


	/**
	 * 成功回调
	 */

	@Override
	public void requestSucceed(String CurrentID, Object Tag, org.json.JSONObject json_object) {
		// The wait dialog closes for any reply before the tag checks; only replies under
		// _CurrentID with one of the two tags are handled.
		mWaitDialog.closeDialog();
		if (CurrentID.equals(_CurrentID) && Tag.equals(_ForWexinUser)) {
			tvconfirm.setClickable(true);
			try {

				// Android's org.json returns a JSON null as the string "null", so this check
				// passes only when success is true and error is null; a missing key throws and is
				// only printed.
				String success = json_object.getString("success");
				String error = json_object.getString("error");
				if (success.equals("true") && error.equals("null")) {
					JSONObject result = json_object.getJSONObject("result");
					int code = result.getInt("code");
					if (code == 0) {
						JSONObject data = result.getJSONObject("data");
						SharedPreferences.Editor edit = share.edit();
						edit.putString("accessToken", data.getString("accessToken"));
						userId = data.getString("userId");
						edit.putString("encryptedAccessToken", data.getString("encryptedAccessToken"));
						edit.putString("userId", data.getString("userId"));
						// endtime is the expiry as "yyyy-MM-dd HH:mm" text, computed by
						// addDateMinut from expireInSeconds.
						edit.putString("endtime", addDateMinut(data.getInt("expireInSeconds")));

						BsApplication.token = data.getString("accessToken");
						BsApplication.AccessToken = data.getString("encryptedAccessToken");
						// commit writes synchronously, so the tokens are persisted before TopPop
						// runs.
						edit.commit();
						if(Type.equals("My")){
							AppManager.getAppManager().TopPop(2);
						}else{
							AppManager.getAppManager().TopPop(3);
						}
					} else if (code == 1) {
						// For code 1 the server message appears in a dialog. Cancelling only runs
						// TopPop, while the positive button also clears endtime, userId and the
						// static token and opens CommonLoginActivity.
						new AlertDialog(PhoneNameActivity.this).builder().setTitle("温馨提示").setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								if(Type.equals("My")){
									AppManager.getAppManager().TopPop(2);
								}else{
									AppManager.getAppManager().TopPop(3);
								}
								arg0.dismiss();
							}
						}).setMsg(result.getString("message")).setPositiveButton("马上去登录", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SharedPreferences.Editor edit = share.edit();
								edit.putString("endtime", "");
								edit.putString("userId", "");
								edit.commit();
								BsApplication.token = "";
								Intent intent1 = new Intent(getApplication(), CommonLoginActivity.class);
								startActivity(intent1);
								if(Type.equals("My")){
									AppManager.getAppManager().TopPop(2);
								}else{
									AppManager.getAppManager().TopPop(3);
								}

							}
						}).show();

					} else if (code != 0 || code != 1) {
						// Any other code shows the server's message as a toast.
						Toast.makeText(this, result.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PhoneNameActivity.this, json_object.getString("error"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Checked separately from the branch above; because the two tags are distinct random
		// UUIDs, at most one branch runs per reply.
		if (CurrentID.equals(_CurrentID) && Tag.equals(_SMS)) {
			try {
				String success = json_object.getString("success");
				String error = json_object.getString("error");
				if (success.equals("true") && error.equals("null")) {
					Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
				} else {
					// On failure, error is read as an object and its details field is shown; if
					// error is not an object, the JSONException is only printed.
					JSONObject json_error = json_object.getJSONObject("error");
					Toast.makeText(this, json_error.getString("details"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds number seconds to the current time and formats the result to the minute, dropping
	 * seconds: at 09:30:50 with number 3600, the result ends in 10:30.
	 */
	public String addDateMinut(int number) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(System.currentTimeMillis());
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		ca.add(Calendar.SECOND, number);
		date = ca.getTime();
		System.out.println("after:" + sdf.format(date)); // 输出修改时间后的结果
		String list = sdf1.format(date);
		return list;
	}


	/**
	 * 失败回调
	 */

	@Override
	public void requestFailure(String CurrentID, Object Tag, String msg) {
		// No tag check here, so either request's failure closes the dialog and enables confirm
		// again.
		mWaitDialog.closeDialog();
		tvconfirm.setClickable(true);
		Log.e("_Getsms", msg);
		try {
			// msg is parsed as a JSON body holding error.message; any other text only prints the
			// JSONException and shows no toast.
			JSONObject object = new JSONObject(msg);
			JSONObject error = object.getJSONObject("error");
			String message = error.getString("message");
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inner class, so its callbacks reach tvget of the enclosing activity.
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
			// Integer division shows whole seconds, so 42,700 ms remaining displays 42; the button
			// is disabled again on each tick.
			tvget.setText(millisUntilFinished / 1000 + "秒");
			tvget.setClickable(false);
		}
	}

	/**
	 * Created in init, shown by both requests and closed in every reply callback that handles a
	 * response.
	 */
	private DialogUtils mWaitDialog;

	/**
	 * The listener interface requires this overload; it does nothing here.
	 */
	@Override
	public void requestSucceed(String CurrentID, Object Tag, JSONArray json_array) {
	}


	@Override
	public void requestSucceed(String CurrentID, Object Tag, HashMap map, String picturePath) {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity( this);
		// Cancelling the timer stops ticks from updating tvget after destroy, and removing the
		// notify stops replies from reaching this activity.
		timeco.cancel();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
	}

}
