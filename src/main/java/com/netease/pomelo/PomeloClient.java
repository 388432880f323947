/*
 * Declares client operations: route listeners, requests, raw sends, and disconnecting or resetting
 * the connection.
 */
package com.netease.pomelo;

import org.json.JSONObject;

public interface PomeloClient {
    public  void addListener(String route, PomeloListener listener);
    public void removeListener(String event);
    public void request(String route, JSONObject msg );
    public void send(Object... args);
    public void disconnect();
    public void reset();
}
