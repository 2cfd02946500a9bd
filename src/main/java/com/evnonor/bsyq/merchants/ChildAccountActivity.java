/*
 * Screen with a back button that finishes it and an add button that opens ChildAccountAddActivity;
 * it registers with AppManager in init and calls finishActivity on destroy.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.tool.AppManager;

public class ChildAccountActivity extends Activity implements View.OnClickListener {
	private ImageView ivleft;
	private TextView tvadd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_childaccount);
		init();
	}

	private void init() {
		AppManager.getAppManager().addActivity(this);
		ivleft = (ImageView) findViewById(R.id.ivleft);
		tvadd = (TextView) findViewById(R.id.tvadd);
		tvadd.setOnClickListener(this);
		ivleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivleft:
			finish();
			break;

		// Each tap starts a new ChildAccountAddActivity, and this screen stays on the back stack
		// beneath it.
		case R.id.tvadd:
			Intent intent = new Intent(getApplication(), ChildAccountAddActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
