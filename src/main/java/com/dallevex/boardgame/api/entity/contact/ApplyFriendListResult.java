/*
 * API result carrying a list of friend applications as ContactInfo entries.
 */
package com.dallevex.boardgame.api.entity.contact;

import com.jy.base.api.Api;

import java.util.List;

public class ApplyFriendListResult implements Api.ApiResult {
    public List<ContactInfo> list;
}
