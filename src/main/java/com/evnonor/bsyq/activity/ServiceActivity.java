package com.evnonor.bsyq.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.fragment.ServiceFragment;
import com.evnonor.bsyq.tool.AppManager;

/**
 * The consumer customer-service chat (HomeActivity ivhomesever): hosts ServiceFragment, the
 * hosted chat page in an X5 WebView.
 */
public class ServiceActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        AppManager.getAppManager().addActivity(this);
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, new ServiceFragment(), "ServiceFragment")
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view exists from here on. The fragment leaves its back arrow without an
        // action and its WebView consumes every key-up, Back included, so the arrow is what
        // closes the chat.
        findViewById(R.id.ivleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
