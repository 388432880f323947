/*
 * Defines the reply shape that holds one bs2Token string.
 */
package com.dallevex.boardgame.api;

import com.jy.base.api.Api;

public class Bs2Api extends Api {
    public static class Bs2TokenResult implements ApiResult {
        public String bs2Token;
    }
}
