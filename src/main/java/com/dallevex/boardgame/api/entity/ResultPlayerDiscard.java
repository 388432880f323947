/*
 * Code-and-message result carrying a list of ItemCard cards.
 */
package com.dallevex.boardgame.api.entity;

import java.util.List;

public class ResultPlayerDiscard extends ResultCodeMsg {
    public List<ItemCard> cards;
}
