/*
 * Share outcome callbacks, each carrying the platform and request code: result, event, error.
 */
package com.dallevex.social;

public interface ShareCallback {
    void onShareResult(PlatformType type, int requestCode);

    void onShareEvent(PlatformType platform, int requestCode, Object data, Object extra);

    void onShareError(PlatformType type, int requestCode, int errorCode, String errorMsg);
}
