/*
 * Builds a Socket.IO socket and handles the message traffic for a Pomelo client. Outgoing requests
 * are encoded with their id and route and sent as text. Incoming text is either a JSON array of
 * packets or one message. A message with an id goes to its one-shot callback, and one without an
 * id goes to the listeners of its route. Subclasses must create the listeners and callbacks maps
 * before any message is handled.
 */
package com.netease.pomelo;

import com.jy.base.BaseApp;
import com.jy.base.util.AppUtils;
import com.jy.base.util.LogUtils;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PomeloClientBase implements PomeloClient {
    protected Socket socket;
    protected Map<String, List<PomeloListener>> listeners;
    protected Map<Integer, PomeloCallback> callbacks;
    protected int requestCounter;

    protected void connect(String host, int port) {
        StringBuffer sb = new StringBuffer();
        if (!host.contains("http://"))
            sb.append("http://");
        sb.append(host);
        sb.append(":").append(port);
        LogUtils.logger.info("SocketIO url : " + sb.toString());
        try {
            socket = IO.socket(sb.toString());
        } catch (URISyntaxException e) {
            // A malformed URL surfaces as an unchecked exception.
            throw new RuntimeException("please check your url format.");
        }
    }

    protected void sendMessage(int reqId, String route, JSONObject msg) {
        LogUtils.logger.info("Pomelo send message: reqId = " + reqId + " route = " + route + " msg = " + msg);
        String data = PomeloEncoder.encode(reqId, route, msg);

        // Nothing is sent when encoding yields null or connect has not built a socket yet.
        if (data != null && socket != null)
            socket.send(data);
    }

    /**
     * Mutates and returns the given object, or a new one when it is null.
     */
    protected JSONObject addCommonFields(JSONObject fields) {
        if (fields == null) {
            fields = new JSONObject();
        }
        long timestamp = System.currentTimeMillis();
        try {
            fields.put("timestamp", timestamp);
            fields.put("version", AppUtils.getVersionName(BaseApp.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fields;
    }

    protected void logErrors(Object... args) {
        for (Object s : args)
            LogUtils.logger.info("Errors :: " + s);
    }

    protected void handleMessage(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            // Replies carry the request id, while pushed events have none and are routed by name.
            if (msg.has("id")) {
                int id = msg.getInt("id");
                PomeloCallback callback = callbacks.get(id);
                if (callback != null) {
                    JSONObject body = msg.getJSONObject("body");
                    // Status comes from retCode, else from code, else stays 0. Only 200 succeeds,
                    // so a reply with code 500 or with no code calls onFailure.
                    int retCode = 0;
                    if (body.has("retCode")) {
                        retCode = body.getInt("retCode");
                    } else if (body.has("code")) {
                        retCode = body.getInt("code");
                    }
                    if (retCode == 200) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(body);
                    }
                    // Each callback serves one reply, so a later message with the same id is
                    // ignored.
                    callbacks.remove(id);
                }
            } else {
                dispatchEvent(msg.getString("route"), msg.getJSONObject("body"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each array element is re-serialised and handled in order, and a non-object element ends the
     * loop.
     */
    protected void handlePackets(String message) {
        try {
            JSONArray packets = new JSONArray(message);
            for (int i = 0; i < packets.length(); ++i) {
                handleMessage(packets.getJSONObject(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void dispatchEvent(String event, JSONObject msg) {
        List<PomeloListener> listeners = this.listeners.get(event);

        // An event with no listener list is only logged, and each listener gets its own DataEvent.
        if (listeners == null) {
            LogUtils.logger.info("Pomelo there is no listeners.");
        } else {
            for (PomeloListener listener : listeners) {
                listener.onEvent(new DataEvent(this, msg));
            }
        }
    }
}
