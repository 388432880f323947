/*
 * Code-and-message result whose baseData holds a snapshot of a room for re-entry: players, round
 * scores, several card lists, round and stage counters, the teller, the score, and voice fields.
 * BaseData is a non-static inner class, so each instance belongs to an enclosing
 * RouteResultReEnterRoom.
 */
package com.dallevex.boardgame.api.entity;

import java.io.Serializable;
import java.util.List;

public class RouteResultReEnterRoom extends ResultCodeMsg {
    public BaseData baseData;

    public class BaseData implements Serializable {
        public List<ItemPlayer> players;
        public List<ItemPlayerRoundScore> roundResults;
        public List<ItemCard> discardInfos;
        public List<ItemCard> allPlayerDiscardInfo;
        public long roomId;
        public long ownerId;
        public int currRoundId;
        public int currGameStage;
        public long tellerPlayerId;
        public int gameScore;
        public int roomType;
        public String voiceUrl;
        public long voiceDuration;
        public boolean isRoomMatch;
        public List<ItemCard> cards;
        public List<ItemCard> voteCardInfos;
    }
}
