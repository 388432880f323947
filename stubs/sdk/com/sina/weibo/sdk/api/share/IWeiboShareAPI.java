// Stand-in for the Weibo SDK (not served): the share API; WeiboShareSDK hands out its implementation.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    /** Register the app. */
    boolean registerApp();

    /** Send a share. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Read Weibo's answer out of the intent that brought the activity back. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
