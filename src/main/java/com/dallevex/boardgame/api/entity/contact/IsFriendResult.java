/*
 * API result holding one flag, unwrapped by FriendManager.checkIsFriend before reaching its
 * callback.
 */
package com.dallevex.boardgame.api.entity.contact;

import com.jy.base.api.Api;

public class IsFriendResult implements Api.ApiResult {
    public boolean isFriend;
}
