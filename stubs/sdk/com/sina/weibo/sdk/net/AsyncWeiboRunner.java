// Stand-in for the Weibo SDK (not served): the API requests, playing Weibo's API. It serves
// users/show.json: the user of the uid asked for, named after the local account (system property
// stub.account, default "player"); it answers on the main looper.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AsyncWeiboRunner {

    final String host; // the app's configured REST host: the stand-in server serves the avatars

    public AsyncWeiboRunner(Context context) {
        host = context.getString(context.getResources().getIdentifier("api_host", "string", context.getPackageName()));
    }

    public void requestAsync(final String url, WeiboParameters params, final String method, final RequestListener listener) {
        final boolean served = url.endsWith("/users/show.json") && "GET".equals(method)
                && !TextUtils.isEmpty(params.values.get("access_token"));
        final Map<String, Object> user = new HashMap<>();
        String uid = params.values.get("uid");
        String name = System.getProperty("stub.account", "player");
        String avatar = "http://" + host + "/static/avatar/wb_" + name + ".png";
        user.put("id", uid == null ? 0 : Long.parseLong(uid));
        user.put("idstr", uid);
        user.put("screen_name", name);
        user.put("name", name);
        user.put("profile_image_url", avatar);
        user.put("avatar_large", avatar);
        user.put("avatar_hd", avatar);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (served) {
                    listener.onComplete(new JSONObject(user).toString());
                } else {
                    listener.onWeiboException(new WeiboException("not served: " + method + " " + url));
                }
            }
        });
    }
}
