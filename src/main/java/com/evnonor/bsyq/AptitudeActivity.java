/*
 * Lists two qualification pages; each row opens MainActivity with that page's address in Url and
 * "1" in Tag. The left image finishes the screen. AppManager tracks the activity from create to
 * destroy.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnonor.bsyq.tool.AppManager;

public class AptitudeActivity extends Activity implements View.OnClickListener {
    private ImageView ivleft;
    private RelativeLayout rlaybusiness,rlaythe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aptitude);
        AppManager.getAppManager().addActivity(this);
        init();
    }

    private void init() {
        ivleft = (ImageView) findViewById(R.id.ivleft);
        rlaybusiness = (RelativeLayout) findViewById(R.id.rlaybusiness);
        rlaythe = (RelativeLayout) findViewById(R.id.rlaythe);
        ivleft.setOnClickListener(this);
        rlaybusiness.setOnClickListener(this);
        rlaythe.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        // Shared by both row branches, which set Url, Tag and the target class before starting it.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.ivleft:
                finish();
                break;
            case R.id.rlaybusiness:
                intent.putExtra("Url", "https://www.vendorsite.example/article/license.html");
                intent.putExtra("Tag", "1");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlaythe:
                intent.putExtra("Url", "https://www.vendorsite.example/article/icp.html");
                intent.putExtra("Tag", "1");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }
}
