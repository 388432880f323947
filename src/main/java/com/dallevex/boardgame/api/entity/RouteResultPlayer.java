/*
 * Routed message with a player id, a seat number and an isRoomMatch flag; two other routed types
 * extend it.
 */
package com.dallevex.boardgame.api.entity;

public class RouteResultPlayer extends RouteResult {

    public long playerId;

    public boolean isRoomMatch;

    public int seatNum;
}
