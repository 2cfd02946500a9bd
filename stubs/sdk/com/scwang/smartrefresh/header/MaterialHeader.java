package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Stand-in for the refresh library's material-style header: a 60dp strip with a spinning
 * ProgressBar in its middle, shown by SmartRefreshLayout above the content.
 */
public class MaterialHeader extends FrameLayout implements RefreshHeader {

    public MaterialHeader(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (60 * density));
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int size = (int) (36 * density);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }
}
