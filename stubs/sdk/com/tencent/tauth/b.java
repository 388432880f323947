// Stand-in for the QQ connect SDK (not served): the listener of a sign-in, share or user-info call (shrunk "b").
package com.tencent.tauth;

public interface b {

    /** Done, with QQ's JSON answer. */
    void a(Object response);

    void a(d error);

    /** Cancelled. */
    void a();
}
