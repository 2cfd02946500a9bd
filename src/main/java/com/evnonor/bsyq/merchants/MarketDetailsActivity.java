/*
 * Shows the market details screen: it inflates its layout, looks up the title, tvread, icon and
 * back views, and closes when the left icon is tapped. Like the list screen, it registers with
 * AppManager in onCreate and calls finishActivity in onDestroy.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.tool.AppManager;

public class MarketDetailsActivity extends Activity implements View.OnClickListener{
	
	private ImageView ivleft;
	private TextView tvtitle;
	private TextView tvread;
	private ImageView ivicon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketdetails);
		AppManager.getAppManager().addActivity(this);
		// Init must run after setContentView, because findViewById only finds views in the layout
		// that has already been inflated.
		Init();
	}

	private void Init() {
		ivleft=(ImageView) findViewById(R.id.ivleft);
		tvtitle=(TextView) findViewById(R.id.tvtitle);
		tvread=(TextView)findViewById(R.id.tvread);
		ivicon=(ImageView) findViewById(R.id.ivicon);
		ivleft.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
