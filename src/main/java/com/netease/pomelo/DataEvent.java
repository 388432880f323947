package com.netease.pomelo;

import org.json.JSONObject;

/**
 * A pushed message: the client that received it and the message body.
 */
public class DataEvent {
    private final Object source;
    private final JSONObject message;

    public DataEvent(Object source, JSONObject message) {
        this.source = source;
        this.message = message;
    }

    public Object getSource() {
        return source;
    }

    public JSONObject getMessage() {
        return message;
    }
}
