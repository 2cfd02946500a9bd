/*
 * Lists the agreement, privacy and legal pages, and each row opens MainActivity with that page's
 * address in the Url extra and "1" in Tag. The left image closes the screen. The activity
 * registers with AppManager on create and hands itself back on destroy.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnonor.bsyq.tool.AppManager;

public class AgreementActivity extends Activity implements View.OnClickListener {
    private ImageView ivleft;
    private RelativeLayout rlayagreement,rlayprivacy,rlaylaw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // Paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        init();
    }

    private void init() {
        ivleft = (ImageView) findViewById(R.id.ivleft);
        rlayagreement = (RelativeLayout) findViewById(R.id.rlayagreement);
        rlayprivacy = (RelativeLayout) findViewById(R.id.rlayprivacy);
        rlaylaw = (RelativeLayout) findViewById(R.id.rlaylaw);
        ivleft.setOnClickListener(this);
        rlayagreement.setOnClickListener(this);
        rlayprivacy.setOnClickListener(this);
        rlaylaw.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        // Built before the switch and filled only by the row branches; the back branch leaves it
        // unused.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.ivleft:
                finish();
                break;
            case R.id.rlayagreement:
                intent.putExtra("Url", "https://www.vendorsite.example/article/agreement.html");
                // Every row sends the same Tag; only Url differs between branches.
                intent.putExtra("Tag", "1");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlayprivacy:
                intent.putExtra("Url", "https://www.vendorsite.example/article/privacy.html");
                intent.putExtra("Tag", "1");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlaylaw:
                intent.putExtra("Url", "https://www.vendorsite.example/article/legal.html");
                intent.putExtra("Tag", "1");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }
}
