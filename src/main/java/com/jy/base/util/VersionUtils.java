/*
 * True from API level M on, where permissions are requested at runtime.
 */
package com.jy.base.util;

import android.os.Build;

public class VersionUtils {

    public static boolean isRuntimePermissionSupported() {
        return AppUtils.isSdkAtLeast(Build.VERSION_CODES.M);
    }
}
