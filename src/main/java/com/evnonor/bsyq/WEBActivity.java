/*
 * Displays the page given by the Intent extra "Url" in a com.tencent.smtt WebView with JavaScript
 * on, and keeps every link inside the same view. It also watches every touch at the activity
 * level, feeding a VelocityTracker and recording the finger's start and current positions, then
 * passes each event on unchanged.
 */
package com.evnonor.bsyq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.evnonor.bsyq.tool.AppManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WEBActivity extends Activity{
	private static final String TAG = "BaseActivity";
	WebView wvAll;
	/**
	 * Both come from the Intent in onCreate; title becomes the activity title.
	 */
	String url=null;
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		Intent intent = this.getIntent();
		url = intent.getStringExtra("Url");
		title = intent.getStringExtra("title");
		initUi();
	}
	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void initUi() {
		AppManager.getAppManager().addActivity(this);
		setTitle(title);
		wvAll = findViewById(R.id.wvAll);
		wvAll.loadUrl(url);
		// Returning true after loading the URL here keeps navigation in this WebView instead of
		// handing links to another app.
		wvAll.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wvAll.getSettings().setJavaScriptEnabled(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 用户相应滑动事件监听
	 */
	// y方向松手瞬间的加速度最小值，由于这个值一般会比较大，所以定义时没有除以1000
	private static final int YSPEED_MIN = 1000;
	// y方向最小滑动距离
	private static final int YDISTANCE_MIN = 66;
	// x方向允许的误差范围
	private static final int XDISTANCE_MIN = 50;
	// 记录手指按下时的横坐标。
	private float xDown;
	// 记录手指按下时的纵坐标。
	private float yDown;
	// 记录手指移动时的横坐标。
	private float xMove;
	// 记录手指移动时的纵坐标。
	private float yMove;
	// 用于计算手指滑动的速度。
	private VelocityTracker mVelocityTracker;

	/**
	 * 对Touch事件进行拦截，记录手指位置和滑动速度
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event is added to the tracker before the switch, so velocity covers the whole
		// gesture from ACTION_DOWN.
		createVelocityTracker(event);

		switch (event.getAction()) {
			// 当用户第一次按下屏幕时，记录x，y值
			case MotionEvent.ACTION_DOWN:
				xDown = event.getRawX();
				yDown = event.getRawY();
				break;
			// 当用户移动手指时，计算x，y的偏移值
			case MotionEvent.ACTION_MOVE:
				xMove = event.getRawX();
				yMove = event.getRawY();

				// Offsets are in raw screen pixels from the down point.
				int xDistance = (int) (xMove - xDown);
				int yDistance = (int) (yMove - yDown);

				// Absolute y speed in pixels per second, from getScrollVelocity.
				int ySpeed = getScrollVelocity();
				break;
			// 当用户松开时，回收速度值（适当降低内存使用）
			case MotionEvent.ACTION_UP:
				recycleVelocityTracker();
				break;
			// getAction() is not masked, so secondary-pointer events and ACTION_CANCEL land here
			// and leave the tracker in place for the next gesture.
			default:
				break;
		}

		// The event always continues to normal dispatch, so the tracking never consumes touches.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
	 *
	 * @param event
	 *            屏幕触摸事件。
	 */
	private void createVelocityTracker(MotionEvent event) {
		//通过获取，将事件回传给VelocityTracker对象
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		//回收
		mVelocityTracker.recycle();
		// Cleared so createVelocityTracker obtains a fresh tracker on the next touch.
		mVelocityTracker = null;
	}

	/**
	 * 获取用户手指滑动速度。
	 *
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		// Direction is dropped: -1500 px/s and 1500 px/s both return 1500.
		return Math.abs(velocity);
	}
}
