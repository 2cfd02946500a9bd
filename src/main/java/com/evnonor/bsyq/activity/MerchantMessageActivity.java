/*
 * A menu screen with a back icon and two entries. Each entry opens MerchantsMessage with the
 * "Filter" extra set to "1" or "2". The back icon and the Back key both call BackHome on
 * getParent() cast to ReleaseActivity, so this screen must run embedded inside a ReleaseActivity.
 * The network callback interface is implemented with empty bodies, and nothing here issues a
 * request.
 */
package com.evnonor.bsyq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.merchants.MerchantsMessage;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantMessageActivity extends Activity implements NetVolleyManager.INetVolleyNotify,View.OnClickListener {
    private ImageView ivleft;
    private RelativeLayout rlaysecurities,rlayactivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_merchantmessage);
        init();
    }
    private void init() {
        ivleft= (ImageView) findViewById(R.id.ivleft);
        rlaysecurities= (RelativeLayout) findViewById(R.id.rlaysecurities);
        rlayactivity= (RelativeLayout) findViewById(R.id.rlayactivity);
        rlayactivity.setOnClickListener(this);
        rlaysecurities.setOnClickListener(this);
        ivleft.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivleft:
                ((ReleaseActivity)getParent()).BackHome();
                break;
            case R.id.rlaysecurities:
                Intent intent=new Intent(this,MerchantsMessage.class);
                // "1" for the rlaysecurities entry and "2" for rlayactivity are the only values
                // MerchantsMessage receives from here.
                intent.putExtra("Filter","1");
                startActivity(intent);
                break;
            case R.id.rlayactivity:
                Intent intent1=new Intent(this,MerchantsMessage.class);
                intent1.putExtra("Filter","2");
                startActivity(intent1);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                ((ReleaseActivity)getParent()).BackHome();
                return true;
        }
        // Only Back is consumed here; other keys reach the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * All four callbacks are empty, so any response routed to this listener is dropped.
     */
    @Override
    public void requestSucceed(String s, Object o, JSONObject result) {

    }

    @Override
    public void requestSucceed(String s, Object o, JSONArray result) {

    }

    @Override
    public void requestSucceed(String s, Object o, HashMap result, String error_code) {

    }

    @Override
    public void requestFailure(String s, Object o, String error) {

    }
}
