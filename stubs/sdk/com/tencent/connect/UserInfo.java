// Stand-in for the QQ connect SDK (not served): the user-info call, answering the profile of the
// signed-in local account (system property stub.account, default "player") on the main looper.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    final Tencent session;
    final String host; // the app's configured REST host: the stand-in server serves the avatars

    public UserInfo(Context context, Tencent session) {
        this.session = session;
        host = context.getString(context.getResources().getIdentifier("api_host", "string", context.getPackageName()));
    }

    /** Fetch the user's profile. */
    public void getUserInfo(final IUiListener listener) {
        final boolean signedIn = session.isSessionValid();
        final Map<String, Object> user = new HashMap<>();
        String account = System.getProperty("stub.account", "player");
        String avatar = "http://" + host + "/static/avatar/qq_" + account + ".png";
        user.put("ret", 0);
        user.put("msg", "");
        user.put("nickname", account);
        user.put("figureurl", avatar);
        user.put("figureurl_1", avatar);
        user.put("figureurl_2", avatar);
        user.put("figureurl_qq_1", avatar);
        user.put("figureurl_qq_2", avatar);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn) {
                    listener.onComplete(new JSONObject(user));
                } else {
                    listener.onError(new UiError(100030, "not signed in"));
                }
            }
        });
    }
}
