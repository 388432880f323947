/*
 * Routed message with a disCardIds list of ids and an appendCards list of ItemCard.
 */
package com.dallevex.boardgame.api.entity;

import java.util.List;

public class RouteResultRandomDiscard extends RouteResult {
    public List<Long> disCardIds;
    public List<ItemCard> appendCards;
}
