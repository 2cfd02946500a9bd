/*
 * Shows a promotion screen with a user header, three text tabs over a sliding indicator image, and
 * a pull-to-refresh list of placeholder rows. onCreate registers the activity with AppManager and
 * builds every view in init, and onDestroy hands it back to AppManager. Tapping a tab slides the
 * indicator from the slot recorded in index to the tapped slot and recolours the three labels.
 * index and width are the state that must stay in step with what is drawn. Refresh and load-more
 * gestures are ended as soon as they start.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnonor.bsyq.adapter.PopularizeAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class PopularizeActivity extends Activity implements View.OnClickListener, OnRefreshListener, OnLoadmoreListener {

    private ImageView ivleft;
    private RoundedImageView ivuser;
    private TextView tvremove;
    private TextView tvname;
    private TextView tvactivity;
    private TextView tvUnder;
    private TextView tvmoney;
    private ImageView view;
    private LinearLayout llaywidth;
    /**
     * 可刷新
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv;
    /**
     * Slot of the selected tab: 0, 1 or 2, for tvactivity, tvUnder and tvmoney. It starts at 0, so
     * the first tab is the initial indicator position.
     */
    private int index = 0;
    /**
     * Pixel width of one indicator slot. onClick reloads it from the indicator view before each
     * use, replacing the value init read from llaywidth.
     */
    private int width;
    private PopularizeAdapter adapter;
    /**
     * The same list object is given to PopularizeAdapter, which init fills with placeholder
     * entries.
     */
    private ArrayList<String> data = new ArrayList<>();
    private DialogUtils mWaitDialog;
    MyRefreshLottieHeader mRefreshLottieHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popularize);
        AppManager.getAppManager().addActivity(this);
        // Views and listeners are bound only after setContentView, since findViewById needs the
        // inflated layout.
        init();
    }

    private void init() {
        ivleft = (ImageView) findViewById(R.id.ivleft);
        ivuser = (RoundedImageView) findViewById(R.id.ivuser);
        tvremove = (TextView) findViewById(R.id.tvremove);
        tvname = (TextView) findViewById(R.id.tvname);
        tvactivity = (TextView) findViewById(R.id.tvactivity);
        tvUnder = (TextView) findViewById(R.id.tvUnder);
        tvmoney = (TextView) findViewById(R.id.tvmoney);
        view = (ImageView) findViewById(R.id.view);
        llaywidth = (LinearLayout) findViewById(R.id.llaywidth);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pv);
        rv = (RecyclerView) findViewById(R.id.rv);

        // The activity is the one click listener for the back icon, the remove button and the
        // three tabs, and onClick tells them apart by view id.
        ivleft.setOnClickListener(this);
        tvremove.setOnClickListener(this);
        tvactivity.setOnClickListener(this);
        tvUnder.setOnClickListener(this);
        tvmoney.setOnClickListener(this);
//        测量布局宽度
        width = llaywidth.getWidth();

        //刷新
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(true);//惯性滑动
        // The Lottie object is installed as the footer, so it is what animates during a load-more.
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        // Content ignores touches while a refresh or load is running. The callbacks below end both
        // at once, so this window stays short.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableScrollContentWhenRefreshed(true);
        refreshLayout.setEnablePureScrollMode(false);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(false);

        //加载布局
        for (int i = 0; i < 10; i++) {
            // Ten empty entries, so the adapter is given ten items.
            data.add("");
        }
        adapter = new PopularizeAdapter(this, data);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // The wait dialog is created and closed right away, so it starts hidden.
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of addActivity in onCreate, so AppManager does not keep this activity after
        // it is gone.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Width is read at click time, when the indicator has been laid out and has a real size.
        width = view.getWidth();
        Log.e("index+width", index + " " + width);
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvremove:
                // Builds a confirmation dialog whose title is set but then hidden with GONE, so
                // only the message and the two buttons show.
                new AlertDialog(this).builder().setTitle("温馨提示").setTitleVisibility(View.GONE)
                        .setMsg("解除业务关系，\n\n将无法继续开展x企业的业务推广。")
                        .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setNegativeButton("解除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                }).show();
                break;
            case R.id.tvactivity:
                // Slides from the current slot to slot 0. With width 120 and index 2, the
                // indicator moves from x=240 to x=0.
                Animation transnotify0 = new TranslateAnimation(index * width, width * 0, 0, 0);
                // Fill-after keeps the indicator at its end position. Without it, the indicator
                // would jump back to its layout position after the 100 ms run.
                transnotify0.setFillAfter(true);
                transnotify0.setDuration(100);
                view.startAnimation(transnotify0);
                // index changes only after the animation is built, because fromX above must use
                // the old slot.
                index = 0;
                tvactivity.setTextColor(getResources().getColor(R.color.orange));
                tvUnder.setTextColor(getResources().getColor(R.color.textbg));
                tvmoney.setTextColor(getResources().getColor(R.color.textbg));
                break;
            case R.id.tvUnder:
                // From the old slot to slot 1. Index 0 with width 120 moves from 0 to 120, and
                // tapping this tab again animates from 120 to 120 with no visible move.
                Animation transnotify1 = new TranslateAnimation(index * width, width * 1, 0, 0);
                transnotify1.setFillAfter(true);
                transnotify1.setDuration(100);
                view.startAnimation(transnotify1);
                index = 1;
                tvUnder.setTextColor(getResources().getColor(R.color.orange));
                tvactivity.setTextColor(getResources().getColor(R.color.textbg));
                tvmoney.setTextColor(getResources().getColor(R.color.textbg));
                break;
            case R.id.tvmoney:
                // Target is slot 2, so from index 1 with width 120 the indicator goes from 120 to
                // 240.
                Animation transnotify2 = new TranslateAnimation(index * width, width * 2, 0, 0);
                transnotify2.setFillAfter(true);
                transnotify2.setDuration(100);
                view.startAnimation(transnotify2);
                index = 2;
                tvmoney.setTextColor(getResources().getColor(R.color.orange));
                tvactivity.setTextColor(getResources().getColor(R.color.textbg));
                tvUnder.setTextColor(getResources().getColor(R.color.textbg));
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Ends both the load and the refresh state at once, so footer and header go back to idle
        // without new rows.
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Same immediate finish as onLoadmore, so a pull-down never keeps the content locked.
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
    }
}
