/*
 * Per-game-type player statistics returned as an Api result. Every field is a wrapper type or a
 * String, so any field missing from the reply stays null rather than zero, and lastGameTime and
 * createTime are kept as strings.
 */
package com.dallevex.boardgame.api.entity;

import com.jy.base.api.Api;

import java.io.Serializable;

public class GameTypeUserInfo implements Api.ApiResult,Serializable {
    public Long id;

    public Long userId;

    /**
    * 每种游戏积分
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
    * 游戏类型
    */
    public Integer gameType;

    /**
    * 等级
    */
    public Integer grade;

    /**
    * 排行
    */
    public Integer gameRank;

    /**
    *创建时间
    */
    public String createTime;
}
