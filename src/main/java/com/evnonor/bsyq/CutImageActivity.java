/*
 * Loads the image at BsApplication.photoUri into a ZoomImageView and offers back and submit
 * buttons. Submit shows a toast and returns result code 3 with no data. Back finishes without
 * setting a result, which the caller receives as RESULT_CANCELED. If the image can't be read, the
 * activity closes at once.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.ChoiceBorderView;
import com.evnonor.bsyq.view.ZoomImageView;

import java.io.IOException;

public class CutImageActivity extends Activity implements View.OnClickListener{
	
	private ImageButton ivback;  
	private ZoomImageView zoomimage;
	private ChoiceBorderView cbimage;
    private Button btnsub;
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details);
		init();
	}
	private void init(){
		AppManager.getAppManager().addActivity(this);
		ivback = (ImageButton) findViewById(R.id.ivback);
		zoomimage = (ZoomImageView) findViewById(R.id.zoomimage);
		cbimage = (ChoiceBorderView) findViewById(R.id.cbimage);
		btnsub = (Button) findViewById(R.id.btnsub);
		ivback.setOnClickListener(this);
		btnsub.setOnClickListener(this);
		try {
			// Loads the full image behind BsApplication.photoUri. On IOException the activity
			// finishes without setting a result.
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), BsApplication.photoUri);
			zoomimage.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivback:
			finish();
			break;
		case R.id.btnsub:
			Toast.makeText(CutImageActivity.this,"确定",Toast.LENGTH_SHORT).show();
			// Only the code reaches the caller; the loaded bitmap isn't put in any Intent.
			setResult(3,null);
			finish();
			break;	
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from AppManager, which init registered it with.
		AppManager.getAppManager().finishActivity(this);
	}
}
