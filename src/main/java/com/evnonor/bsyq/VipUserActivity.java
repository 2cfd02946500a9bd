/*
 * Shows a VIP white list passed in as a JSON string under the Intent extra "string". On confirm,
 * it opens an SMS composer addressed to every listed phone, with the supplied message text. Init
 * parses the JSON once into data and sms, and onClick only reads them.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.bsyq.adapter.VipUserAdapter;
import com.evnonor.bsyq.model.VipUserItem;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipUserActivity extends Activity implements View.OnClickListener {
    private ImageView ivleft;
    private MyGridView gv;
    private TextView tvconfirm,tventry;
    private VipUserAdapter adapter;
    private ArrayList<VipUserItem> data;
    private String sms;
    private String jsonString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipuser);
        Init();
    }

    private void Init(){
        AppManager.getAppManager().addActivity(this);
        ivleft = findViewById(R.id.ivleft);
        gv = findViewById(R.id.gv);
        tvconfirm = findViewById(R.id.tvconfirm);
        tventry = findViewById(R.id.tventry);

        ivleft.setOnClickListener(this);
        tvconfirm.setOnClickListener(this);

        gv.setFocusable(false);
        Intent intent = getIntent();
        jsonString = intent.getStringExtra("string");
        try {
            // Reads sms first, then whiteList; if either is missing, the exception leaves data
            // null and the grid empty.
            JSONObject json = new JSONObject(jsonString);
            sms = json.getString("sms");
            JSONArray whiteList = json.getJSONArray("whiteList");
            data = new ArrayList<VipUserItem>();
            for (int i=0; i<whiteList.length(); i++){
                JSONObject jsonObject = whiteList.getJSONObject(i);
                VipUserItem vipUserItem = new VipUserItem();
                vipUserItem.setName(jsonObject.getString("name"));
                vipUserItem.setPhone(jsonObject.getString("phone"));
                data.add(vipUserItem);
            }
            adapter = new VipUserAdapter(this,data);
            gv.setAdapter(adapter);
            // The count shown is the number of white-list entries parsed.
            tventry.setText("录入VIP 共计 "+data.size()+" 人");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivleft:                    //跳出
                finish();
                break;
            case R.id.tvconfirm:               //完成
                // data is null only when parsing failed before the list was created; confirm then
                // does nothing.
                if (data == null) {
                    break;
                }
                String phoneNumber = "";
                // Joins phones with ';' and leaves a trailing separator, so phones A and B give
                // "A;B;"; an empty list gives "smsto:" with no recipient.
                for (int i=0; i<data.size(); i++){
                    phoneNumber+=data.get(i).getPhone()+";";
                }
                Log.e("phoneNumber",phoneNumber);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                //设置信息内容
                smsIntent.putExtra("sms_body", sms);
                startActivity(smsIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
