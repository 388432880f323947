/*
 * Code-and-message result carrying a single ItemCard.
 */
package com.dallevex.boardgame.api.entity;

public class ResultTellerDiscard extends ResultCodeMsg {
    public ItemCard card;
}
