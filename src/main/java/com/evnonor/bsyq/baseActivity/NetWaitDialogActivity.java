/*
 * Shows the loading layout as this activity's content and builds a separate loading dialog from a
 * second inflation of that layout. The dialog gets the tip text, a style, full width, wrapped
 * height, centre gravity and a window animation. The dialog lives in a static field with this
 * activity as its owner, and onDestroy clears it only when this activity owns it.
 */
package com.evnonor.bsyq.baseActivity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnonor.bsyq.R;

public class NetWaitDialogActivity extends Activity {

	/**
	 * Static, so every instance of this activity shares one slot, and the newest onCreate replaces
	 * the previous dialog.
	 */
	private static Dialog instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// A second copy is inflated because the first one is already attached as this activity's
		// content view.
		View loadingView = layoutInflater
				.inflate(R.layout.dialog_loading, null);
		LinearLayout dialog_loading = (LinearLayout) loadingView
				.findViewById(R.id.dialog_loading_view);
		TextView tipTextView = (TextView) loadingView
				.findViewById(R.id.tipTextView);
		tipTextView.setText("加载中...");

		instance = new Dialog(this, R.style.MyDialogStyle);
		instance.setOwnerActivity(this);
		instance.setCancelable(true);
		instance.setCanceledOnTouchOutside(false);
		instance.setContentView(dialog_loading, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		Window window = instance.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);

		window.setWindowAnimations(R.style.PopWindowAnimStyle);

	}

	@Override
	protected void onDestroy() {
		// The owner check stops an older instance's onDestroy from dismissing or clearing a dialog
		// that a newer instance created.
		if (instance != null && instance.getOwnerActivity() == this) {
			if (instance.isShowing()) {
				instance.dismiss();
			}
			instance = null;
		}
		super.onDestroy();
	}

}
