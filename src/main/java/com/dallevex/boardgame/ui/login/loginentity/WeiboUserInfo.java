package com.dallevex.boardgame.ui.login.loginentity;

import com.jy.base.api.Api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Weibo user profile (users/show.json). Every String field is non-null when built by
 * fromJson.
 */
public class WeiboUserInfo implements Api.ApiResult {
    public String screenName;
    public String gender;
    public String avatarUrl;

    /**
     * Returns null for null or unreadable input. A missing key yields "".
     */
    public static WeiboUserInfo fromJson(String wbres) {
        WeiboUserInfo weiboUserInfo = null;
        if (wbres == null) {
            return weiboUserInfo;
        }
        try {
            JSONObject json = new JSONObject(wbres);
            weiboUserInfo = new WeiboUserInfo();
            weiboUserInfo.screenName = json.optString("screen_name", "");
            weiboUserInfo.gender = json.optString("gender", "");
            weiboUserInfo.avatarUrl = json.optString("avatar_large", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weiboUserInfo;
    }
}
