/*
 * Shows the message home screen, where two rows each open MyMessAgeActivity. The activity row
 * passes Filter "2" and the securities row passes "1", which sets the list's title and the
 * messages it asks for. The back image closes the screen, and the activity joins AppManager in
 * onCreate and leaves it in onDestroy.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnonor.bsyq.tool.AppManager;

/**
 * 我的消息
 */

public class MyMessAgeHomeActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rlaysecurities, rlayactivity;
    private ImageView ivleft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessagehome);
        AppManager.getAppManager().addActivity(this);
        init();
    }

    private void init() {
        rlaysecurities = (RelativeLayout) findViewById(R.id.rlaysecurities);
        rlayactivity = (RelativeLayout) findViewById(R.id.rlayactivity);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);
        rlayactivity.setOnClickListener(this);
        rlaysecurities.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.rlayactivity:
                // Filter is passed as a String; MyMessAgeActivity compares it with "2" and puts it
                // into the request url.
                Intent ite1 = new Intent(getApplication(), MyMessAgeActivity.class);
                ite1.putExtra("Filter", "2");
                startActivity(ite1);
                break;
            case R.id.rlaysecurities:
                Intent ite = new Intent(getApplication(), MyMessAgeActivity.class);
                ite.putExtra("Filter", "1");
                startActivity(ite);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
