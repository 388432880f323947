/*
 * Serializable card record whose votedPlayer list holds ItemPlayer objects, which can in turn hold
 * cards.
 */
package com.dallevex.boardgame.api.entity;

import java.io.Serializable;
import java.util.List;

public class ItemCard implements Serializable {
    public long cardId;

    public long playerId;

    public String cardName;

    public String descn;

    public String cardUrl;

    public int position;//位置


    public List<ItemPlayer> votedPlayer;
}
