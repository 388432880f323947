/*
 * Routed message with a title, content, a playerId and an avatarUrl.
 */
package com.dallevex.boardgame.api.entity;

public class MsgEntity extends RouteResult{
    public String title;
    public String content;
    public long playerId;
    public String avatarUrl;

}
