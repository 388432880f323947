/*
 * Routed message giving a seat number, a player id and a role as an int.
 */
package com.dallevex.boardgame.api.entity;

public class RoleChangeResult extends RouteResult{
    public int seatNum;
    public long playerId;
    public int role;
}
