/*
 * Edits or deletes one sub-account that arrives as the ChildUser extra. On creation it fills the
 * nickname and password fields from that object and loads the merchant's shops ten at a time.
 * Whenever a page comes back full it asks for the next one, and the grid marks the sub-account's
 * current shop. Edit, update and delete are allowed only when the stored childaccount flag is
 * "false". All requests share the listener key _CurrentID and are told apart in requestSucceed by
 * their tag. A shop picked in the grid arrives through notifyDataSetChanged and decides which
 * shopId and password the update sends.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.ManagementStoreAdapter;
import com.evnonor.bsyq.listener.StoreListe;
import com.evnonor.bsyq.model.ChildUser;
import com.evnonor.bsyq.model.MercharUser;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyAlertDialog;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理账号修改
 */
public class ManagementUpdataActivity extends Activity implements View.OnClickListener,
		NetVolleyManager.INetVolleyNotify, StoreListe {


	private MyGridView gv;
	private ImageView ivimage;
	private ImageView ivleft;
	private TextView tvdelete;
	private RelativeLayout rlayusername;
	private TextView tvusername;//用户名
	private RelativeLayout rlaypass;
	private TextView tvpass;//密码
	private RelativeLayout rlaystore;
	private TextView tvsave;//确定
	private TextView tvupdata;//保存
	private DialogUtils mWaitDialog;
	private ManagementStoreAdapter adapter;
	private TextView tvtitle;

	private ChildUser childUser;
	private String _GetAllSubUser=UUID.randomUUID().toString();
	private String userId;
	private String _UpdateSubUser=UUID.randomUUID().toString();
	/**
	 * Single listener key shared by the shop, update and delete requests; their tags below tell
	 * the replies apart.
	 */
	private String _CurrentID=UUID.randomUUID().toString();
	private String _GetShop=UUID.randomUUID().toString();
	private String _DelectSubUser=UUID.randomUUID().toString();
	/**
	 * Zero-based page of the shop list; the request skips index*10 shops.
	 */
	private int index=0;
	/**
	 * Position in retList of the sub-account's current shop, or -1 if none matched. It is passed
	 * to the adapter to mark that shop.
	 */
	private int store=-1;
	/**
	 * Shop chosen in the grid; it stays null until the user picks one, and it changes what
	 * UpdateSubUser sends.
	 */
	private MercharUser user=null;
	/**
	 * Collects every loaded shop page in order; it is cleared only when page 0 arrives.
	 */
	private ArrayList<MercharUser> retList=new ArrayList<>();
	/**
	 * The "User" preferences; userId is read once here, and childaccount is read on each click.
	 */
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managementupdata);
		init();
	}

	private void init() {
		AppManager.getAppManager().addActivity(this);
		mWaitDialog =new DialogUtils(this);
		mWaitDialog.closeDialog();
		rlayusername=(RelativeLayout)findViewById(R.id.rlayusername);
		tvusername=(TextView)findViewById(R.id.tvusername);
		rlaypass=(RelativeLayout)findViewById(R.id.rlaypass);
		tvpass=(TextView)findViewById(R.id.tvpass);
		rlaystore=(RelativeLayout)findViewById(R.id.rlaystore);
		gv=(MyGridView)findViewById(R.id.gv);
		ivimage=(ImageView)findViewById(R.id.ivimage);
		tvupdata=(TextView)findViewById(R.id.tvupdata);
		tvsave=(TextView)findViewById(R.id.tvsave);
		tvdelete =(TextView)findViewById(R.id.tvdelete);
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		tvdelete.setOnClickListener(this);
		tvupdata.setOnClickListener(this);
		rlaystore.setOnClickListener(this);
		tvsave.setOnClickListener(this);
		rlayusername.setOnClickListener(this);
		rlaypass.setOnClickListener(this);
		// The extra must be present with non-null nickname and password, because both are
		// dereferenced right away.
		childUser = (ChildUser) getIntent().getSerializableExtra("ChildUser");
		tvusername.setText(childUser.nickname);
		tvtitle.setText(childUser.nickname+"管理");
		// An empty stored password leaves the field's layout text in place.
		if(!childUser.password.equals("")){
			tvpass.setText(childUser.password);
		}
		share = getSharedPreferences("User", MODE_PRIVATE);
		userId = share.getString("userId", "");
		ivleft=(ImageView)findViewById(R.id.ivleft);
		ivleft.setOnClickListener(this);
		// Shops load once per creation, not on resume.
		GetAllSubShop();

		gv.setFocusable(false);
	}




	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Shows the wait dialog and sends one GET for the shop page at skipCount index*10,
	 * re-registering this activity under _CurrentID first.
	 */
	private void GetAllSubShop() {
		mWaitDialog.Show();
		Map<String,String> map=new HashMap<String,String>();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);

		NetVolleyManager.GetInstance().getobjactmToken(
				this,
				_CurrentID,
				_GetShop,
				"https://www.shop.example/api/services/app/ShopManager/GetAll?maxResultCount=10&filter=&skipCount="+(index*10));
	}

	/**
	 * Sends a PUT with userId, nickname, password and shopId, built from the on-screen fields. A
	 * reply under _UpdateSubUser closes the screen on success.
	 */
	private void UpdateSubUser() {
		mWaitDialog.Show();
		Map<String,String> map=new HashMap<String,String>();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
		map.put("userId",""+childUser.userId);
		map.put("nickname",tvusername.getText().toString());
		// With no grid pick, the sub-account keeps its shopId.
		if(user==null) {
			// "" keeps the password; only an edited one is sent, as a new one ends the sub-account's sessions.
			String pass = tvpass.getText().toString();
			map.put("password", pass.equals(childUser.password) ? "" : pass);
			map.put("shopId", "" + childUser.shopId);
		}else{
			// Once a shop is picked, the password field is sent as it stands, even if unchanged.
			map.put("password",tvpass.getText().toString());
			map.put("shopId", "" + user.getId());
		}

		NetVolleyManager.GetInstance().PutObjectmToken(
				this, _CurrentID,
				_UpdateSubUser,
				"https://www.shop.example/api/services/app/ShopManagerMember/UpdateSubUser",map);
	}

	/**
	 * Sends a DELETE with the userId in the query string and an empty map.
	 */
	private void DelectSubUser() {
		mWaitDialog.Show();
		HashMap<String,String> map=new HashMap<String,String>();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);

		NetVolleyManager.GetInstance().DeteleObjectm(
				this, _CurrentID,
				_DelectSubUser,
				"https://www.shop.example/api/services/app/ShopManagerMember/DeleteSubUser?input="+childUser.userId,map);
	}





	@Override
	public void onClick(View v) {
		// Read on every click, so any value other than "false" blocks the editing actions,
		// including the "" default.
		String childaccount = share.getString("childaccount", "");
		switch (v.getId()) {
			case R.id.ivleft:
				finish();
			break;
			case R.id.rlaypass:
				if(childaccount.equals("false")){
					dialog("请输入登录密码",tvpass,tvpass.getText().toString());
				}else{
					Toast.makeText(this,"子账号无权限修改登陆密码",Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.rlaystore:
				// Toggles the shop grid: the up icon means hidden and the down icon means shown.
				if(Listvisible) {
					Listvisible=false;
					gv.setVisibility(View.GONE);
					ivimage.setImageResource(R.mipmap.up_icon);
				}else{
					Listvisible=true;
					gv.setVisibility(View.VISIBLE);
					ivimage.setImageResource(R.mipmap.down_icon);
				}
				break;
			case R.id.tvupdata:
				if(childaccount.equals("false")){
					// Disabled until a reply or failure re-enables it, so a second tap cannot send
					// a second update.
					tvupdata.setClickable(false);
					UpdateSubUser();
				}else{
					Toast.makeText(this,"子账号无权限",Toast.LENGTH_LONG).show();
				}
			break;
			case R.id.rlayusername:
				if(childaccount.equals("false")){
					dialog("请输入昵称",tvusername,tvusername.getText().toString());
				}else{
					Toast.makeText(this,"子账号无权限修改昵称",Toast.LENGTH_LONG).show();
				}
			break;
			case R.id.tvdelete:
				if(childaccount.equals("false")){
					// Disabled for the same reason as the update button, until the delete reply or
					// any failure.
					tvdelete.setClickable(false);
					DelectSubUser();
				}else{
					Toast.makeText(this,"子账号无权限",Toast.LENGTH_LONG).show();
				}

			break;
		}
	}

	/**
	 * Starts false, so the first tap on the store row makes the grid visible.
	 */
	boolean Listvisible=false;

	/**
	 * Opens an edit dialog prefilled with content. Save only copies the result into textView;
	 * nothing reaches the server until the update button is tapped.
	 */
	private void dialog(String title, final TextView textView, String content){
		final MyAlertDialog dialog = new MyAlertDialog(ManagementUpdataActivity.this)
				.builder()
				.setTitle(title)
				.setEditText(content)
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.setPositiveButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText(dialog.getResult());
			}
		});
		dialog.show();
	}

	@Override
	public void requestSucceed(String TAG, Object CAtition, JSONObject object) {
		// The dialog closes for every reply, and every reply is logged.
		mWaitDialog.closeDialog();
		Log.e("_GetShop", object.toString());
		if (TAG.equals(_CurrentID)&&CAtition.equals(_GetShop)) {
			try {
				String success = object.getString("success");
				String error = object.getString("error");
				if (success.equals("true") && error.equals("null")) {
					object = object.getJSONObject("result");
					JSONArray json = object.getJSONArray("items");
					// Page 0 starts a fresh list and clears the selection; later pages append, so
					// store keeps counting across pages.
					if(index==0){
						retList.clear();
						store=-1;
					}
					for (int i = 0; i < json.length(); i++) {
						MercharUser user=new MercharUser();
						user.setName(json.getJSONObject(i).getString("name"));
						user.setSignPictureId(json.getJSONObject(i).getInt("signPictureId"));
						user.setSignPictureUrl(json.getJSONObject(i).getString("signPictureUrl"));
						user.setProvinceCode(json.getJSONObject(i).getInt("provinceCode"));
						user.setCityCode(json.getJSONObject(i).getInt("cityCode"));
						user.setDistrictCode(json.getJSONObject(i).getInt("districtCode"));
						user.setDetailAddress(json.getJSONObject(i).getString("detailAddress"));
						user.setScopeOfBusiness(json.getJSONObject(i).getString("scopeOfBusiness"));
						user.setPhoneNumber(json.getJSONObject(i).getString("phoneNumber"));
						user.setBusinessHours(json.getJSONObject(i).getString("businessHours"));
						user.setBusinessCycle(json.getJSONObject(i).getInt("businessCycle"));
						user.setId(json.getJSONObject(i).getInt("id"));
						// store gets the index the shop is about to take. For example, a match on
						// the third shop of the second page gives 10 + 2 = 12.
						if(user.getId()==childUser.shopId){
							store=retList.size();
						}
						retList.add(user);
					}
					// A new adapter is built after every page, so the grid shows everything loaded
					// so far.
					adapter=new ManagementStoreAdapter(this,retList,this,store);
					gv.setAdapter(adapter);
					// A full page of 10 may have more behind it, so the next page is requested at
					// once; a shorter page ends the chain. A total of exactly 10 costs one extra
					// request that returns empty.
					if(json.length()==10){
						index++;
						GetAllSubShop();
					}
					// Only true when even the first page was empty. It offers to open MainActivity
					// on the web store list with Tag "2".
					if(retList.size()==0){
						new  AlertDialog(this)
								.builder()
								.setTitle("提示")
								.setMsg("当前主账号没有创建有店铺，请先创建一个店铺！")
								.setPositiveButton("去创建", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent=new Intent();
										intent.putExtra("Url", "https://www.shop.example/index.html#/store/list");
										intent.putExtra("Tag","2");
										intent.setClass(getApplication(), MainActivity.class);
										startActivity(intent);
									}
								}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
				}else{
					Toast.makeText(this, object.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Update reply: the button comes back, and success closes the screen.
		if (TAG.equals(_CurrentID)&&CAtition.equals(_UpdateSubUser)) {
			tvupdata.setClickable(true);
			Log.e("_UpdateSubUser", object.toString());
			try {
				String success = object.getString("success");
				String error = object.getString("error");
				if (success.equals("true") && error.equals("null")) {
					Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(this, object.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Delete reply: the button comes back, and success closes the screen.
		if (TAG.equals(_CurrentID)&&CAtition.equals(_DelectSubUser)) {
			tvdelete.setClickable(true);
			Log.e("_DelectSubUser", object.toString());
			try {
				String success = object.getString("success");
				String error = object.getString("error");
				if (success.equals("true") && error.equals("null")) {
					Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(this, object.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void requestFailure(String TAG, Object CAtition, String Msg) {
		// The tag is not checked here, so a failure of any of the three requests re-enables both
		// buttons.
		mWaitDialog.closeDialog();
		tvdelete.setClickable(true);
		tvupdata.setClickable(true);
		Log.e("_Getsms", Msg);
		try {

			JSONObject object = new JSONObject(Msg);
			object=object.getJSONObject("error");
			Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void requestSucceed(String TAG, Object object,
			HashMap headersMap, String successArg3) {

	}

	@Override
	public void requestSucceed(String TAG, Object CAtition, JSONArray t) {

	}

	@Override
	public void notifyDataSetChanged(MercharUser user) {
		this.user=user;
	}





}
