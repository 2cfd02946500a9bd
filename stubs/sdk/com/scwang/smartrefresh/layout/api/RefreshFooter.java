package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for the refresh library's footer type: anything that gives the View that
 * SmartRefreshLayout shows below its content while pulled up / loading more.
 */
public interface RefreshFooter {
    View getView();
}
