// Stand-in for the Weibo SDK (not served): the sign-in, playing Weibo's sign-in service. It answers on the main
// looper with a token and a uid built from the app key and the local account (system property stub.account,
// default "player").
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /** Authorize. */
    public void authorize(final WeiboAuthListener listener) {
        String account = authInfo.appKey + ":" + System.getProperty("stub.account", "player");
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(UUID.nameUUIDFromBytes(account.getBytes()).getMostSignificantBits() & Long.MAX_VALUE));
        values.putString("access_token", UUID.nameUUIDFromBytes(("token:" + account).getBytes()).toString().replace("-", ""));
        values.putString("expires_in", "2592000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** Results of Weibo's activities: none here, authorize answers directly. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
