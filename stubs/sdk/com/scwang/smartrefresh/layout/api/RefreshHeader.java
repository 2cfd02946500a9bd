package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for the refresh library's header type: anything that gives the View that
 * SmartRefreshLayout shows above its content while pulled down / refreshing.
 */
public interface RefreshHeader {
    View getView();
}
