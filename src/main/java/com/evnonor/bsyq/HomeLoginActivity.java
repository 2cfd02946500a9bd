/*
 * Entry screen that offers either registration or login. It passes the "Type" extra it was started
 * with, unchanged, to RegisterActivity or LoginActivity, which use it to pick the kind of account.
 * It adds itself to AppManager when created and removes itself when destroyed.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evnonor.bsyq.tool.AppManager;

public class HomeLoginActivity extends Activity implements View.OnClickListener {
    private TextView tvRegistered, tvlogin;
    private String Type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homelogin);
        Init();
    }

    private void Init() {
        AppManager.getAppManager().addActivity(this);
        // getStringExtra returns null when the extra is absent. Whatever arrives is forwarded as
        // it is by both branches of onClick.
        Type = getIntent().getStringExtra("Type");
        tvRegistered = (TextView) findViewById(R.id.tvRegistered);
        tvlogin = (TextView) findViewById(R.id.tvlogin);
        tvlogin.setOnClickListener(this);
        tvRegistered.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tvRegistered:
                intent = new Intent(getApplication(), RegisterActivity.class);
                intent.putExtra("Type", Type);
                startActivity(intent);
                break;
            case R.id.tvlogin:
                intent = new Intent(getApplication(), LoginActivity.class);
                intent.putExtra("Type", Type);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears the merchant-login flag and broadcasts the action "HomeReceiver" with
            // extra "tpye" set to 0. The event is then still handed to the default key handling,
            // so the activity does not consume it.
            BsApplication.isloginmerchants = false;
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("HomeReceiver");
            intent.putExtra("tpye", 0);
            HomeLoginActivity.this.sendBroadcast(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
