// Stand-in for the Weibo SDK (not served): creates the share API (shrunk "l").
package com.sina.weibo.sdk.api.a;

import android.content.Context;

public class l {

    public static f a(Context context, String appKey) {
        return new f();
    }
}
