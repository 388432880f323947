/*
 * Routed message carrying one full ItemPlayer record.
 */
package com.dallevex.boardgame.api.entity;

public class RouteResultPlayerIn extends RouteResult {
    public ItemPlayer player;
}
