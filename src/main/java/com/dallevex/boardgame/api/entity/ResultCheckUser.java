/*
 * Code-and-message result that also carries a roomId.
 */
package com.dallevex.boardgame.api.entity;

public class ResultCheckUser extends ResultCodeMsg{
    public long roomId;
}
