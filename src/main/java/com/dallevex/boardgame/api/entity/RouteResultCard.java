/*
 * Routed message carrying a list of ItemCard cards.
 */
package com.dallevex.boardgame.api.entity;

import java.util.List;

public class RouteResultCard extends RouteResult {
    public List<ItemCard> cards;
}
