package com.evnonor.bsyq.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host set-up: a TabHost.TabSpec shadow with no methods, so the framework's code runs. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecHost {
}
