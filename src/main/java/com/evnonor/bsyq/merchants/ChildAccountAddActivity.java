/*
 * Lets the signed-in main account create a sub-account bound to one of its stores. On creation the
 * activity pages through the account's stores ten at a time and collects them into retList. It
 * shows them in a grid whose adapter reports the chosen store back through notifyDataSetChanged.
 * The confirm button checks the name, the password and the store choice, then posts the
 * registration. Both requests go through the shared NetVolleyManager under the same request id,
 * and requestSucceed tells them apart by their tag; a successful registration closes the screen,
 * and a failure shows the server's message.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.ManagementStoreAdapter;
import com.evnonor.bsyq.listener.StoreListe;
import com.evnonor.bsyq.model.MercharUser;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildAccountAddActivity extends Activity implements View.OnClickListener,NetVolleyManager.INetVolleyNotify,StoreListe{

    private EditText edverify,edpass;
    private ImageView ivleft,ivvisible,ivimage;
    private MyGridView gv;
    private TextView tvconfirm;
    private DialogUtils mWaitDialog;
    private SharedPreferences share;
    /**
     * Both are read from the "User" preferences in init: accountNumber is sent as userName, and
     * shopId is the fallback store id when no store has been picked.
     */
    private String shopId,accountNumber;
    private  RelativeLayout rlaystore;
    /**
     * Random tag for the registration request, matched in requestSucceed to route its response.
     */
    private   String _RegisterSubUser = UUID.randomUUID().toString();
    /**
     * Request id under which this activity registers as listener; both requests share it, so only
     * the tag separates their responses.
     */
    private   String _CurrentID = UUID.randomUUID().toString();
    private   ArrayList<MercharUser> retList = new ArrayList<MercharUser>();
    /**
     * Zero-based page number for the store list; each request skips index*10 stores, so index 2
     * starts from the 21st store.
     */
    private   int index = 0;
    private   String _GetShop = UUID.randomUUID().toString();
    private ManagementStoreAdapter adapter;
    /**
     * Store chosen in the grid, set through notifyDataSetChanged; while it is null, confirmation
     * is refused with a toast.
     */
    private MercharUser user=null;
    /**
     * Whether the store grid is shown; each tap on rlaystore flips it along with the grid's
     * visibility and arrow icon.
     */
    boolean Listvisible=false;
    /**
     * Whether the password is shown as plain text; each tap on ivvisible flips it.
     */
    Boolean isible=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_childaccountadd);
        init();
    }

    private void init(){
        AppManager.getAppManager().addActivity(this);
        mWaitDialog= new DialogUtils(this);
        mWaitDialog.closeDialog();
        edverify=(EditText)findViewById(R.id.edverify);
        edpass=(EditText)findViewById(R.id.edpass);
        ivvisible=(ImageView)findViewById(R.id.ivvisible);
        tvconfirm=(TextView)findViewById(R.id.tvconfirm);
        ivleft=(ImageView)findViewById(R.id.ivleft);
        gv=(MyGridView) findViewById(R.id.gv);
        rlaystore=(RelativeLayout)findViewById(R.id.rlaystore);

        ivvisible.setOnClickListener(this);
        ivimage=(ImageView)findViewById(R.id.ivimage);
        tvconfirm.setOnClickListener(this);
        rlaystore.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        share = getSharedPreferences("User", Context.MODE_PRIVATE);
        shopId=share.getString("shopId","");
        accountNumber=share.getString("accountNumber","");
        // Starts loading the first page of stores once the views and saved account values are in
        // place.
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
        // Drops this activity's listener registration for _CurrentID from the shared manager as
        // the screen is destroyed.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        AppManager.getAppManager().finishActivity(this);
    }

    private   void GetAllSubShop()
    {
        mWaitDialog.Show();
        Map<String,String> map=new HashMap<String,String>();
        // Re-registers this activity as listener for _CurrentID before each request, removing any
        // earlier entry first, since this method runs again for every further page.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // Fetches one page of at most ten stores with skipCount index*10; the reply reaches
        // requestSucceed tagged _GetShop, or requestFailure.
        NetVolleyManager.GetInstance().getobjactmToken(this, _CurrentID, _GetShop, "https://www.shop.example/api/services/app/ShopManager/GetAll?maxResultCount=10&filter=&skipCount="+index*10);

    }
    private   void GetRegisterSubUser()
    {
        mWaitDialog.Show();
        Map<String,String> map=new HashMap<String,String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // The main account number, the entered nickname and the raw password form the registration
        // body.
        map.put("userName", accountNumber);
        map.put("nickname", edverify.getText().toString());
        map.put("password", edpass.getText().toString());
        // Sends the selected store's id as a string, and falls back to the saved shopId only when
        // no store has been selected.
        if(user==null){
             map.put("shopId", shopId);
        }else{
            map.put("shopId", user.getId()+"");
        }

        NetVolleyManager.GetInstance().postObjectmToken(this,_CurrentID, _RegisterSubUser, "https://www.shop.example/api/services/app/ShopManagerMember/RegisterSubUser", map,null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivleft:
                finish();
                break;
            case R.id.ivvisible:
                if(!isible){
                    isible=true;
                    edpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor back to the end of the password after its transformation
                    // method is switched.
                    edpass.setSelection(edpass.getText().toString().length());
                    ivvisible.setImageResource(R.mipmap.open);
                }else {
                    isible=false;
                    edpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edpass.setSelection(edpass.getText().toString().length());
                    ivvisible.setImageResource(R.mipmap.closed);
                }
                break;
            case R.id.tvconfirm:
                // An empty store list means the main account has no store yet, so registration is
                // refused before any field is checked.
                if(retList.size()==0){
                    Toast.makeText(this, "请先创建店铺", Toast.LENGTH_SHORT).show();
                }else {
                    if(edverify.getText().toString().length()==0) {
                        Toast.makeText(this, "请输入子账号名称", Toast.LENGTH_SHORT).show();
                    }else  if(edpass.getText().toString().length()<6) {
                        Toast.makeText(this, "请输入6-16位组合密码", Toast.LENGTH_SHORT).show();
                    }else  if(edpass.getText().toString().length()>16) {
                        Toast.makeText(this, "请输出6-16位组合密码", Toast.LENGTH_SHORT).show();
                    }else  if(user==null) {
                        Toast.makeText(this, "请选择授权店铺", Toast.LENGTH_SHORT).show();
                    }else{
                        // Disabling the button keeps repeated taps from sending a second
                        // registration; the response or failure callback enables it again.
                        tvconfirm.setClickable(false);
                        GetRegisterSubUser();
                    }
                }
                break;
            case R.id.rlaystore:
                if(Listvisible){
                    Listvisible=false;
                    gv.setVisibility(View.GONE);
                    ivimage.setImageResource(R.mipmap.up_icon);
                }else {
                    Listvisible=true;
                    gv.setVisibility(View.VISIBLE);
                    ivimage.setImageResource(R.mipmap.down_icon);
                }
                break;
        }
    }

    // 网络请求成功 回调
    @Override
    public void requestSucceed(String requestId, Object tag, JSONObject response) {
        mWaitDialog.closeDialog();
        if(requestId.equals(_CurrentID)&& tag.equals(_RegisterSubUser)){
            // Whatever the registration outcome, the confirm button becomes usable again.
            tvconfirm.setClickable(true);
            Log.e("_GetChoiceness",response.toString());
            try {
                String success=response.getString("success");
                String error=response.getString("error");
                // Success needs success "true" and a JSON null error, which getString returns as
                // the text "null"; otherwise the error object's details are shown.
                if(success.equals("true")&& error.equals("null")) {
                    Toast.makeText(getApplication(),"注册成功",Toast.LENGTH_LONG).show();
                    // Closing returns to the caller; ManagementAccount fetches its list again in
                    // onResume, so the new sub-account appears there.
                    finish();
                }else {
                    Toast.makeText(this,response.getJSONObject("error").getString("details"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(requestId.equals(_CurrentID)&& tag.equals(_GetShop)) {
            try {
                String success=response.getString("success");
                String error=response.getString("error");
                if(success.equals("true")&& error.equals("null")) {
                    MercharUser user;
                    // Each item becomes a MercharUser; the numeric codes use optInt, so a missing
                    // one becomes 0, while a missing text field or id throws JSONException and the
                    // catch drops the rest of the page.
                    JSONArray jsonArray=response.getJSONObject("result").getJSONArray("items");
                    for (int i=0;i<jsonArray.length();i++){
                        user=new MercharUser();
                        user.setName(jsonArray.getJSONObject(i).getString("name"));
                        user.setSignPictureId(jsonArray.getJSONObject(i).optInt("signPictureId"));
                        user.setSignPictureUrl(jsonArray.getJSONObject(i).getString("signPictureUrl"));
                        user.setProvinceCode(jsonArray.getJSONObject(i).optInt("provinceCode"));
                        user.setCityCode(jsonArray.getJSONObject(i).optInt("cityCode"));
                        user.setDistrictCode(jsonArray.getJSONObject(i).optInt("districtCode"));
                        user.setDetailAddress(jsonArray.getJSONObject(i).getString("detailAddress"));
                        user.setScopeOfBusiness(jsonArray.getJSONObject(i).getString("scopeOfBusiness"));
                        user.setPhoneNumber(jsonArray.getJSONObject(i).getString("phoneNumber"));
                        user.setBusinessHours(jsonArray.getJSONObject(i).getString("businessHours"));
                        user.setBusinessCycle(jsonArray.getJSONObject(i).optInt("businessCycle"));
                        user.setId(jsonArray.getJSONObject(i).getInt("id"));
                        // Stores are appended, so retList grows across pages instead of being
                        // replaced.
                        retList.add(user);
                    }
                    // A new adapter over the whole accumulated list is set after every page, with
                    // this activity as its store-selection listener.
                    adapter=new ManagementStoreAdapter(this,retList,this,-1);
                    gv.setAdapter(adapter);
                    // A full page of ten may mean more stores, so the next page is requested; 23
                    // stores arrive as pages of 10, 10 and 3, and with exactly 20 a third request
                    // returns none.
                    if(jsonArray.length()==10){
                        index++;
                        GetAllSubShop();
                    }
                    // Only an empty first page can reach this dialog, because later pages are
                    // requested only after ten stores were already added.
                    if(retList.size()==0) {
                        new AlertDialog(this).builder()
                                .setTitle("提示").setMsg("当前主账号没有创建有店铺，请先创建一个店铺！")
                                .setPositiveButton("去创建", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent();
                                        // Opens MainActivity with the store list page URL and tag
                                        // "2"; this screen stays open underneath.
                                        intent.putExtra("Url","https://www.shop.example/index.html#/store/list");
                                        intent.putExtra("Tag", "2");
                                        intent.setClass(getApplication(),MainActivity.class);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }

                }else {
                    Toast.makeText(this,response.getJSONObject("error").getString("details"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 请求失败 回调
    @Override
    public void requestFailure(String requestId, Object tag, String error) {
        mWaitDialog.closeDialog();
        // Re-enables the confirm button after any failed request, including a failed store-list
        // request.
        tvconfirm.setClickable(true);
        Log.e("_Getsms", error);
        try {
            // The failure text is parsed as JSON and its error.message is shown; text that does
            // not parse only prints a stack trace.
            Toast.makeText(this,new JSONObject(error).getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestSucceed(String requestId, Object tag, JSONArray response) {

    }

    @Override
    public void requestSucceed(String requestId, Object tag, HashMap map, String response) {
    }

    /**
     * StoreListe callback: the adapter gets this activity as listener, and the store passed in
     * becomes the one checked on confirm and sent as shopId.
     */
    @Override
    public void notifyDataSetChanged(MercharUser user) {
        this.user=user;
    }
}
