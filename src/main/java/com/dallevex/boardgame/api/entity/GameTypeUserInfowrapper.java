/*
 * Api result holding a single GameTypeUserInfo in its gameTypeUserInfo field.
 */
package com.dallevex.boardgame.api.entity;

import com.jy.base.api.Api;

import java.io.Serializable;

public class GameTypeUserInfowrapper implements Api.ApiResult,Serializable {
    public GameTypeUserInfo gameTypeUserInfo;
}
