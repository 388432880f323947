/*
 * Routed message giving a round id, a seat number and a tellePlayerId.
 */
package com.dallevex.boardgame.api.entity;

public class RouteResultTeller extends RouteResult{
    public int roundId;
    public int seatNum;
    public long tellePlayerId;
}
