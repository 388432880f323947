// Stand-in for the Aliyun OSS SDK (not served): temporary credentials; the stand-in sends only the security token.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {

    public final String securityToken;

    public OSSFederationToken(String accessKeyId, String accessKeySecret, String securityToken, String expiration) {
        this.securityToken = securityToken;
    }
}
