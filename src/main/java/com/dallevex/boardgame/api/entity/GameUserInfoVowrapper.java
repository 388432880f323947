/*
 * Api result holding a single GameUserInfoVo in its gameUserInfoVo field.
 */
package com.dallevex.boardgame.api.entity;

import com.jy.base.api.Api;

import java.io.Serializable;

public class GameUserInfoVowrapper implements Api.ApiResult,Serializable {
    public GameUserInfoVo gameUserInfoVo;
}
