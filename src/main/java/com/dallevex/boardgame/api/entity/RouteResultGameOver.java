/*
 * Routed message carrying a list of ItemPlayerScore rows.
 */
package com.dallevex.boardgame.api.entity;

import java.util.List;

public class RouteResultGameOver extends RouteResult {
    public List<ItemPlayerScore> players;
}
