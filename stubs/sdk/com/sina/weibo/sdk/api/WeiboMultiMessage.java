// Stand-in for the Weibo SDK (not served): a share's message (shrunk: a text, b picture).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject a;
    public ImageObject b;
}
