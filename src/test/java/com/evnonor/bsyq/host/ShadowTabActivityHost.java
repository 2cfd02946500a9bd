package com.evnonor.bsyq.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host set-up: a TabActivity shadow with no methods, so the framework's getTabHost() runs. */
@Implements(TabActivity.class)
public class ShadowTabActivityHost extends ShadowActivityGroupHost {
}
