// Stand-in for the Weibo SDK (not served): the handlers of what Weibo hands back.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Receives the answer to a share. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
