package com.evnonor.bsyq.animation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Load-more footer of the SmartRefreshLayout lists: a centred line of text, "上拉加载更多" at
 * first; the screens change it with SetText (e.g. "已经到底了" when there is nothing more).
 */
public class MyRefreshLottieHeader extends LinearLayout implements RefreshFooter {

    private TextView mTextView;

    public MyRefreshLottieHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTextView.setTextColor(Color.parseColor("#999999"));
        mTextView.setText("上拉加载更多");
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置底部提示文字
     */
    public void SetText(String text) {
        mTextView.setText(text);
    }

    @Override
    public View getView() {
        return this;
    }
}
