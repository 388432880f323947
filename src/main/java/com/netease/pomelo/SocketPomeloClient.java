/*
 * The constructor builds the socket and wires its handlers, but nothing connects until open is
 * called. Each request gets the next id, and its callback waits in callbacks until the reply
 * comes; notifies use id 0. Listeners are kept per route in copy-on-write lists, so dispatch on
 * the socket thread can iterate while other threads add.
 */
package com.netease.pomelo;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The pomelo client over one socket.io socket. Replies and pushes arrive as strings on event
 * "message"; the socket's own "connect" and "disconnect" are dispatched as routes of those names.
 * Callbacks run on the socket's thread.
 */
public class SocketPomeloClient extends PomeloClientBase {

    public SocketPomeloClient(String host, int port) {
        listeners = new ConcurrentHashMap<>();
        callbacks = new ConcurrentHashMap<>();
        // The handlers below are attached after connect(host, port), which must therefore leave
        // socket set.
        connect(host, port);
        socket.on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                String message = String.valueOf(args[0]);
                // A string starting with [ is handled as a batch of packets; anything else is
                // handled as one message.
                if (message.startsWith("[")) {
                    handlePackets(message);
                } else {
                    handleMessage(message);
                }
            }
        });
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                dispatchEvent("connect", new JSONObject());
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                dispatchEvent("disconnect", new JSONObject());
            }
        });
    }

    public void open() {
        socket.connect();
    }

    public boolean isConnected() {
        return socket.connected();
    }

    /**
     * The callback hears the reply to this request once.
     */
    public void request(String route, JSONObject msg, PomeloCallback callback) {
        // Pre-increment makes the first id 1, which keeps 0 free for notifies. The callback is
        // stored before sending so that even a fast reply finds it.
        int reqId = ++requestCounter;
        callbacks.put(reqId, callback);
        sendMessage(reqId, route, addCommonFields(msg));
    }

    /**
     * A notify: request id 0, no reply.
     */
    @Override
    public void request(String route, JSONObject msg) {
        sendMessage(0, route, addCommonFields(msg));
    }

    @Override
    public void addListener(String route, PomeloListener listener) {
        List<PomeloListener> list = listeners.get(route);
        // The route's list is created on first use; later listeners on the same route are appended
        // to it.
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(route, list);
        }
        list.add(listener);
    }

    @Override
    public void removeListener(String route) {
        // Drops every listener of the route at once.
        listeners.remove(route);
    }

    @Override
    public void send(Object... args) {
        socket.send(args);
    }

    @Override
    public void disconnect() {
        socket.disconnect();
    }

    @Override
    public void reset() {
        // Clears listeners and pending callbacks but leaves the socket as it is.
        listeners.clear();
        callbacks.clear();
    }
}
