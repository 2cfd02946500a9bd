package com.evnonor.bsyq.tool;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * The stack of the app's open screens: each screen adds itself when created and is taken off
 * again when it is destroyed.
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** Takes the activity off the stack and finishes it if it is still running. */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** The newest open activity of that class, or null. */
    public Activity GetActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).getClass().equals(cls)) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    /** Finishes every activity above the newest one of that class. */
    public void finishEndActivity(Class<?> cls) {
        while (!activityStack.isEmpty() && !activityStack.peek().getClass().equals(cls)) {
            finishActivity(activityStack.peek());
        }
    }

    /** Finishes the top n activities. */
    public void TopPop(int n) {
        for (int i = 0; i < n && !activityStack.isEmpty(); i++) {
            finishActivity(activityStack.peek());
        }
    }

    /** Leaves the app: finishes every open activity. */
    public void AppExit(Context context) {
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.peek());
        }
    }
}
