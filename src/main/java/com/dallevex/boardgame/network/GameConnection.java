/*
 * Keeps a single process-wide game-server connection. connect asks GameApi for the gate list,
 * closes any current client, and opens a SocketPomeloClient on the first gate's ip and port. A
 * listener on that client's connect event reports each connect to the caller. isConnected and
 * getClient read the current client, and disconnect closes it and drops it.
 */
package com.dallevex.boardgame.network;

import com.dallevex.boardgame.api.GameApi;
import com.jy.base.api.Api;
import com.netease.pomelo.DataEvent;
import com.netease.pomelo.PomeloListener;
import com.netease.pomelo.SocketPomeloClient;

/**
 * The one connection to the game server. connect looks the server up with GameApi.getGateInfo and
 * opens a client on the first gate; the socket reconnects by itself after a drop.
 */
public class GameConnection {
    private static GameConnection instance;
    private SocketPomeloClient client;

    public interface ConnectCallback {
        /**
         * On the socket's thread, at each connect: reconnect is false the first time.
         */
        void onConnected(boolean reconnect);

        void onConnectFailed(String message);
    }

    public static synchronized GameConnection getInstance() {
        // Created lazily on first use; the method is synchronized so concurrent first calls share
        // one instance.
        if (instance == null) {
            instance = new GameConnection();
        }
        return instance;
    }

    public SocketPomeloClient getClient() {
        return client;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void disconnect() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    public void connect(final ConnectCallback callback) {
        GameApi.getGateInfo(new Api.ApiListener<Api.ApiListResult<GameApi.GateInfo>>() {
            @Override
            public void onSuccess(Api.ApiListResult<GameApi.GateInfo> result, Object... args) {
                // An empty or missing gate list is reported as a failure with a fixed message, and
                // no client is opened.
                if (result.mList == null || result.mList.isEmpty()) {
                    callback.onConnectFailed("网络请求异常");
                    return;
                }
                GameApi.GateInfo gate = result.mList.get(0);
                // Any previous client is closed first, so only the newest one stays in client.
                disconnect();
                client = new SocketPomeloClient(gate.ip, Integer.parseInt(gate.port));
                client.addListener("connect", new PomeloListener() {
                    // Held per listener, and each connect call makes a new one, so reconnect
                    // starts again at false: the first event reports false and each later one
                    // true.
                    private boolean connected;

                    @Override
                    public void onEvent(DataEvent event) {
                        callback.onConnected(connected);
                        connected = true;
                    }
                });
                client.open();
            }

            @Override
            public void onError(int code, String message, Object... args) {
                callback.onConnectFailed(message);
            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        });
    }
}
