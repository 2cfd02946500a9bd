/*
 * First step of sign-up: the user ticks the agreement image, enters an 11-character phone number
 * and taps Next. Type from the Intent chooses the check: "1" calls the normal-user phone check,
 * any other value calls the merchant check. Both checks use the same request tag, so one branch of
 * the JSON requestSucceed handles them. A result code of 0 opens RegisterNextActivity with the
 * phone and Type; otherwise the server message is shown and the screen closes. requestFailure
 * shows the "message" from the server's error JSON.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener,NetVolleyManager.INetVolleyNotify{
    private ImageView ivleft, savePasswordCB;
    private TextView edaddress, tvNext, textview_xieyi;
    private EditText edphone;
    private ImageView ivaddress;
    /**
     * Read from the Intent in init; vcodeUseType and the check endpoint both branch on it by
     * calling equals, so it must be set before those methods run.
     */
    private String Type = "";
    private DialogUtils mWaitDialog;
    /**
     * Random tags: _CurrentID keys this listener in NetVolleyManager, and _SMS and
     * _NormalUserIsValid label the request kind so the reply handlers can tell them apart.
     */
    private String _SMS = UUID.randomUUID().toString();
    private String _CurrentID = UUID.randomUUID().toString();
    private String _NormalUserIsValid = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        Type = getIntent().getStringExtra("Type");
        ivleft = (ImageView) findViewById(R.id.ivleft);
        edaddress = (TextView) findViewById(R.id.edaddress);
        ivaddress = (ImageView) findViewById(R.id.ivaddress);
        edphone = (EditText) findViewById(R.id.edphone);
        savePasswordCB = (ImageView) findViewById(R.id.savePasswordCB);
        tvNext = (TextView) findViewById(R.id.tvNext);
        textview_xieyi = (TextView) findViewById(R.id.textview_xieyi);
        ivleft.setOnClickListener(this);
        ivaddress.setOnClickListener(this);
        savePasswordCB.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        textview_xieyi.setOnClickListener(this);
    }

    //获取验证码
    private void GetSms(String phone){
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        map.put("phone",phone);//手机号
        if (Type.equals("0")){
            map.put("vcodeUseType","2");
        }else {
            map.put("vcodeUseType","1");
        }
        NetVolleyManager.GetInstance().postObject(RegisterActivity.this, _CurrentID,_SMS, "https://www.shop-portal.example/api/services/app/Member/SendVcode",map);
    }
    //普通用户验证
    private void NormalUserIsValid(){
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        map.put("phone",edphone.getText().toString());
        Log.e("phone",map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(RegisterActivity.this, _CurrentID,_NormalUserIsValid, "https://www.shop-portal.example/api/services/app/Member/PhoneForNormalUserIsValid",map);
    }
    //商家验证
    private void ManagerAborigineIsValid(){
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        map.put("phone",edphone.getText().toString());
        Log.e("phone",map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(RegisterActivity.this, _CurrentID,_NormalUserIsValid, "https://www.shop-portal.example/api/services/app/Member/PhoneForManagerAborigineIsValid",map);
    }

    /**
     * Agreement state shown by savePasswordCB; Next does nothing but show a toast until it is
     * true.
     */
    Boolean isselect = false;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.savePasswordCB:
                if (isselect){
                    isselect = false;
                    savePasswordCB.setImageResource(R.mipmap.ivselectfalse);
                }else {
                    isselect = true;
                    savePasswordCB.setImageResource(R.mipmap.ivselelcetrue);
                }
                break;
            // Opens MainActivity with the agreement page URL and Tag "1".
            case R.id.textview_xieyi:
                Intent z=new Intent();
                z.putExtra("Url","https://www.shop-portal.example/article/agreement.html");
                z.putExtra("Tag","1");
                z.setClass(RegisterActivity.this, MainActivity.class);
                startActivity(z);
                break;
            case R.id.tvNext:
                if (isselect == false){
                    Toast.makeText(this,"请阅读并同意播商友圈用户服务协议",Toast.LENGTH_SHORT).show();
                }else {
                    // Only the length is checked here, so any 11 characters pass; shorter or
                    // longer input gets the prompt instead.
                    if (edphone.getText().length()!=11){
                        Toast.makeText(this,"请输入电话号码",Toast.LENGTH_SHORT).show();
                    }else {
                        if (Type.equals("1")){
                            this.NormalUserIsValid();
                        }else {
                            ManagerAborigineIsValid();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void requestSucceed(String requestId, Object requestType, HashMap map, String results) {
        if (requestId.equals(_CurrentID)) {
            if (requestType.equals(_SMS)) {
                Log.e("_Getsms", results);
            }
        }
    }

    @Override
    public void requestSucceed(String requestId, Object requestType, JSONArray array) {
        Log.e("_Getsms",array.toString());
    }

    @Override
    public void requestSucceed(String requestId, Object requestType, JSONObject object) {
        mWaitDialog.closeDialog();
        Log.e("_Getsms", object.toString());
        if (requestId.equals(_CurrentID)) {
            if (requestType.equals(_SMS)) {
                try {
                    String success=object.getString("success");
                    String error=object.getString("error");
                    JSONObject result1;
                    // Success needs "success" to be "true" and "error" to be JSON null, which
                    // getString returns as "null".
                    if (success.equals("true")&&error.equals("null")){
                        Intent intent=new Intent(this,RegisterNextActivity.class);
                        intent.putExtra("phone",edphone.getText().toString());
                        intent.putExtra("Type",Type);
                        startActivity(intent);
                    }else {
                        // On failure the details come from the nested error object. If "error"
                        // isn't an object, JSONException is caught and nothing is shown.
                        result1=object.getJSONObject("error");
                        Toast.makeText(this,result1.getString("details"),0).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestId.equals(_CurrentID)){
            if (requestType.equals(_NormalUserIsValid)){
                Log.e("_ManagerAbor",object.toString());
                try {
                    String success=object.getString("success");
                    String error=object.getString("error");
                    JSONObject result1;
                    // If success is not "true", nothing happens beyond the dialog closing above.
                    if (success.equals("true")&&error.equals("null")){
                        result1=object.getJSONObject("result");
                        // Code 0 lets registration go on. Any other code shows the server message
                        // and closes this screen.
                        if (result1.getInt("code")==0){
                            Intent intent=new Intent(this,RegisterNextActivity.class);
                            intent.putExtra("phone",edphone.getText().toString());
                            intent.putExtra("Type",Type);
                            startActivity(intent);
                        }else {
                            Toast.makeText(this,result1.getString("message"),0).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void requestFailure(String requestId, Object requestType, String error) {
        mWaitDialog.closeDialog();
        Log.e("_Getsms", error);
        JSONObject result1 = null;
        try {
            result1 = new JSONObject(error);
            result1 = result1.getJSONObject("error");
            Toast.makeText(this,result1.getString("message"),0).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in init, so AppManager stops tracking this instance.
        AppManager.getAppManager().finishActivity(this);
    }
}
