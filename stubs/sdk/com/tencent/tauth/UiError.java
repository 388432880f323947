// Stand-in for the QQ connect SDK (not served): an error QQ answers with (a code and a message).
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int code, String message) {
        errorCode = code;
        errorMessage = message;
    }
}
