// Stand-in for the Weibo SDK (not served): the sign-in listener.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** Signed in: uid, access_token, expires_in. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    /** Cancelled. */
    void onCancel();
}
