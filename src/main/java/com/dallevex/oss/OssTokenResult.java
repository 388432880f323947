package com.dallevex.oss;

import com.jy.base.api.Api;

/**
 * Temporary credentials, which OssModule's credential provider reads from app.getOssToken().
 */
public class OssTokenResult implements Api.ApiResult {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String expiration;
}
