/*
 * Shows the merchant's sub-accounts in a pull-to-refresh grid and loads them from the server in
 * pages of ten. Each onResume asks NetVolleyManager for the page at skipCount index*10. The
 * activity is registered as the listener under _CurrentID and the request is tagged with
 * GetAllSubUser, so requestSucceed can pick out its own reply. A header pull resets index to 0 and
 * a footer pull advances it; both go through MyHandler before the next fetch. An empty items array
 * swaps the grid for llayshow.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.ManagementAccountAdapter;
import com.evnonor.bsyq.model.ChildUser;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MPullToRefreshView;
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
 * 子账号管理
 */
public class ManagementAccountActivity extends Activity implements NetVolleyManager.INetVolleyNotify, MPullToRefreshView.OnFooterRefreshListener,
		MPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {

	private TextView tvadd;//添加
	private MyGridView gv;
	private ManagementAccountAdapter adapter;
	private MPullToRefreshView pv;
	private ArrayList<ChildUser> retList;

	private LinearLayout llayshow;
	private ImageView ivleft;
	/**
	 * Random per-instance tag for the sub-user list request; requestSucceed compares its condition
	 * argument with it.
	 */
	private  String GetAllSubUser=UUID.randomUUID().toString();
	/**
	 * Random per-instance key this activity registers under with NetVolleyManager; it is removed
	 * before each new request and again in onDestroy.
	 */
	private  String _CurrentID=UUID.randomUUID().toString();

	private DialogUtils mWaitDialog;
	private Gson g = new Gson();
	/**
	 * Zero-based page number: index 2 skips the first 20 sub-users and asks for up to 10 more.
	 */
	private int index=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managementaccount);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads with the current index on every return to the screen, for example after the add
		// or edit screen closes.
		GetAllSubUser();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		AppManager.getAppManager().finishActivity(this);
	}

	private void init() {
		AppManager.getAppManager().addActivity(this);
		mWaitDialog =new DialogUtils(this);
		// Starts hidden; GetAllSubUser shows it and each reply or failure closes it.
		mWaitDialog.closeDialog();
		ivleft = (ImageView) findViewById(R.id.ivleft);
		pv = (MPullToRefreshView) findViewById(R.id.pv);
		gv = (MyGridView) findViewById(R.id.gv);
		tvadd=(TextView)findViewById(R.id.tvadd);
		llayshow = (LinearLayout) findViewById(R.id.llayshow);
		tvadd.setOnClickListener(this);
		// 刷新
		pv.setOnFooterRefreshListener(this);
		ivleft.setOnClickListener(this);
		pv.setOnHeaderRefreshListener(this);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getBaseContext(),ManagementUpdataActivity.class);
                startActivity(intent);
            }
        });

		gv.setFocusable(false);


	}



	/**
	 * Shows the wait dialog and sends one GET for a page of sub-users through getobjactmToken.
	 * Removing the key before setting it re-registers this activity each time resume or a refresh
	 * calls here.
	 */
	private void GetAllSubUser() {
		mWaitDialog.Show();
		Map<String,String> map=new HashMap<String,String>();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, ManagementAccountActivity.this);

		NetVolleyManager.GetInstance().getobjactmToken(
				ManagementAccountActivity.this,
				_CurrentID,
				GetAllSubUser,
				"https://www.shop.example/api/services/app/ShopManagerMember/GetAllSubUser?maxResultCount=10&filter=&skipCount="+(index*10));
	}

	@Override
	public void requestSucceed(String TAG, Object CAtition, JSONObject object) {
		mWaitDialog.closeDialog();
		// Only replies under this activity's key and the sub-user tag are parsed, but the wait
		// dialog above closes for any reply.
		if (TAG.equals(_CurrentID)&&CAtition.equals(GetAllSubUser)) {
			Log.e("_GetChoiceness", "success=" + object.optString("success"));
			try {
				String success = object.getString("success");
				String error = object.getString("error");
				// Success is the string "true", and a JSON null error reads back through getString
				// as "null".
				if (success.equals("true") && error.equals("null")) {
					object = object.getJSONObject("result");
					JSONArray json = object.getJSONArray("items");
					// retList is replaced on every reply, so each page starts from an empty list.
					retList = new ArrayList<>();
					// An empty page hides the grid and shows the empty-state layout instead.
					if(json.length()==0) {
						llayshow.setVisibility(View.VISIBLE);
						gv.setVisibility(View.GONE);
					}
				}else{
					// A reply without error.details throws JSONException, which is only printed.
					Toast.makeText(this, object.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void requestFailure(String TAG, Object CAtition, String Msg) {
		// Closes the dialog for any failed request, whatever its tag.
		mWaitDialog.closeDialog();
		Log.e("_Getsms", Msg);
		try {
			// Msg must be a JSON body holding error.message; anything else only prints a stack
			// trace.
			JSONObject object = new JSONObject(Msg);
			object=object.getJSONObject("error");
			Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void onFooterRefresh(MPullToRefreshView view) {
		// A 1 ms delay defers the reload to a later pass of the view's message loop instead of
		// running it inside the refresh callback.
		pv.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyHandler myHandler = new MyHandler();
				Message message = new Message();
				Bundle bundle = new Bundle();
				// false marks a footer pull, meaning the next page.
				bundle.putBoolean("key", false);
				message.setData(bundle);
				myHandler.sendMessage(message);
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(MPullToRefreshView view) {
		pv.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyHandler myHandler = new MyHandler();
				Message message = new Message();
				Bundle bundle = new Bundle();
				// true marks a header pull, meaning back to the first page.
				bundle.putBoolean("key", true);
				message.setData(bundle);
				myHandler.sendMessage(message);
			}
		}, 1);
	}

	/**
	 * With no Looper argument it binds to the thread that creates it, here the main thread that
	 * runs the posted Runnable.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {}
		public MyHandler(Looper looper) {
			super(looper);
		}

		// 在这里将Message对象里面的key-value取出即可

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();

			// Both pull indicators are ended, whichever pull started this, before the next request
			// goes out.
			pv.onHeaderRefreshComplete();
			pv.onFooterRefreshComplete();
			//刷新状态
			if (bundle.getBoolean("key")) {
				// Header pull: the next request uses skipCount 0.
				index=0;
			}else{
				// Footer pull: for example index 0 becomes 1, so the next request skips 10.
				index++;
			}
			GetAllSubUser();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivleft:
				finish();

			break;
			case R.id.tvadd:
				startActivity(new Intent(getApplication(),ChildAccountAddActivity.class));
			break;

		}
	}

	/**
	 * Not used by this screen; left empty.
	 */
	@Override
	public void requestSucceed(String TAG, Object object,
			HashMap headersMap, String successArg3) {

	}

	/**
	 * Not used by this screen; left empty.
	 */
	@Override
	public void requestSucceed(String TAG, Object CAtition, JSONArray t) {

	}




}
