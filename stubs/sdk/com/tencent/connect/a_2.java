// Stand-in for the QQ connect SDK (not served): the user-info call (shrunk "a_2"), answering the profile of the
// signed-in local account (system property stub.account, default "player") on the main looper.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    final c session;
    final String host; // the app's configured REST host: the stand-in server serves the avatars

    public a_2(Context context, c session) {
        this.session = session;
        host = context.getString(context.getResources().getIdentifier("api_host", "string", context.getPackageName()));
    }

    /** Fetch the user's profile. */
    public void a(final b listener) {
        final boolean signedIn = session.a();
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
                    listener.a(new JSONObject(user));
                } else {
                    listener.a(new d(100030, "not signed in"));
                }
            }
        });
    }
}
