/*
 * Lets the user choose a crop region of the image at BsApplication.photoUri inside a
 * ClipImageLayout set to a 10 and 7 proportion. OK clips the image into a field and returns result
 * code 3 with no Intent data. Cancel finishes without setting a result, which the caller receives
 * as RESULT_CANCELED.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.ClipImageLayout;

public class CropActivity extends Activity{
	
    private ClipImageLayout mClipImageLayout; 
	private String tempCropFilePath;
	private String noticeImagePath = null;
	private String classId;
	private Context context;
	private Button bt_cancel,bt_ok;
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		init();
	}
	private void init(){
		AppManager.getAppManager().addActivity(this);
		bt_cancel = (Button) findViewById(R.id.bt_photo_cancle);
		bt_ok = (Button) findViewById(R.id.bt_photo_ok);
		Bundle data = getIntent().getExtras();
		// The launching Intent must carry extras: getExtras() returns null otherwise, and this
		// line throws.
		String path=(String) data.get("path");
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setHorizontalPadding(1);
        mClipImageLayout.setProportion(10,7);
        mClipImageLayout.setImageDrawable(getContentResolver(),BsApplication.photoUri);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clipped bitmap stays in this activity; the caller gets only result code 3.
				bitmap = mClipImageLayout.clip();
				setResult(3,null);
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from AppManager, which init registered it with.
		AppManager.getAppManager().finishActivity(this);
	}
}
