/*
 * Adds round score, votes and discard entries to ItemPlayerScore; ItemDisCard is a non-static
 * inner class tied to an enclosing instance.
 */
package com.dallevex.boardgame.api.entity;

import java.io.Serializable;
import java.util.List;

public class ItemPlayerRoundScore extends ItemPlayerScore{
    public int roundScore;
    public int votes;

    public List<ItemDisCard> discardInfos;

    public class ItemDisCard implements Serializable{
        public long discardId;
        public List<ItemPlayer> votedPlayers;
    }
}
