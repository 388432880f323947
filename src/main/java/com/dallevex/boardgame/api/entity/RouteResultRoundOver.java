/*
 * Routed message carrying a list of ItemPlayerRoundScore rows.
 */
package com.dallevex.boardgame.api.entity;

import java.util.List;

public class RouteResultRoundOver extends RouteResult {
    public List<ItemPlayerRoundScore> players;
}
