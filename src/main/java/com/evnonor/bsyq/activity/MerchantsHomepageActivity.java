/*
 * Shows the merchant home page. Tapping tvperfect opens HomeLoginActivity with the extra Type set
 * to "0", and the back key goes to the parent Main activity's Back method.
 */
package com.evnonor.bsyq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.evnonor.bsyq.HomeLoginActivity;
import com.evnonor.bsyq.Main;
import com.evnonor.bsyq.R;

public class MerchantsHomepageActivity extends Activity{
	private TextView tvperfect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchantshomepage);
		init();
	}

	private void init(){
		tvperfect = (TextView) findViewById(R.id.tvperfect);
		tvperfect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The application context starts the login screen; the value "0" is passed as a
				// string, not a number.
				Intent it = new Intent(getApplication(),HomeLoginActivity.class);
				it.putExtra("Type", "0");
				startActivity(it);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((Main) getParent()).Back();
		}
		// Every key is reported as unhandled, including back after Back has run.
		return false;
	}
	
}
