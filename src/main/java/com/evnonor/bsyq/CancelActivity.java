package com.evnonor.bsyq;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.bsyq.fragment.CancelFragment;
import com.evnonor.bsyq.fragment.InputFragment;
import com.evnonor.bsyq.tool.AppManager;

import java.io.Serializable;

/**
 * User-side coupon redemption, started with the Serializable extra "CardItem" (CardAdapter's use
 * button, the page's onJSAppCancel). Two tabs share the item as their arguments: CancelFragment
 * (type the redemption code on a keypad; it finishes this activity after a successful exchange)
 * and InputFragment (show the order's QR code).
 */
public class CancelActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView ivleft;
    private TextView tvcode, tvqrcode;
    private CancelFragment cancel;
    private InputFragment input;
    private Serializable item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_host);
        AppManager.getAppManager().addActivity(this);
        item = getIntent().getSerializableExtra("CardItem");
        ivleft = (ImageView) findViewById(R.id.ivleft);
        tvcode = (TextView) findViewById(R.id.tvcode);
        tvqrcode = (TextView) findViewById(R.id.tvqrcode);
        ivleft.setOnClickListener(this);
        tvcode.setOnClickListener(this);
        tvqrcode.setOnClickListener(this);
        // A restored activity gets its fragments back from the fragment manager.
        cancel = (CancelFragment) getSupportFragmentManager().findFragmentByTag("CancelFragment");
        input = (InputFragment) getSupportFragmentManager().findFragmentByTag("InputFragment");
        if (savedInstanceState == null) {
            initFragment(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvcode:
                initFragment(0);
                break;
            case R.id.tvqrcode:
                initFragment(1);
                break;
        }
    }

    /** Shows tab 0 (code keypad) or 1 (QR code); each fragment is made on first show. */
    private void initFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (cancel != null) {
            transaction.hide(cancel);
        }
        if (input != null) {
            transaction.hide(input);
        }
        if (index == 0) {
            if (cancel == null) {
                cancel = new CancelFragment();
                cancel.setArguments(arguments());
                transaction.add(R.id.fl_cancel, cancel, "CancelFragment");
            } else {
                transaction.show(cancel);
            }
        } else {
            if (input == null) {
                input = new InputFragment();
                input.setArguments(arguments());
                transaction.add(R.id.fl_cancel, input, "InputFragment");
            } else {
                transaction.show(input);
            }
        }
        transaction.commitAllowingStateLoss();
        tvcode.setTextColor(index == 0 ? Color.parseColor("#FF6A00") : Color.parseColor("#666666"));
        tvqrcode.setTextColor(index == 1 ? Color.parseColor("#FF6A00") : Color.parseColor("#666666"));
    }

    private Bundle arguments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CardItem", item);
        return bundle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
