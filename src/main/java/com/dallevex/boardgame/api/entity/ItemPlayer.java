/*
 * Serializable player record with seat, score and flags stored as ints; its cards list nests
 * ItemCard objects, which link back to players through votedPlayer.
 */
package com.dallevex.boardgame.api.entity;

import java.io.Serializable;
import java.util.List;

public class ItemPlayer implements Serializable {

    public long playerId;

    public String serverId;

    public String playerName;

    public String avatarUrl;

    /**
     * 准备状态
     */
    public int ready;
    public int score;

    public int seatNum;

    public int isRobot;

    public int sex;

    public String signature;

    public List<ItemCard> cards;

}
