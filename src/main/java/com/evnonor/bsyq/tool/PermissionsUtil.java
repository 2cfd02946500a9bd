package com.evnonor.bsyq.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runs an action that needs a permission once the permission is held.
 */
public class PermissionsUtil {

    private static final String[] STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Runs action at once when read and write storage permissions are both granted; otherwise
     * asks for them (request code {@link CommonRequestPermissionUtils#REQUEST_CODE_WRITE_EXTERNAL_STORAGE})
     * and does not run it: the user repeats the action after granting.
     */
    public static void requestReadWriteStorage(Activity activity, Runnable action) {
        if (hasAll(activity, STORAGE)) {
            action.run();
            return;
        }
        SharedPreferencesUtils.setParam(activity, CommonRequestPermissionUtils.KEY_WRITE_EXTERNAL_STORAGE_REQUESTED, Boolean.TRUE);
        CommonRequestPermissionUtils.requestPermission(activity, STORAGE,
                CommonRequestPermissionUtils.REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    private static boolean hasAll(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
