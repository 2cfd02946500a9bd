/*
 * Lists the main account's sub-accounts in a grid and offers a button that opens
 * ChildAccountAddActivity to add one. The list is fetched on every onResume, so it loads on first
 * display and again after returning from the add screen. Replies arrive through the
 * INetVolleyNotify callbacks and are matched by request id and tag. An empty result shows the
 * placeholder layout and the add button; otherwise the grid is shown. MyHandler can reset or
 * advance the page index and then fetch again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.MyBaseAdapter;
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

public class ManagementAccount extends Activity implements NetVolleyManager.INetVolleyNotify,MPullToRefreshView.OnFooterRefreshListener,MPullToRefreshView.OnHeaderRefreshListener,View.OnClickListener{

    private ImageView ivleft;
    /**
     * Random tag marking the sub-user list request; the method with the same name sends it.
     */
    private   String GetAllSubUser = UUID.randomUUID().toString();
    private   String _CurrentID = UUID.randomUUID().toString();
    private   ArrayList<ChildUser> retList = new ArrayList<ChildUser>();
    private   Gson gson = new Gson();
    /**
     * Page number, where each request skips index*10 users, so index 1 starts from the 11th; only
     * MyHandler changes it.
     */
    private   int index = 0;
    private LinearLayout llayshow;
    private TextView tvadd;
    private MyBaseAdapter adapter;
    private MyGridView gv;
    private DialogUtils mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managementaccount);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume is what refreshes the list after a sub-account has been added.
        GetAllSubUser();
    }

    private void init(){
        AppManager.getAppManager().addActivity(this);
        ivleft=(ImageView)findViewById(R.id.ivleft);
        mWaitDialog= new DialogUtils(this);
        mWaitDialog.closeDialog();
        gv=(MyGridView)findViewById(R.id.gv);
        tvadd=(TextView)findViewById(R.id.tvadd);
        llayshow=(LinearLayout)findViewById(R.id.llayshow);
        tvadd.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        gv.setFocusable(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    private   void GetAllSubUser(){
        mWaitDialog.closeDialog();
        Map<String,String> map=new HashMap<String,String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // Requests one page of up to ten sub-users for the current index; the reply goes to
        // requestSucceed or requestFailure.
        NetVolleyManager.GetInstance().getobjactmToken(this, _CurrentID, GetAllSubUser, "https://www.shop.example/api/services/app/ShopManagerMember/GetAllSubUser?maxResultCount=10&filter=&skipCount="+index*10);

    }
    @Override
    public void onFooterRefresh(MPullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(MPullToRefreshView view) {

    }

    @Override
    public void requestSucceed(String requestId, Object tag, JSONObject response) {
        mWaitDialog.closeDialog();
        // Only responses under this activity's id and the list tag are handled here.
        if(requestId.equals(_CurrentID)&& tag.equals(GetAllSubUser)){
            try {
                String success=response.getString("success");
                String error=response.getString("error");
                if(success.equals("true")&& error.equals("null")) {
                    ChildUser not = null;
                    JSONArray jsonArray=response.getJSONObject("result").getJSONArray("items");
                    // An empty page hides the grid and shows the placeholder and the add button;
                    // retList keeps its earlier contents in that case.
                    if(jsonArray.length()==0){
                       llayshow.setVisibility(View.VISIBLE);
                        gv.setVisibility(View.GONE);
                        tvadd.setVisibility(View.VISIBLE);
                    }else {
                        // A non-empty page replaces the list instead of appending to it, so the
                        // grid shows only the latest page.
                        retList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            not = new ChildUser();
                            not.nickname = jsonArray.getJSONObject(i).getString("nickname");
                            not.password = jsonArray.getJSONObject(i).getString("password");
                            // getInt throws if shopId or userId is missing, and the catch below
                            // then ends parsing of the whole page.
                            not.shopId = jsonArray.getJSONObject(i).getInt("shopId");
                            not.userId = jsonArray.getJSONObject(i).getInt("userId");
                            retList.add(not);
                        }
                        adapter=new MyBaseAdapter(this,retList);
                        gv.setAdapter(adapter);
                        llayshow.setVisibility(View.GONE);
                        gv.setVisibility(View.VISIBLE);
                    }
                }else {
                    Toast.makeText(this,response.getJSONObject("error").getString("details"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestSucceed(String requestId, Object tag, JSONArray response) {

    }

    @Override
    public void requestSucceed(String requestId, Object tag, HashMap response, String cook) {

    }
 /**
  * Reads a boolean under "key" from the message bundle: true resets to the first page, and false
  * or absent moves to the next page; the list is then fetched again. With index 3, a false message
  * makes the next request skip 40 users.
  */
 public class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Boolean isrefresh = msg.getData().getBoolean("key");
            if (isrefresh == true) {
                index = 0;
            } else {
                index++;
            }
            GetAllSubUser();
        }
    }


    @Override
    public void requestFailure(String requestId, Object tag, String error) {
        // Shows error.message from the failure text when it parses as JSON; otherwise only a stack
        // trace is printed.
        mWaitDialog.closeDialog();
        Log.e("_Getsms", error);
        try {
            Toast.makeText(this,new JSONObject(error).getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvadd:
                // Opens the add screen; when that screen finishes, onResume here fetches the list
                // again.
                startActivity(new Intent(getApplication(),ChildAccountAddActivity.class));
                break;
        }
    }
}
