package com.evnonor.bsyq.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host set-up: a TabHost shadow with no methods, so the framework starts each tab's activity. */
@Implements(TabHost.class)
public class ShadowTabHostHost extends ShadowViewGroup {
}
