/*
 * Shows a short toast using the app instance as context, skipping null or empty text.
 */
package com.jy.base.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.jy.base.BaseApp;

public class ToastUtils {

    public static void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(BaseApp.getInstance(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
