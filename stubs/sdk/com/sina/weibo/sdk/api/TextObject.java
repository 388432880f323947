// Stand-in for the Weibo SDK (not served): the text of a share (shrunk field g).
package com.sina.weibo.sdk.api;

public class TextObject {

    public String g;
}
