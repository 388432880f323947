/*
 * Data holder whose token fields (access_token, refresh_token, expires_in, scope) are named as in
 * OAuth 2.0 responses, followed by profile fields; it has no logic.
 */
package com.dallevex.boardgame.ui.login.loginentity;

import com.jy.base.api.Api;

import java.io.Serializable;

public class WXRespone implements Api.ApiResult, Serializable {
    public String access_token;

    public String city ;

    public String country;

    public int expires_in;
    public String headimgurl;
    public String nickname;
    public String openid;
    public String province;
    public String refresh_token;
    public String scope;
    public int sex;
    public String unionid;
}
