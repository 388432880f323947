// Stand-in for the Aliyun OSS SDK (not served): hands the client the app's temporary credentials.
package com.alibaba.sdk.android.oss.common.auth;

public abstract class OSSFederationCredentialProvider {

    public abstract OSSFederationToken getFederationToken();
}
