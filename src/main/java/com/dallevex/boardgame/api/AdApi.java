/*
 * Requests AdInfo ads for one industry sort value, sending the shared UserPrefs parameters.
 */
package com.dallevex.boardgame.api;

import com.dallevex.boardgame.api.entity.AdInfo;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.api.Api;

/**
 * 广告相关
 */
public class AdApi extends Api {

    public static void loadAds(int industrySort, final ApiListener<ApiListResult<AdInfo>> listener) {
        // industrySort fills the first path segment, so 3 gives /api/m/v1/ads/3-1-20.
        Api.requestAsyncRaw(String.format("/api/m/v1/ads/%d-1-20", industrySort) , UserPrefs.getMcboxParams(), AdInfo.class, listener);
    }
}
