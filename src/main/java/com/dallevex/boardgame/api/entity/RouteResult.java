/*
 * Base for routed messages; route is the one field every subclass inherits.
 */
package com.dallevex.boardgame.api.entity;

public class RouteResult {
    public String route;
}
