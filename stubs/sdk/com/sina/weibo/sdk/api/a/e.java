// Stand-in for the Weibo SDK (not served): the handlers of what Weibo hands back (shrunk "e").
package com.sina.weibo.sdk.api.a;

public interface e {

    /** Receives the answer to a share. */
    interface a {
        void a(c response);
    }
}
