/*
 * Small static helpers over platform services. The sound and vibration helpers use the BaseApp
 * instance, so they need no context from the caller.
 */
package com.jy.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.jy.base.BaseApp;

public class AppUtils {

    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static String getProcessName(Context context) {
        // Looks up the current pid among the running processes; the result can be null when
        // nothing matches.
        return LogUtils.getProcessName(context, android.os.Process.myPid());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The result is an empty string, not null, when the package lookup fails.
            return "";
        }
    }

    public static void playNotificationSound() {
        RingtoneManager.getRingtone(BaseApp.getInstance(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) BaseApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // One 200 ms pulse; nothing happens when no vibrator service is returned.
            vibrator.vibrate(200);
        }
    }
}
