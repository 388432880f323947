// Stand-in for the Weibo SDK (not served): the share API (shrunk "f"), playing the Weibo app. A share is
// answered by bringing the sharing activity back (onNewIntent) with the result in the intent: 0 when the
// message has a text or a picture, else 2.
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class f {

    /** Register the app. */
    public boolean a() {
        return true;
    }

    /** Send a share. */
    public boolean a(Activity activity, h request) {
        WeiboMultiMessage message = request.b;
        boolean filled = message != null && (message.a != null && !TextUtils.isEmpty(message.a.g) || message.b != null);
        activity.startActivity(new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("wb_errCode", filled ? 0 : 2));
        return true;
    }

    /** Read Weibo's answer out of the intent that brought the activity back. */
    public boolean a(Intent intent, e.a handler) {
        if (intent == null || !intent.hasExtra("wb_errCode")) {
            return false;
        }
        c response = new c();
        response.b = intent.getIntExtra("wb_errCode", 2);
        handler.a(response);
        return true;
    }
}
