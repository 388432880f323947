/*
 * Stores the signed-in user's profile and login state in the "userinfo" SharedPreferences file
 * through the BaseApp instance. Getters read one key each and return null when unset, with a few
 * exceptions that use their own defaults. Writes go through saveString and saveBoolean, which
 * commit synchronously. saveUserInfo fills several fields at once and clearUserInfo removes every
 * key in the file.
 */
package com.dallevex.boardgame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dallevex.boardgame.ui.login.loginentity.UserInfo;
import com.jy.base.BaseApp;
import com.jy.base.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UserPrefs {

    /**
     * Fetched once when the class loads; every method uses it to open the file.
     */
    private static BaseApp app = BaseApp.getInstance();

    public static void setId(String id) {
        saveString("id", id);
    }

    public static String getId() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("id", null);
    }

    public static void setUserId(String userId) {
        // The host keeps the user id: getCurrentUserId hands it to Hiido as the uid, and
        // BoardGameCore restores it from "user_id" on start.
        try {
            // A non-numeric id leaves the host's current user id unchanged, but the string is
            // still saved below.
            BaseApp.getInstance().setCurrentUserId(Long.parseLong(userId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        saveString("user_id", userId);
    }

    public static String getUserId() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user_id", null);
    }

    /**
     * Returns 0 for a missing, blank or unparseable id.
     */
    public static long getUserIdAsLong() {
        String userId = getUserId();
        long lUserId = 0;
        try {
            if (!StringUtils.isBlank(userId)) {
                lUserId = Long.parseLong(userId);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return lUserId;
    }

    public static void setNickname(String nickname) {
        saveString("user_nickname", nickname);
    }

    public static String getNickname() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user_nickname", null);
    }

    public static void setSex(String sex) {
        saveString("sex", sex);
    }

    public static String getSex() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("sex", null);
    }

    public static void setSignature(String signature) {
        saveString("user_signature", signature);
    }

    public static String getSignature() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user_signature", null);
    }

    public static void setQqHeadUrl(String url) {
        saveString("qq_headurl", url);
    }

    public static String getQqHeadUrl() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("qq_headurl", null);
    }

    public static void setWbHeadUrl(String url) {
        saveString("wb_headurl", url);
    }

    public static String getWbHeadUrl() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("wb_headurl", null);
    }

    public static void setWxHeadUrl(String url) {
        saveString("wb_headurl", url);
    }

    public static String getAvatarUrl() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user_avatarurl", null);
    }

    public static void setAvatarUrl(String url) {
        saveString("user_avatarurl", url);
    }

    public static String getWxHeadUrl() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("wb_headurl", null);
    }

    public static void setLoginType(String loginType) {
        saveString("login_type", loginType);
    }

    /**
     * Defaults to "1" when no login type is stored.
     */
    public static String getLoginType() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("login_type", "1");
    }

    public static void setMcboxKey(String mcboxKey) {
        saveString("mcboxKey", mcboxKey);
    }

    public static String getMcboxKey() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("mcboxKey", null);
    }

    /**
     * Returns a one-entry map with "mcboxKey" when a key is stored, and null otherwise, so callers
     * must check for null.
     */
    public static Map<String, String> getMcboxParams() {
        Map<String, String> params = null;
        SharedPreferences sp = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        params = new HashMap<String, String>();
        if (sp.getString("mcboxKey", null) != null) {
            params.put("mcboxKey", sp.getString("mcboxKey", null));
        } else {
            params = null;
        }

        return params;
    }

    public static void setLogin(boolean login) {
        saveBoolean("login", login);
    }

    public static boolean isLogin() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("login", false);
    }

    /**
     * commit writes to disk before returning, unlike the apply calls in PrefsHelper.
     */
    private static void saveString(String key, String value) {
        SharedPreferences sp = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void saveBoolean(String key, boolean value) {
        SharedPreferences sp = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * setUserId also updates the user id held by BaseApp.
     */
    public static void saveUserInfo(UserInfo userInfo) {
        UserPrefs.setId(userInfo.getId());
        UserPrefs.setUserId(userInfo.getUserId());
        UserPrefs.setNickname(userInfo.getNickName());
        UserPrefs.setSignature(userInfo.getSignature());
    }

    /**
     * Clears every key, including the login flag, so isLogin returns false afterwards.
     */
    public static void clearUserInfo() {
        SharedPreferences sp = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        if (sp != null) {
            Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        }
    }

}
