/*
 * Routed message with a startTime, an int cdTime and a cdKey string.
 */
package com.dallevex.boardgame.api.entity;

public class RouteResultCountDown extends RouteResult {
    public long startTime;
    public int cdTime;
    public String cdKey;
}
