/*
 * Shows a store's pictures full screen in a swipeable pager, starting at a chosen picture.
 * onCreate reads the picture list and start index from the launching Intent, registers with
 * AppManager and calls init. init inflates one page per picture, hands the pages to MyViewPAger
 * and jumps to the start index, and onDestroy unregisters. Tapping the back icon closes the
 * screen, and tapping the title opens CkgAllActivity with the same list. The handler moves the
 * pager on by one page per message and reposts itself every AD_TIME milliseconds while isRunning
 * is true.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.MyViewPAger;
import com.evnonor.bsyq.animation.NGGuidePageTransformer;
import com.evnonor.bsyq.model.PicturesItem;
import com.evnonor.bsyq.tool.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商家详情轮播图查看
 */
public class StoreCkgActivity extends Activity implements View.OnClickListener {
    private ViewPager pager;
    private ImageView ivleft;
    private boolean isRunning = false;
    /**
     * Delay in milliseconds between the handler's page advances.
     */
    private int AD_TIME = 4000;
    /**
     * One inflated page per picture, in list order, so page i shows pictures.get(i).
     */
    private ArrayList<View> imageList = new ArrayList<View>();
    private TextView tvtitle;
    private ArrayList<PicturesItem> pictures;
    /**
     * Zero-based page shown first; it is 0 when the Intent carries no index.
     */
    private int index;
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storeckg);
        // The pictures extra must be present, because init calls pictures.size() and would throw
        // on null.
        pictures = (ArrayList<PicturesItem>) getIntent().getSerializableExtra("pictures");
        index = getIntent().getIntExtra("index", 0);
        AppManager.getAppManager().addActivity(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    private void init() {
        pager = (ViewPager) findViewById(R.id.viewpager);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        DisplayMetrics def = getResources().getDisplayMetrics();
        width = def.widthPixels;
        tvtitle.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        pager.setPageTransformer(true, new NGGuidePageTransformer());
        imageList = new ArrayList<View>();
        for (int i = 0; i < pictures.size(); i++) {
            PicturesItem item = pictures.get(i);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.item_ckg, null);
            ImageView ivicon = (ImageView) view.findViewById(R.id.ivicon);
            ivicon.setScaleType(ImageView.ScaleType.FIT_XY);
            ivicon.setImageResource(R.mipmap.ivdefault);
            ViewGroup.LayoutParams layoutParams = ivicon.getLayoutParams();
            // Scales the image height to the screen width at a fixed 800:1006 ratio using integer
            // division; for a 1080 px wide screen the height is 1080 * 1006 / 800 = 1358 px.
            layoutParams.height = width * 1006 / 800;
            ivicon.setLayoutParams(layoutParams);
            ImageLoader.getInstance().displayImage(item.getPictureUrl(), ivicon, BsApplication.options);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            tvName.setText(item.getIntroduction());
            TextView tvpage = (TextView) view.findViewById(R.id.tvpage);
            // One-based position label, e.g. the second of three pictures shows "2/3".
            tvpage.setText((i + 1) + "/" + pictures.size());
            imageList.add(view);
        }
        MyViewPAger myViewPAger = new MyViewPAger(imageList);
        pager.setAdapter(myViewPAger);
        Log.e("index ",index+"");
        // Must follow setAdapter, since the pager has no pages to select before it has an adapter.
        pager.setCurrentItem(index);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
        pager.setOnPageChangeListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvtitle:
                // Passes the whole list on, so the other screen gets the same pictures this one
                // was opened with.
                Intent intent = new Intent(getApplication(), CkgAllActivity.class);
                intent.putExtra("pictures", pictures);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int cur = pager.getCurrentItem();
            if (cur == imageList.size()) {
                pager.setCurrentItem(0);
            } else {
                pager.setCurrentItem(cur + 1);
            }
            // Reposts only while isRunning is true, so clearing the flag stops the cycle after the
            // current step.
            if (isRunning) {
                handler.sendEmptyMessageDelayed(0, AD_TIME);
            }
        }
    };
}
