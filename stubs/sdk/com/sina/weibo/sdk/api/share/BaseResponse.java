// Stand-in for the Weibo SDK (not served): Weibo's answer to a share (errCode: 0 ok, 2 failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
}
