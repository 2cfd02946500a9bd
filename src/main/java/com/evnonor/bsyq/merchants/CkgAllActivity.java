/*
 * Shows the caller's list of pictures, passed as the Serializable extra "pictures", in a grid
 * through CkgAllAdapter; the back icon closes the screen.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.CkgAllAdapter;
import com.evnonor.bsyq.model.PicturesItem;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.MyGridView;

import java.util.ArrayList;

public class CkgAllActivity extends Activity implements View.OnClickListener{

    private ImageView ivleft;
    private MyGridView gv;
    private CkgAllAdapter adapter;
    private ArrayList<PicturesItem> pictures=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckgall);
        // Registered with AppManager here and removed again in onDestroy.
        AppManager.getAppManager().addActivity(this);
        init();
    }

    private void init(){
        ivleft=(ImageView) findViewById(R.id.ivleft);
        gv=(MyGridView) findViewById(R.id.gv);

        ivleft.setOnClickListener(this);
        // Replaces the initial empty list with the caller's list; the cast expects an ArrayList of
        // PicturesItem, and a missing extra gives null.
        pictures = (ArrayList<PicturesItem>) getIntent().getSerializableExtra("pictures");
        adapter=new CkgAllAdapter(this,pictures);
        gv.setAdapter(adapter);
        gv.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivleft:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
