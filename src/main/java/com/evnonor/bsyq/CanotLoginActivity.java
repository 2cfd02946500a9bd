/*
 * Shows a fixed help screen for users who cannot log in, with contact instructions set as text at
 * runtime and a back arrow that closes the screen. The activity hands itself to AppManager in init
 * and again in onDestroy, so those two calls stay paired over its lifetime.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.bsyq.tool.AppManager;

public class CanotLoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canotlogin);
		init();
	}

	private void init() {
		AppManager.getAppManager().addActivity(this);
		TextView tvtevt = (TextView) findViewById(R.id.tvtevt);
		tvtevt.setText("无法登录怎么办？\n\n1.请直接拨打示例服务热线：400 000 0000 寻求帮忙。\n\n2.请将问题推送到 support@mail.example 邮箱，我们会在第一时间帮你解决问题");
		ImageView ivleft = (ImageView) findViewById(R.id.ivleft);
		ivleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
