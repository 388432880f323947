package com.dallevex.social;

/**
 * Receives share outcomes per PlatformType. The meaning of the int codes is not defined here.
 */
public interface ShareCallback {
    void onShareResult(PlatformType type, int integerExtra);

    void onShareEvent(PlatformType platform, int eventType, Object param1, Object param2);

    void onShareError(PlatformType type, int platformCode, int errorCode, String errorMsg);
}
