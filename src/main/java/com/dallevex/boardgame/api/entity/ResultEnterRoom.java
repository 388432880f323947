/*
 * Code-and-message result with room id, owner id, room type and the list of players.
 */
package com.dallevex.boardgame.api.entity;

import java.util.List;

public class ResultEnterRoom extends ResultCodeMsg{
    public long roomId;
    public long ownerId;
    public int roomType;
    public List<ItemPlayer> players;

}
