// Stand-in for the Weibo SDK (not served): the app's sign-in settings (shrunk "a").
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class a {

    public final String appKey;

    public a(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }
}
