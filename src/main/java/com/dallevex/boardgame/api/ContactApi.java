/*
 * Wraps contact-related HTTP endpoints on Api. Each call sends UserPrefs.getMcboxParams() and
 * hands its reply to the given listener. Only getRongToken is static, so the other calls need a
 * ContactApi instance.
 */
package com.dallevex.boardgame.api;

import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.api.entity.contact.RongToken;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.api.Api;

/**
 * 融云相关
 */
public class ContactApi extends Api {

    /**
     * All ids are sent as decimal strings.
     */
    public void informUser(int gameType, long informedUserId, String userName, long gameId, long informUserId, String informTypes, String informContent, ApiListener<ApiResult> listener) {
        // Trailing arguments alternate field name and value, and informTypes and informContent go
        // through unchanged.
        Api.requestAsync("/api/m/v1/informUser/inform", UserPrefs.getMcboxParams(), ApiResult.class, listener,
            "gameType", String.valueOf(gameType), "informedUserId", String.valueOf(informedUserId), "userName", userName,
            "gameId", String.valueOf(gameId), "informUserId", String.valueOf(informUserId), "informTypes", informTypes, "informContent", informContent);
    }
    public static void getRongToken(String playerId, String playerName, String playerLogo, ApiListener<RongToken> listener) {
        // The player's id, name and logo are sent under the keys userId, name and portraitUri.
        Api.requestAsync("/api/m/v1/rongCloud/getToken", UserPrefs.getMcboxParams(), RongToken.class, listener,
            "userId", playerId, "name", playerName, "portraitUri", playerLogo);
    }

    public void getRecommendContacts(ApiListener<ApiListResult<ContactInfo>> listeners) {
        // The raw variant takes the element class ContactInfo and delivers the reply as an
        // ApiListResult list.
        Api.requestAsyncRaw("/api/m/v1/recommend", UserPrefs.getMcboxParams(), ContactInfo.class, listeners);
    }
}
