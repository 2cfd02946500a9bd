/*
 * Static checks: a loose emptiness test over strings, arrays and lists, and two independent ways
 * to ask whether a package is on the device, one through the package manager and one through its
 * data directory.
 */
package com.evnonor.bsyq.tool;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.List;

public class CheckUtils {
    @SuppressWarnings("rawtypes")
    public static boolean isEmpty(Object obj) {
        if (obj instanceof String) {
            String string = (String) obj;
            // The literal text "null" counts as empty, as does a zero-length string.
            return string.length() == 0 || "null".equals(string);
        } else if (obj instanceof Object[]) {
            Object[] array = (Object[]) obj;
            // An array is empty only if every element is empty by this same test, checked
            // recursively; a zero-length array is empty.
            for (int i = 0; i < array.length; i++) {
                Object o = array[i];
                if (!isEmpty(o)) {
                    return false;
                }
            }
            return true;
        } else if (obj instanceof List<?>) {
            List collection = (List) obj;

            return obj == null || collection.isEmpty();

        } else {
            // A null argument matches no instanceof branch and lands here as empty; any other
            // object type is never empty.
            return obj == null;
        }
    }

    /**
     * @param context
     * @param packageName 例如：com.tencent.mobileqq（手机QQ）
     * @return 该应用是否已经安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        boolean returnValue = false;
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        if (pkgList != null) {
            // Linear scan of every installed package; the first exact name match returns true.
            for (PackageInfo pI : pkgList) {
                if (pI.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return returnValue;
    }
    /**
     * 判断应用是否安装
     *
     * @param packageName 例如：com.tencent.mobileqq（手机QQ）
     * @return 应用数据目录是否存在
     */
    public static boolean isApplicationInstall(String packageName) {

        // Checks only that a directory named after the package exists under /data/data; the
        // package manager is not consulted.
        boolean exist = new File("/data/data/" + packageName).exists();

        return exist;
    }
}
