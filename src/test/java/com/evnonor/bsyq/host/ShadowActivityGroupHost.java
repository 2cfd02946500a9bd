package com.evnonor.bsyq.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host set-up: an ActivityGroup shadow with no methods of its own, so the framework's code runs
 * (its current activity comes from the LocalActivityManager, see ShadowLocalActivityManagerHost).
 */
@Implements(ActivityGroup.class)
public class ShadowActivityGroupHost extends ShadowActivity {
}
