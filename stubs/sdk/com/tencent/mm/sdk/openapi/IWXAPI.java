// Stand-in for the WeChat SDK (not served): the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** False when WeChat is not installed or the request is incomplete; else WeChat answers later. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer out of the intent that started the app's WXEntryActivity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
