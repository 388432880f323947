// Stand-in for the Weibo SDK (not served): a share request (shrunk "h": a transaction, b message).
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class h {

    public String a;
    public WeiboMultiMessage b;
}
