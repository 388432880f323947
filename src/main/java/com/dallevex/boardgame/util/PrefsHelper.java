/*
 * Reads and writes app settings in SharedPreferences files grouped by topic: voice, game, friend,
 * message settings and system. Each getter and setter opens its file by name on every call, so no
 * instance or setup order is needed. Setters use apply, which updates the in-memory values at once
 * and writes to disk in the background. Message and guide getters carry their own fixed defaults,
 * while the others take the default from the caller.
 */
package com.dallevex.boardgame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Returns defValue until setVoiceToneVolume has stored a value.
     */
    public static float getVoiceToneVolume(Context context, float defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_VOICE, Context.MODE_PRIVATE);
        return prefs.getFloat(KEY_VOICE_TONE_VOLUME, defValue);
    }

    /**
     * apply does not report write failures; a getter called right after still sees the new value.
     */
    public static void setVoiceToneVolume(Context context, float volume) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_VOICE, Context.MODE_PRIVATE);
        prefs.edit().putFloat(KEY_VOICE_TONE_VOLUME, volume).apply();
    }

    /**
     * Tracks whether the voice permission prompt was already shown, so callers can avoid showing
     * it twice.
     */
    public static boolean getVoicePermissionShown(Context context, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_VOICE, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_VOICE_PERMISSION_HAS_SHOWN, defValue);
    }

    public static void setVoicePermissionShown(Context context, boolean shown) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_VOICE, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_VOICE_PERMISSION_HAS_SHOWN, shown).apply();
    }

    /**
     * The amplitude count and sum are stored under separate keys, so callers that pair them must
     * write both.
     */
    public static int getMaxAmplitudeDbCount(Context context, int defCount) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_VOICE, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_MAX_AMPLITUDE_DB_COUNT, defCount);
    }

    public static void setMaxAmplitudeDbCount(Context context, int max) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_VOICE, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_MAX_AMPLITUDE_DB_COUNT, max).apply();
    }

    public static float getMaxAmplitudeDbSum(Context context, float defSum) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_VOICE, Context.MODE_PRIVATE);
        return prefs.getFloat(KEY_MAX_AMPLITUDE_DB_SUM, defSum);
    }

    public static void setMaxAmplitudeDbSum(Context context, float sum) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_VOICE, Context.MODE_PRIVATE);
        prefs.edit().putFloat(KEY_MAX_AMPLITUDE_DB_SUM, sum).apply();
    }

    /**
     * Shares the "sp_game" file with the per-game guide flags.
     */
    public static boolean isGame9Enabled(Context context, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_GAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_GAME_9_ENABLED, defValue);
    }

    /**
     * Unlike the other setters, a null context is ignored here instead of failing.
     */
    public static void setGame9Enabled(Context context, boolean enabled) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_GAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_GAME_9_ENABLED, enabled).apply();
    }

    /**
     * Kept in its own "sp_friend" file, apart from the message settings.
     */
    public static String getRongImToken(Context context, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_FRIEND, Context.MODE_PRIVATE);
        return prefs.getString(KEY_FRIEND_RONG_IM_TOKEN, defValue);
    }

    public static void setRongImToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_FRIEND, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_FRIEND_RONG_IM_TOKEN, token).apply();
    }

    /**
     * 消息设置 系统通知
     */
    public static void setReceiveNotificationMessage(Context context, Boolean isClose) {
        // The flag is stored exactly as passed; the parameter name does not cause any inversion.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_RECEIVE_NOTIFICATION, isClose).apply();
    }

    /**
     * Returns true while nothing has been stored, so notifications count as on by default.
     */
    public static Boolean getReceiveNotificationMessage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_RECEIVE_NOTIFICATION, true);
    }

    /**
     * 消息接收
     */
    public static void setMessageReceive(Context context, Boolean close) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_MESSAGE_RECEIVE, close).apply();
    }

    /**
     * Also defaults to true when unset.
     */
    public static Boolean getMessageReceive(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_MESSAGE_RECEIVE, true);
    }

    /**
     * 消息震动提醒
     */
    public static void setMessageVibrate(Context context, Boolean close) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_MESSAGE_VIBRATE, close).apply();
    }

    /**
     * Defaults to false when unset, unlike the receive and notification flags.
     */
    public static Boolean getMessageVibrate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_MESSAGE_VIBRATE, false);
    }

    /**
     * 消息语音提醒
     */
    public static void setMessageVoice(Context context, Boolean close) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_MESSAGE_VOICE, close).apply();
    }

    /**
     * Defaults to false when unset.
     */
    public static Boolean getMessageVoice(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_MESSAGE_VOICE, false);
    }

    /**
     * 消息开关
     */
    public static void setMessageInit(Context context, Boolean close) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_MESSAGE_INIT, close).apply();
    }

    /**
     * Defaults to true when unset.
     */
    public static Boolean getMessageInit(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_MESSAGE_SETTINGS, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_MESSAGE_INIT, true);
    }

    // 视频引导
    public static void setSystemVideoGuide(Context context, Boolean shown) {
        // Stored in the "sp_system" file, separate from the game guide flags.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_SYSTEM_VIDEO_GUIDE, shown).apply();
    }

    /**
     * Returns true until a value is stored, so callers see the guide as pending on first run.
     */
    public static Boolean getSystemVideoGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_SYSTEM, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_SYSTEM_VIDEO_GUIDE, true);
    }

    // 游戏引导
    public static void setGameGuide(Context context, Boolean shown, int id) {
        // The key is built from the game id, so each game keeps its own flag; id 3 gives
        // "game_3_guide".
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_GAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(String.format("game_%d_guide", id), shown).apply();
    }

    /**
     * Uses the same key format as setGameGuide and returns true for any id never stored.
     */
    public static Boolean getGameGuide(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME_GAME, Context.MODE_PRIVATE);
        return sp.getBoolean(String.format("game_%d_guide", id), true);
    }

    /**
     * File names and keys below are the on-disk names; renaming one makes earlier stored values
     * unreachable.
     */
    private static final String PREFS_NAME_VOICE = "sp_voice";
    private static final String KEY_VOICE_TONE_VOLUME = "key_voice_tone_volume";
    private static final String KEY_VOICE_PERMISSION_HAS_SHOWN = "key_voice_permission_has_shown";
    private static final String KEY_MAX_AMPLITUDE_DB_COUNT = "max_amplitude_db_count";
    private static final String KEY_MAX_AMPLITUDE_DB_SUM = "max_amplitude_db_sum";

    /**
     * Game file; the per-game guide keys are formatted at call time instead of declared here.
     */
    private static final String PREFS_NAME_GAME = "sp_game";
    private static final String KEY_GAME_9_ENABLED = "key_game_9_enabled";

    private static final String PREFS_NAME_FRIEND = "sp_friend";
    private static final String KEY_FRIEND_RONG_IM_TOKEN = "key_friend_rong_im_token";

    /**
     * All five message flags share this one file.
     */
    private static final String PREFS_NAME_MESSAGE_SETTINGS = "sp_messagesettings";
    private static final String KEY_RECEIVE_NOTIFICATION = "key_receive_notification_message";
    private static final String KEY_MESSAGE_RECEIVE = "key_message_receive";
    private static final String KEY_MESSAGE_VIBRATE = "key_message_vibrate";
    private static final String KEY_MESSAGE_VOICE = "key_message_voice";
    private static final String KEY_MESSAGE_INIT = "key_message_init";

    private static final String PREFS_NAME_SYSTEM = "sp_system";
    private static final String KEY_SYSTEM_VIDEO_GUIDE = "key_system_video_guide";
}
