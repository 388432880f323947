/*
 * Adds a cardIds list of Long ids to the RouteResultPlayer fields.
 */
package com.dallevex.boardgame.api.entity;

import java.util.List;

public class RouteResultPlyaerVoted extends RouteResultPlayer {
    public List<Long> cardIds;
}
