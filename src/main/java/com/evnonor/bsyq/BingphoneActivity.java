package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;

/**
 * First step of binding a phone number to the signed-in account: takes the phone number and
 * passes it, with the "Type" extra it was started with, on to PhoneNameActivity, which sends the
 * SMS code and sets the phone login (auth/UpdateUsernameAndPasswordForWexinUser).
 * PhoneNameActivity then closes this screen too: TopPop(2) for "My" (it and this screen),
 * TopPop(3) for "Login" (also the login screen).
 */
public class BingphoneActivity extends Activity implements View.OnClickListener {
    private ImageView ivleft;
    private EditText edphone;
    private TextView tvNext;
    private String Type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingphone);
        AppManager.getAppManager().addActivity(this);
        init();
    }

    private void init() {
        Type = getIntent().getStringExtra("Type");
        // MyFragment starts this screen without a Type. It is the twin of MyActivity ("My"), so
        // it gets the same unwinding.
        if (Type == null) {
            Type = "My";
        }
        ivleft = (ImageView) findViewById(R.id.ivleft);
        edphone = (EditText) findViewById(R.id.edphone);
        tvNext = (TextView) findViewById(R.id.tvNext);
        ivleft.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvNext:
                String phone = edphone.getText().toString().trim();
                if (phone.length() == 0) {
                    Toast.makeText(this, "请输入电话号码", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplication(), PhoneNameActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("Type", Type);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
