/*
 * Gives every subclass one setup order. onCreate asks the subclass for a layout id, sets that
 * layout as the content view and binds its views with ButterKnife, stores the context, and then
 * calls initData before initView. start() runs once, the first time the window gains focus, and
 * mStartAlready guards it.
 */
package com.evnonor.bsyq.baseActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * desc ： Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     *  start() 只在窗口第一次获得焦点、界面真正显示时调用一次，
     *  因此初始化动作、网络请求、注册监听器等尽量放到 start() 中。
     */
    protected boolean mStartAlready = false;

    /**
     * Set in onCreate after the content view is bound, so it is still null in code that runs
     * before that.
     */
    protected Context mContext;

    //--------------------------------------生命管理----------------------------------------------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout = getLayoutResID();
        bindContentView(layout);

        mContext = this;
        initData();
        initView();
    }

    /**
     * UI显示前调用
     */
    protected abstract void initView();

    /**
     * 显示布局
     */
    protected abstract int getLayoutResID();

    /**
     * 加载数据
     */
    protected abstract void initData();

    /**
     * UI显示完成后回调
     */
    protected abstract void start();

    /**
     * 绑定布局
     */
    protected void bindContentView(int layout) {
        setContentView(layout);
        //新增 View 注入框架
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is set only after start() returns, so later focus changes (for example,
        // returning from another activity) do not call it again.
        if (hasFocus && !mStartAlready) {
            start();
            mStartAlready = true;
        }
    }
}
