/*
 * Posts requests for a player's general info and per-game-type info, sending
 * UserPrefs.getMcboxParams() with playerId as the userId field.
 */
package com.dallevex.boardgame.api;

import com.dallevex.boardgame.api.entity.GameTypeUserInfowrapper;
import com.dallevex.boardgame.api.entity.GameUserInfoVowrapper;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.api.Api;

public class GameUserInfoApi extends Api {

    public static void getGameUserInfo(ApiListener<GameUserInfoVowrapper> listener, long playerId) {
        // Here the listener comes first and the id last; the long id is posted as a decimal
        // string.
        Api.requestAsyncPost("/api/m/v1/game/gameUserInfo/getUserInfo", UserPrefs.getMcboxParams(), GameUserInfoVowrapper.class, listener, "userId", String.valueOf(playerId));
    }

    public static void getGameTypeUserInfo(ApiListener<GameTypeUserInfowrapper> listener, int gameType, long playerId) {
        // gameType is sent alongside userId, both as decimal strings.
        Api.requestAsyncPost("/api/m/v1/game/gameTypeUserInfo/getUserInfo", UserPrefs.getMcboxParams(), GameTypeUserInfowrapper.class, listener, "gameType", String.valueOf(gameType), "userId", String.valueOf(playerId));
    }
}
