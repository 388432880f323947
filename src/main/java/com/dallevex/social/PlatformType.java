/*
 * Share targets, one constant per platform, passed to ShareCallback.
 */
package com.dallevex.social;

public enum PlatformType {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA_WB,
}
