/*
 * Joins the shared GameConnection to GameRoomModule's entry check and passes the outcomes on to
 * the registered ConnectionListeners. connectAndCheck checks straight away when already connected.
 * Otherwise it connects, and at each connect event it moves to the main handler, starts the check,
 * then tells listeners of a connect or reconnect. Check results go to onUserChecked, and failures
 * from either step go to onCheckUserFailed. Listeners are added and removed through the base
 * module's list.
 */
package com.dallevex.boardgame.network;

import android.app.Activity;

import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.ResultCodeMsg;
import com.jy.base.BaseApp;
import com.jy.base.module.BaseModule;
import com.jy.base.module.ModuleListener;

/**
 * Connects to the game server, checks the signed-in user with GameRoomModule.entry after each
 * (re)connect, and tells the ConnectionListeners.
 */
public class ConnectionModule extends BaseModule {

    public ConnectionModule(BaseApp app) {
        super(app);
    }

    public void addConnectionListener(ConnectionListener listener) {
        addListener(listener);
    }

    public void connectAndCheck(Activity activity, final GameRoomModule module) {
        // Already connected: skip connecting and only check, with reconnect reported as false.
        if (GameConnection.getInstance().isConnected()) {
            checkUser(module);
            return;
        }
        GameConnection.getInstance().connect(new GameConnection.ConnectCallback() {
            @Override
            public void onConnected(final boolean reconnect) {
                // The connect callback arrives on the socket's thread, so the work that touches
                // listeners is posted to the main handler.
                getModuleRegistry().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The entry check starts before listeners hear of the connect; its outcome
                        // comes back through EntryCallback.
                        check(module, reconnect);
                        for (ModuleListener listener : listeners) {
                            if (reconnect) {
                                ((ConnectionListener) listener).onReconnected();
                            } else {
                                ((ConnectionListener) listener).onConnected();
                            }
                        }
                    }
                });
            }

            @Override
            public void onConnectFailed(String message) {
                tellFailed(message);
            }
        });
    }

    public void checkUser(GameRoomModule module) {
        check(module, false);
    }

    /**
     * Registers the listener and checks the user again when connected.
     */
    public void checkUser(ConnectionListener listener) {
        addListener(listener);
        if (GameConnection.getInstance().isConnected()) {
            // Here GameRoomModule is looked up from the registry rather than passed in.
            checkUser(getModule(GameRoomModule.class));
        }
    }

    /**
     * Called as a screen goes away: it hears no more. The connection checks the user again by
     * itself after each reconnect.
     */
    public void reconnectAndCheck(ConnectionListener listener) {
        removeListener(listener);
    }

    private void check(GameRoomModule module, final boolean reconnect) {
        module.entry(new GameRoomModule.EntryCallback() {
            @Override
            public void onEntered(ResultCheckUser result, boolean inGame) {
                // A room screen that is open rejoins through its own onCheckUser.
                if (inGame) {
                    return;
                }
                for (ModuleListener listener : listeners) {
                    ((ConnectionListener) listener).onUserChecked(reconnect, false, result);
                }
            }

            @Override
            public void onEntryFailed(ResultCodeMsg result) {
                // The entry failure's retMsg is forwarded as the listener message.
                tellFailed(result.retMsg);
            }
        });
    }

    private void tellFailed(String message) {
        for (ModuleListener listener : listeners) {
            ((ConnectionListener) listener).onCheckUserFailed(message);
        }
    }
}
