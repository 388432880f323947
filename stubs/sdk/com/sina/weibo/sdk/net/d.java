// Stand-in for the Weibo SDK (not served): the listener of an API request (shrunk "d").
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface d {

    void a(String response);

    void a(WeiboException e);
}
