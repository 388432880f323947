/*
 * Api result pairing a GameUserInfo with a nullable Integer remainderMinutes.
 */
package com.dallevex.boardgame.api.entity;

import com.jy.base.api.Api;

import java.io.Serializable;

public class GameUserInfoVo implements Api.ApiResult,Serializable {
    public GameUserInfo gameUserInfo;

    public Integer remainderMinutes;
}
