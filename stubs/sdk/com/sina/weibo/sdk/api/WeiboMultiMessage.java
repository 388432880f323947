// Stand-in for the Weibo SDK (not served): a share's message: its text and its picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
