/*
 * API result carrying a single token string.
 */
package com.dallevex.boardgame.api.entity.contact;

import com.jy.base.api.Api;

public class RongToken implements Api.ApiResult {
    public String token;
}
