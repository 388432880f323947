package com.dallevex.boardgame.api.entity;

/**
 * What a web page hands to the JS bridge's clickContent: {type, src}.
 */
public class JsToJavaResponse {
    private String type;
    private String src;

    public String getType() {
        return type;
    }

    public String getSrc() {
        return src;
    }
}
