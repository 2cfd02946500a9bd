/*
 * Collects a phone number and passes it, with the Type extra from the launching intent, to
 * ForgetNextActivity. Tapping the next button checks only that the field is not empty and then
 * opens the next screen. GetSms posts the phone to the SendVcode endpoint through
 * NetVolleyManager, with this activity registered as listener under _CurrentID. A matching reply
 * that reports success also opens ForgetNextActivity with the same extras. A failure body that
 * parses as JSON has its error message shown in a toast. The activity registers with AppManager in
 * init and asks it to finish the activity in onDestroy.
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
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify{
    private ImageView ivleft;
    private TextView edaddress;
    private ImageView ivaddress;
    private EditText edphone;
    private TextView tvNext;
    //网络请求
    private String _SMS = UUID.randomUUID().toString();
    /**
     * _CurrentID is the listener key given to NetVolleyManager and _SMS is the request tag;
     * requestSucceed acts only when a reply carries both.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Filled from the "Type" intent extra in init; GetSms compares it with "0" to pick the code's
     * use type.
     */
    private String Type = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass);
        init();
    }

    private void GetSms(String phone){
        Map<String, String> map = new HashMap<String, String>();
        // Removing before adding leaves a single registration under _CurrentID even when this runs
        // more than once.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        map.put("phone", phone);
        // A Type of "0" sends vcodeUseType 11, and any other value sends 10.
        if (Type.equals("0")){
            map.put("vcodeUseType", "11");
        }else{
            map.put("vcodeUseType", "10");
        }
        NetVolleyManager.GetInstance().postObject(ForgetPassActivity.this, _CurrentID, _SMS, "https://www.shop.example/api/services/app/Member/SendVcode", map);
    }
    private void init() {
        Type = getIntent().getStringExtra("Type");
        AppManager.getAppManager().addActivity(this);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        edaddress = (TextView) findViewById(R.id.edaddress);
        ivaddress = (ImageView) findViewById(R.id.ivaddress);
        edphone = (EditText) findViewById(R.id.edphone);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvNext.setOnClickListener(this);
        ivaddress.setOnClickListener(this);
        ivleft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvNext:
                // Only emptiness is checked here, so any non-empty text is forwarded as the phone
                // number.
                if (edphone.getText().length() == 0){
                    Toast.makeText(this, "请输入电话号码", Toast.LENGTH_SHORT).show();
                }else {
                    intent = new Intent(getApplication(), ForgetNextActivity.class);
                    intent.putExtra("phone", edphone.getText().toString());
                    intent.putExtra("Type", Type);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void requestSucceed(String messageID, Object tag, JSONObject response) {
        Log.e("_Getsms", response.toString());
        // Replies to other requests or listeners sharing the manager are ignored.
        if (messageID.equals(_CurrentID) && tag.equals(_SMS)) {
            try {
                String success = response.getString("success");
                String error = response.getString("error");
                // Both fields are read as strings, so a JSON null error arrives as the text
                // "null"; any other combination leaves the user on this screen.
                if(success.equals("true")&&error.equals("null")){
                    Intent intent = new Intent(getApplication(), ForgetNextActivity.class);
                    intent.putExtra("phone", edphone.getText().toString());
                    intent.putExtra("Type", Type);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestSucceed(String messageID, Object tag, JSONArray response) {

    }

    @Override
    public void requestSucceed(String messageID, Object tag, HashMap headers, String body) {

    }

    @Override
    public void requestFailure(String messageID, Object tag, String error) {
        Log.e("_Getsms", error);

        try {
            // The failure text is parsed as JSON and error.message is shown; a body that is not
            // such JSON only prints a stack trace.
            JSONObject result = new JSONObject(error);
            Toast.makeText(this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (
                JSONException e)

        {
            e.printStackTrace();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
