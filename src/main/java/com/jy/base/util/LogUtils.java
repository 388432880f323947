/*
 * Writes every log line under one fixed tag through the shared Printer, and also holds string, hex
 * and process-name helpers. AppUtils.getProcessName calls the last of these.
 */
package com.jy.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * One logger, plus the few string helpers that live beside it.
 */
public class LogUtils {
    private static final String TAG = "BoardGame";

    public static final Printer logger = new Printer();

    public static class Printer {
        public void info(String msg) {
            // String.valueOf turns a null message into the text null.
            Log.i(TAG, String.valueOf(msg));
        }

        public void debug(String msg) {
            Log.d(TAG, String.valueOf(msg));
        }

        public void error(String msg) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes positive, so each byte prints as exactly two
            // lowercase digits; for example, -1 becomes ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Null is returned when the service, the process list or a matching pid is missing.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
