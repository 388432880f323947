/*
 * API result holding the friend list plus a server-supplied lastSyncTime value.
 */
package com.dallevex.boardgame.api.entity.contact;

import com.jy.base.api.Api;

import java.util.List;

public class FriendListResult implements Api.ApiResult {
    public List<ContactInfo> friends;
    public long lastSyncTime;
}
