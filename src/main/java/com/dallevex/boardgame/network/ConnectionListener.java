package com.dallevex.boardgame.network;

import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.jy.base.module.ModuleListener;

/**
 * What ConnectionModule tells its listeners, on the main thread.
 */
public interface ConnectionListener extends ModuleListener {
    void onConnected();

    void onReconnected();

    /**
     * The server accepted the user (connector.entryHandler.entry); result.roomId > 0 names a game
     * the user is still seated in.
     */
    void onUserChecked(boolean reconnect, boolean error, ResultCheckUser result);

    void onCheckUserFailed(String message);
}
