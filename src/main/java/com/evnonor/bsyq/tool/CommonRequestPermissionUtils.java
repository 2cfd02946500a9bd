/*
 * Tracks and requests six runtime permissions. Each status getter first reads a persisted "already
 * requested" flag through SharedPreferencesUtils and returns AUTH_NOT_REQUESTED while it is unset;
 * once it is set, getPermissionAuthInfo maps the live system state to granted, denied, or denied
 * with no more prompts. Each request method writes that flag before calling
 * ActivityCompat.requestPermissions, so later status reads move past not-requested whatever the
 * user answers. The user's answer reaches the activity's onRequestPermissionsResult under the
 * matching REQUEST_CODE_ value. showPermissionTip builds a dialog naming the missing permission
 * and where to grant it.
 */
package com.evnonor.bsyq.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evnonor.bsyq.view.AlertDialog;

public class CommonRequestPermissionUtils {

    // 未申请：刚下载打开应用时则可以判断为未申请, 未申请状态下可直接进行权限申请
    public static int AUTH_NOT_REQUESTED = 2001;
    // 已授权限
    public static int AUTH_GRANTED = 2002;
    // 拒绝授权, 但是还能继续申请该权限
    public static int AUTH_DENIED = 2003;
    // 拒绝授权且不再提示
    public static int AUTH_DENIED_NO_MORE_REQUEST = 2004;

    // shared preference 对应 key
    public static String KEY_CAMERA_REQUESTED = "key_camera_requested";
    /**
     * Preference keys, one per permission, each marking that the permission has been requested at
     * least once; the request methods set them to true and nothing in this class clears them.
     */
    public static String KEY_WRITE_EXTERNAL_STORAGE_REQUESTED = "key_write_external_storage_requested";
    public static String KEY_READ_CONTACTS_REQUESTED = "key_read_contacts_requested";
    public static String KEY_FINE_LOCATION_REQUESTED = "key_fine_location_requested";
    public static String KEY_COARSE_LOCATION_REQUESTED = "key_coarse_location_requested";
    public static String KEY_CALL_PHONE_REQUESTED = "key_call_phone_requested";

    // 申请权限响应码
    public static final int REQUEST_CODE_CAMERA = 1001;
    /**
     * Request codes are passed to requestPermissions and come back with the result, one per
     * request method; they are distinct so a result handler can tell which request answered.
     */
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1002;
    public static final int REQUEST_CODE_READ_CONTACTS = 1003;
    public static final int REQUEST_CODE_COARSE_LOCATION = 1004;
    public static final int REQUEST_CODE_FINE_LOCATION = 1005;
    public static final int REQUEST_CODE_CALL_PHONE = 1006;

    /**
     * 获取相机权限状态
     */
    public static int getCameraAuthInfo(Activity context) {
        // The flag is needed because shouldShowRequestPermissionRationale is false both before the
        // first request and after a permanent denial; without it a never-asked permission would
        // read as AUTH_DENIED_NO_MORE_REQUEST.
        boolean alreadyRequested = (Boolean) SharedPreferencesUtils.getParam(context, KEY_CAMERA_REQUESTED, new Boolean(false));
        if (alreadyRequested) {
            return getPermissionAuthInfo(context, Manifest.permission.CAMERA);
        } else { // 未申请
            return AUTH_NOT_REQUESTED;
        }
    }

    /**
     * 获取写入外部存储权限状态
     */
    public static int getWriteStorageAuthInfo(Activity context) {
        boolean alreadyRequested = (Boolean) SharedPreferencesUtils.getParam(context, KEY_WRITE_EXTERNAL_STORAGE_REQUESTED, new Boolean(false));
        if (alreadyRequested) {
            return getPermissionAuthInfo(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else { // 未申请
            return AUTH_NOT_REQUESTED;
        }
    }

    /**
     * 获取读取联系人权限状态
     */
    public static int getReadContactsAuthInfo(Activity context) {
        boolean alreadyRequested = (Boolean) SharedPreferencesUtils.getParam(context, KEY_READ_CONTACTS_REQUESTED, new Boolean(false));
        if (alreadyRequested) {
            return getPermissionAuthInfo(context, Manifest.permission.READ_CONTACTS);
        } else { // 未申请
            return AUTH_NOT_REQUESTED;
        }
    }

    /**
     * 获取定位权限状态
     */
    public static int getLocationAuthInfo(Activity context) {
        // Fine location is checked first and its status is returned when not granted; coarse is
        // checked only once fine is granted. Example: fine granted and the coarse flag unset
        // returns AUTH_NOT_REQUESTED (2001). Each call re-reads the preference and the system
        // state, so the status is computed twice on the non-granted paths.
        if (getFineLocationAuthInfo(context) != AUTH_GRANTED) {
            return getFineLocationAuthInfo(context);
        } else {
            if (getCoarseLocationAuthInfo(context) != AUTH_GRANTED) {
                return getCoarseLocationAuthInfo(context);
            } else {
                return AUTH_GRANTED;
            }
        }
    }

    /**
     * 获取精确定位权限状态
     */
    public static int getFineLocationAuthInfo(Activity context) {
        boolean alreadyRequested = (Boolean) SharedPreferencesUtils.getParam(context, KEY_FINE_LOCATION_REQUESTED, new Boolean(false));
        if (alreadyRequested) {
            return getPermissionAuthInfo(context, Manifest.permission.ACCESS_FINE_LOCATION);
        } else { // 未申请
            return AUTH_NOT_REQUESTED;
        }
    }

    /**
     * 获取模糊定位权限状态
     */
    public static int getCoarseLocationAuthInfo(Activity context) {
        boolean alreadyRequested = (Boolean) SharedPreferencesUtils.getParam(context, KEY_COARSE_LOCATION_REQUESTED, new Boolean(false));
        if (alreadyRequested) {
            return getPermissionAuthInfo(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else { // 未申请
            return AUTH_NOT_REQUESTED;
        }
    }


    /**
     * 校验拨打电话的权限
     *
     * @return 权限状态
     */
    public static int getCallPhoneAuthInfo(Activity context) {
        boolean alreadyRequested = (Boolean) SharedPreferencesUtils.getParam(context, KEY_CALL_PHONE_REQUESTED, new Boolean(false));
        if (alreadyRequested) {
            return getPermissionAuthInfo(context, Manifest.permission.CALL_PHONE);
        } else { // 未申请
            return AUTH_NOT_REQUESTED;
        }

    }

    /**
     * 请求获取相机权限
     */
    public static void requestCamera(Activity context) {
        // The flag is written before the system dialog appears, so it stays true even if the user
        // dismisses or denies the request.
        SharedPreferencesUtils.setParam(context, KEY_CAMERA_REQUESTED, new Boolean(true));
        requestPermission(context, new String[]{
                Manifest.permission.CAMERA
        }, REQUEST_CODE_CAMERA);
    }

    /**
     * 请求写入外部存储权限
     */
    public static void requestWriteStorage(Activity context) {
        SharedPreferencesUtils.setParam(context, KEY_WRITE_EXTERNAL_STORAGE_REQUESTED, new Boolean(true));
        requestPermission(context, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 请求获取读取联系人权限
     */
    public static void requestReadContacts(Activity context) {
        SharedPreferencesUtils.setParam(context, KEY_READ_CONTACTS_REQUESTED, new Boolean(true));
        requestPermission(context, new String[]{
                Manifest.permission.READ_CONTACTS
        }, REQUEST_CODE_READ_CONTACTS);
    }

    /**
     * 请求获取模糊定位权限
     */
    public static void requestCoarseLocation(Activity context) {
        // Both location flags are set, so after asking only for coarse location the fine status is
        // read from the system instead of reporting not-requested; requestFineLocation does the
        // same in the other direction.
        SharedPreferencesUtils.setParam(context, KEY_COARSE_LOCATION_REQUESTED, new Boolean(true));
        SharedPreferencesUtils.setParam(context, KEY_FINE_LOCATION_REQUESTED, new Boolean(true));
        requestPermission(context, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, REQUEST_CODE_COARSE_LOCATION);
    }

    /**
     * 请求获取精确定位权限
     */
    public static void requestFineLocation(Activity context) {
        SharedPreferencesUtils.setParam(context, KEY_FINE_LOCATION_REQUESTED, new Boolean(true));
        SharedPreferencesUtils.setParam(context, KEY_COARSE_LOCATION_REQUESTED, new Boolean(true));
        requestPermission(context, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        }, REQUEST_CODE_FINE_LOCATION);
    }

    /**
     * 请求拨打电话权限
     */
    public static void requestCallPhone(Activity context) {
        SharedPreferencesUtils.setParam(context, KEY_CALL_PHONE_REQUESTED, new Boolean(true));
        requestPermission(context, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
    }

    /**
     * 根据情况显示相应的授权信息
     *
     * @return 权限状态
     */
    public static int getPermissionAuthInfo(Activity ctx, String permission) {
        // A granted permission returns at once, without the rationale check.
        if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED) {
            return AUTH_GRANTED;
        }
        // This is reached only after the flag shows a request was made, so false here is read as a
        // permanent denial rather than as a first launch.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, permission)) {
            // 拒绝授权, 但还能继续申请
            return AUTH_DENIED;
        } else {
            // 拒绝权限并且不再提示
            return AUTH_DENIED_NO_MORE_REQUEST;
        }
    }

    /**
     * 申请权限
     */
    public static void requestPermission(Activity ctx, final String[] permission, final int requestCode) {
        // Asynchronous: it returns immediately, and the outcome is delivered later to the
        // activity's permission callback with requestCode.
        ActivityCompat.requestPermissions(ctx, permission, requestCode);
    }

    /**
     * 显示权限申请未授权提示信息
     */
    public static void showPermissionTip(Activity context, String permission) {
        // Both location permissions map to the same label; a permission outside these six cases
        // gets no label in the message.
        String permissionName = "";
        switch (permission) {
            case Manifest.permission.CAMERA:
                permissionName = "相机";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionName = "读写存储";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permissionName = "定位";
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                permissionName = "定位";
                break;
            case Manifest.permission.READ_CONTACTS:
                permissionName = "读取联系人";
                break;
            case Manifest.permission.CALL_PHONE:
                permissionName = "拨打电话";
                break;
        }
        // The message names the permission twice and sends the user to system settings, since
        // after a permanent denial the system no longer shows the request dialog.
        String alertMsg = "当前应用缺少【" + permissionName + "】权限" + "\n\n请前往 设置-安全-应用权限管理 \n\n授予【" + permissionName + "】权限";
        AlertDialog dialog = new AlertDialog(context)
                .builder()
                .setTitle("温馨提示")
                .setMsg(alertMsg)
                .setPositiveButton("确定", new View.OnClickListener() {
                    // The listener does nothing itself; what happens to the dialog on click is
                    // left to AlertDialog.
                    @Override
                    public void onClick(View v) {
                    }
                });
        dialog.show();
    }
}
