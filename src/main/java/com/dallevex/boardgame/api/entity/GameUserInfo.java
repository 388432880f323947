/*
 * Overall player statistics returned as an Api result; like GameTypeUserInfo, but without gameType
 * and with creditScore added. All numeric fields are wrapper types, so a missing value stays null
 * and needs a check before unboxing.
 */
package com.dallevex.boardgame.api.entity;

import com.jy.base.api.Api;

import java.io.Serializable;

public class GameUserInfo implements Api.ApiResult,Serializable {
    public Long id;

    public Long userId;

    /**
    * 积分
    */
    public Integer gameScore;

    /**
    * 总场次
    */
    public Integer totalGameCount;

    /**
    * 胜场
    */
    public Integer winGameCount;

    /**
    * 败场
    */
    public Integer defeatedGameCount;

    /**
    * 最后一次游戏时间
    */
    public String lastGameTime;

    /**
    * 等级
    */
    public Integer grade;

    /**
    * 排行
    */
    public Integer gameRank;

    /**
    * 信用积分
    */
    public Integer creditScore;

    /**
    *创建时间
    */
    public String createTime;
}
