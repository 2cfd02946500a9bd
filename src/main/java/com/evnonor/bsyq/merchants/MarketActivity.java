/*
 * Shows a market screen with a header image sized to the screen width, a grid filled by a
 * MarketAdapter over ten empty strings, and a pull-to-refresh container around them. Pulling at
 * the header or the footer posts a short delayed task. That task sends a message to a MyHandler on
 * the UI thread, which ends both refresh animations and leaves the grid data unchanged. The
 * activity registers with AppManager in onCreate and calls finishActivity in onDestroy, and
 * tapping the left icon closes it.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.MarketAdapter;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.MPullToRefreshView;
import com.evnonor.bsyq.view.MyGridView;

import java.util.ArrayList;

public class MarketActivity extends Activity implements MPullToRefreshView.OnFooterRefreshListener,
		MPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {

	private ImageView ivicon;
	private TextView title;
	private TextView tvread;
    private MyGridView gv;
    private MPullToRefreshView pv;
    private ScrollView sv;
    private ArrayList<String> data;
    private MarketAdapter adapter;
    private int width;
    private ImageView ivleft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with AppManager, and onDestroy hands it back through
		// finishActivity, so the two calls stay paired.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_market);
		init();
	}

	private void init() {
		ivicon=(ImageView) findViewById(R.id.ivicon);
		title=(TextView) findViewById(R.id.title);
		tvread=(TextView) findViewById(R.id.tvread);
		gv=(MyGridView) findViewById(R.id.gv);
		pv=(MPullToRefreshView) findViewById(R.id.pv);
		sv=(ScrollView) findViewById(R.id.sv);
		ivleft=(ImageView) findViewById(R.id.ivleft);
		ivleft.setOnClickListener(this);
		pv.setOnHeaderRefreshListener(this);
		pv.setOnFooterRefreshListener(this);
		DisplayMetrics dm=getResources().getDisplayMetrics();
	    width=dm.widthPixels;
	    sv.fullScroll(ScrollView.FOCUS_UP);
	    ViewGroup.LayoutParams lp=ivicon.getLayoutParams();
	    // Sets the header image height to 5/8 of the screen width. For a 1080 px screen, 1080*5/8
	    // gives 675 px, and multiplying before dividing keeps integer division from losing
	    // precision.
	    lp.height=width*5/8;
	    ivicon.setLayoutParams(lp);
	    //假人组成
	    data=new ArrayList<String>();
	    // Ten empty strings give the adapter ten items, so the grid shows ten cells.
	    for(int i=0;i<10;i++){
	    	data.add("");
	    }
	    adapter=new MarketAdapter(this, data);
	    gv.setAdapter(adapter);
	    gv.setFocusable(false);
	}

	@Override
	public void onFooterRefresh(MPullToRefreshView view) {
		// Defers the work by 1 ms on the view's UI-thread queue, and the message carries key=false
		// to mark a footer pull.
		pv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MyHandler handler=new MyHandler();
				Message message=new Message();
				Bundle bundle=new Bundle();
				bundle.putBoolean("key", false);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(MPullToRefreshView view) {
		pv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MyHandler handler=new MyHandler();
				Message message=new Message();
				Bundle bundle=new Bundle();
				bundle.putBoolean("key", true);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}, 1);
	}

	/**
	 * Instances are created inside runnables posted to the view, so the no-argument constructor
	 * binds them to the main thread's Looper. handleMessage ends both the header and the footer
	 * refresh states, whichever pull started the request.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			pv.onHeaderRefreshComplete();
			pv.onFooterRefreshComplete();
			bundle.getBoolean("key");
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivleft:finish();
						break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
