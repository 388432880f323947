/*
 * Routed message with only a title string and a content string.
 */
package com.dallevex.boardgame.api.entity;

public class RouteResultPublicMsg extends RouteResult {
    public String title;
    public String content;

}
