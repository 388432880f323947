package com.netease.pomelo;

import org.json.JSONObject;

/**
 * A pushed message: its body (the client that received it is not kept).
 */
public class DataEvent {
    private final JSONObject message;

    public DataEvent(Object source, JSONObject message) {
        this.message = message;
    }

    public JSONObject getMessage() {
        return message;
    }
}
