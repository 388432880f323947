// Stand-in for the Weibo SDK (not served): the sign-in listener (shrunk "c").
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {

    /** Signed in: uid, access_token, expires_in. */
    void a(Bundle values);

    void a(WeiboException e);

    /** Cancelled. */
    void a();
}
