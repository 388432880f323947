// Stand-in for the Weibo SDK (not served): Weibo's answer to a share (shrunk "c": b the code, 0 ok, 2 failed).
package com.sina.weibo.sdk.api.a;

public class c {

    public int b;
}
