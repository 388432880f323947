package com.dallevex.boardgame.ui.login.loginentity;

import com.jy.base.api.Api;

import java.io.Serializable;

/**
 * Result of a login or a session check: the session key and the signed-in user.
 */
public class LoginRespone implements Api.ApiResult, Serializable {
    public int code;
    public String mcboxKey;
    public UserInfo user;

    public int getCode() {
        return code;
    }

    public String getMcboxKey() {
        return mcboxKey;
    }

    public UserInfo getUser() {
        return user;
    }
}
