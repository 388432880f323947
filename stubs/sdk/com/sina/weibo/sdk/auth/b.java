// Stand-in for the Weibo SDK (not served): the access token (shrunk "b": a() valid, b() uid, c() token).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class b {

    String uid;
    String token;
    long expiresAt;

    /** Parse the token out of the sign-in answer. */
    public static b a(Bundle bundle) {
        b accessToken = new b();
        accessToken.uid = bundle.getString("uid");
        accessToken.token = bundle.getString("access_token");
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            accessToken.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return accessToken;
    }

    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAt;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }
}
