/*
 * Plain result holding a code, a host and a port; it is not Serializable.
 */
package com.dallevex.boardgame.api.entity;

public class ResultConnector {
    public int code;
    public String host;
    public int port;
}
