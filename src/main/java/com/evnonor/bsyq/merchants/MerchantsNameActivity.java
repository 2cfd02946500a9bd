/*
 * Edits the enterprise name and returns it to the calling screen. The field is prefilled from
 * "enterpriseName" in the "User" preferences, and a stored text of "null" shows as an empty field.
 * Cancel clears the field. Confirm rejects empty text, and otherwise returns the text under the
 * "result" extra with result code 2. The prompt button opens a dialog that lists the naming rules.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;

/**
 * 企业名称
 */

public class MerchantsNameActivity extends Activity implements View.OnClickListener {

    private ImageView ivleft;
    private TextView ivprompt,tvcancel,tvdetermine;
    private boolean isprompt = false;
    private SharedPreferences share;
    private EditText edput;
    private RelativeLayout rlayprompt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_merchantsname);
        init();
    }
    private void init() {

        AppManager.getAppManager().addActivity(this);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        edput = (EditText) findViewById(R.id.edput);
        tvcancel = (TextView) findViewById(R.id.tvcancel);
        tvdetermine = (TextView) findViewById(R.id.tvdetermine);
        rlayprompt = (RelativeLayout) findViewById(R.id.rlayprompt);
        ivprompt = (TextView) findViewById(R.id.ivprompt);
        ivprompt.setText("?");
        ivprompt.setOnClickListener(this);
        tvcancel.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        tvdetermine.setOnClickListener(this);

        // Mode 0 is Context.MODE_PRIVATE; a missing key gives the empty string.
        share = this.getSharedPreferences("User",0);
        String enterpriseName = share.getString("enterpriseName","");
        // The stored value is compared with the four-character text "null", not a Java null.
        if (enterpriseName.equals("null")){
            edput.setText("");
        }else {
            edput.setText(enterpriseName);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivleft://返回
                finish();
                break;
            case R.id.tvcancel://取消
                // Only clears the field; the activity stays open and no result is set.
                edput.setText("");
                break;
            case R.id.tvdetermine://确定
                // Only zero length is rejected, so text made only of spaces is accepted and
                // returned as typed.
                if (edput.getText().toString().length() == 0){
                    Toast.makeText(this,"请输入企业名称",Toast.LENGTH_LONG).show();
                    return;
                }
                Intent  intent = new Intent();
                intent.putExtra("result",edput.getText().toString());
                // Result code 2 is a custom value, so the caller must check for 2 and then read
                // "result".
                setResult(2,intent);
                finish();
                break;
            case R.id.ivprompt://提示按钮
                new AlertDialog(this).builder()
                        .setTitle("温馨提示")
                        .setMsg("1.企业名称是一家企业的主体和对外的品牌主体称呼，一家企业可以有多家不同地址的门店，但企业名称是唯一且统一对外的主体称呼；\n" +
                                "2.企业名称应与企业对外宣称的叫法、店招等保持一致；\n" +
                                "3.不能出现“微信”、“淘宝”、“代理”等被屏蔽的词汇；\n" +
                                "4.不使用国家法律法规禁止的违规词、敏感词；")
                        .setMsgGravity(Gravity.LEFT)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            // The button handler adds no behaviour of its own.
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                break;
        }
    }

}
