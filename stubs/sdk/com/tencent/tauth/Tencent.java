// Stand-in for the QQ connect SDK (not served): the client, playing QQ's sign-in and share
// services. Sign-in answers the session of the local account (system property stub.account, default
// "player"): openid and token built from the app id and the account. Answers come on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    final String appId;
    String token;
    String openId;
    long expiresAt;

    Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Whether the session is signed in and not expired. */
    public boolean isSessionValid() {
        return token != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    /** Sign out. */
    public void logout(Context context) {
        token = null;
        openId = null;
    }

    /** Sign in. */
    public int login(Activity activity, String scope, IUiListener listener) {
        String account = System.getProperty("stub.account", "player");
        Map<String, Object> session = new HashMap<>();
        session.put("ret", 0);
        session.put("openid", id("openid:" + appId + ":" + account));
        session.put("access_token", id("token:" + appId + ":" + account));
        session.put("expires_in", 7776000);
        answer(listener, new JSONObject(session), null);
        return 0;
    }

    /** Share to QQ or Qzone: a picture share needs its local file. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String image = params.getString("imageLocalUrl");
        if (params.getInt("req_type") == 5 && (image == null || !new File(image).isFile())) {
            answer(listener, null, new UiError(-6, "no picture at " + image));
        } else {
            Map<String, Object> result = new HashMap<>();
            result.put("ret", 0);
            answer(listener, new JSONObject(result), null);
        }
    }

    /** Set the token and its lifetime in seconds. */
    public void setAccessToken(String token, String expiresIn) {
        this.token = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** The session's token: the client itself holds it here. */
    public Tencent getQQToken() {
        return this;
    }

    /** Results of QQ's activities: none here, the calls above answer directly. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
    }

    static void answer(final IUiListener listener, final JSONObject response, final UiError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onComplete(response);
                }
            }
        });
    }
}
