package com.jy.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

public class StorageUtils {

    public static boolean isExternalStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Opens this app's system settings page; action falls back to the app details page when empty.
     */
    public static void openAppSettings(Activity activity, String action) {
        Intent intent = new Intent(StringUtils.isBlank(action) ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS : action,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
