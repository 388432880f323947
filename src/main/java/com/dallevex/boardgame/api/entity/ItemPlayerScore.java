/*
 * Serializable player score row with a sortNum rank, identity, avatar, seat number and gameScore.
 */
package com.dallevex.boardgame.api.entity;

import java.io.Serializable;

public class ItemPlayerScore implements Serializable {

    //排名
    public int sortNum;

    public long playerId;
    public String playerName;
    public String avatarUrl;

    public int seatNum;

    public int gameScore;


}
