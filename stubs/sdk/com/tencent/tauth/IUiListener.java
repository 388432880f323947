// Stand-in for the QQ connect SDK (not served): the listener of a sign-in, share or user-info call.
package com.tencent.tauth;

public interface IUiListener {

    /** Done, with QQ's JSON answer. */
    void onComplete(Object response);

    void onError(UiError error);

    /** Cancelled. */
    void onCancel();
}
