/*
 * Maps a JSON profile object onto public fields, pairing each snake_case key with a camelCase
 * field, for example "figureurl_qq_1" into figureUrlQq1. Being an Api.ApiResult lets it travel
 * through Api listeners.
 */
package com.dallevex.boardgame.ui.login.loginentity;

import com.jy.base.api.Api;

import org.json.JSONObject;

public class QqUserInfo implements Api.ApiResult {
    public String isYellowYearVip;
    public int ret;
    public String figureUrlQq1;
    public String figureUrlQq2;
    public String nickname;
    public String yellowVipLevel;
    public String msg;
    public String figureUrl1;
    public String figureUrl2;
    public String vip;
    public String level;
    public String isYellowVip;
    public String province;
    public String city;

    public String figureUrl;
    public String gender;

    /**
     * Returns null for a null object; otherwise it fills every field, using "" for a missing
     * string key and 0 for a missing ret, so a parsed instance has no null string field.
     */
    public static QqUserInfo fromJson(JSONObject qqres) {
        QqUserInfo qqUserInfo = null;
        if (qqres == null) {
            return qqUserInfo;
        }
        qqUserInfo = new QqUserInfo();
        qqUserInfo.isYellowYearVip = qqres.optString("is_yellow_year_vip", "");
        // ret is the only numeric field; a value that is not a number also falls back to 0.
        qqUserInfo.ret = qqres.optInt("ret", 0);
        qqUserInfo.figureUrlQq1 = qqres.optString("figureurl_qq_1", "");
        qqUserInfo.figureUrlQq2 = qqres.optString("figureurl_qq_2", "");

        qqUserInfo.province = qqres.optString("province", "");
        qqUserInfo.city = qqres.optString("city", "");
        qqUserInfo.nickname = qqres.optString("nickname", "");
        qqUserInfo.yellowVipLevel = qqres.optString("yellow_vip_level", "");
        qqUserInfo.msg = qqres.optString("msg", "");
        qqUserInfo.figureUrl1 = qqres.optString("figureurl_1", "");
        qqUserInfo.figureUrl2 = qqres.optString("figureurl_2", "");
        qqUserInfo.vip = qqres.optString("vip", "");
        qqUserInfo.level = qqres.optString("level", "");
        qqUserInfo.isYellowVip = qqres.optString("is_yellow_vip", "");
        qqUserInfo.figureUrl = qqres.optString("figureurl", "");
        qqUserInfo.gender = qqres.optString("gender", "");
        return qqUserInfo;
    }

}
