package com.netease.pomelo;

import org.json.JSONObject;

/**
 * Frames a request as one string: 4 chars of request id (big-endian bytes), 1 char of route
 * length, the route, then the JSON body.
 */
public class PomeloEncoder {
    public static String encode(int reqId, String route, JSONObject msg) {
        if (route == null || route.length() > 255) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append((char) (reqId >>> 24 & 0xFF)).append((char) (reqId >>> 16 & 0xFF))
                .append((char) (reqId >>> 8 & 0xFF)).append((char) (reqId & 0xFF));
        sb.append((char) route.length()).append(route);
        sb.append(msg == null ? "{}" : msg.toString());
        return sb.toString();
    }
}
