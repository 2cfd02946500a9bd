package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push client's notification style: holds the fields the app sets; nothing
 * builds notifications from it here.
 */
public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
