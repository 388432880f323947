/*
 * Plays short game sound effects through a SoundPool. onCreate builds the pool on the voice-call
 * stream with room for 10 simultaneous streams. It then loads eleven raw clips on a background
 * executor, records in soundIds the sample id returned for each SOUND_ constant, and reads the
 * saved volume from preferences. The loading task, playSound and destroy all hold the controller's
 * lock, so a sound is never looked up, and the pool never released, while the map is being filled.
 */
package com.dallevex.boardgame.ui.audio;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.util.PrefsHelper;
import com.jy.base.executor.Engine;
import com.jy.base.ui.BaseController;
import com.jy.base.util.AppUtils;

/**
 * 音效的Controller
 */
public class SoundEffectController extends BaseController {
    /**
     * Each constant is both the key into soundIds and the priority passed to SoundPool.play, so a
     * higher value wins a stream when all 10 are busy.
     */
    public static final int SOUND_VOTE = 1; // 投票
    public static final int SOUND_FIRST_STEP = 3; // 首步
    public static final int SOUND_SECOND_STEP = 4; // 二步
    public static final int SOUND_WIN_GAME = 5; // 游戏胜利
    public static final int SOUND_LOST_GAME = 6; // 游戏失败
    public static final int SOUND_COUNT_DOWN_5S = 7; // 5秒倒计时
    public static final int SOUND_GAME_START = 8; // 游戏开始
    public static final int SOUND_TELLER_COMMIT_CARD = 9; // 说书人发牌
    public static final int SOUND_ENTER_GAME_TIP_LISTENER = 10; // 游戏开始听书人提示
    public static final int SOUND_NEW_ROUND_TELLER_TIP = 11; // 新一轮说书人提示
    public static final int SOUND_NEW_ROUND_LISTENER_TIP = 12; // 新一轮听书人提示

    private SoundPool soundPool;
    /**
     * Default used only when no volume has been saved; onCreate replaces it with the stored
     * preference.
     */
    private float volume = 0.8f;
    /**
     * A SOUND_ constant that has not been loaded yet, or that was cleared by destroy, reads back
     * as 0 from this SparseIntArray.
     */
    private SparseIntArray soundIds;

    public SoundEffectController(Activity activity, View rootView) {
        super(activity, rootView);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        soundIds = new SparseIntArray();
        // API 21 and later use the builder with the legacy voice-call stream type. Older devices
        // use the deprecated constructor with the same stream and the same limit of 10 streams.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                    .build();

            soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_VOICE_CALL, 100);
        }

        Engine.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Under the controller's lock, as playSound and destroy, which may run meanwhile.
                synchronized (SoundEffectController.this) {
                    // If destroy already took the lock and released the pool, loading stops here
                    // instead of using the released pool.
                    if (isUiDestroyed()) {
                        return;
                    }
                    soundIds.put(SOUND_VOTE, soundPool.load(activity, R.raw.game_yhs_action_vote, 1));
                    soundIds.put(SOUND_FIRST_STEP, soundPool.load(activity, R.raw.game_yhs_action_open_teller_card, 1));
                    soundIds.put(SOUND_SECOND_STEP, soundPool.load(activity, R.raw.game_yhs_action_open_listener_card, 1));
                    soundIds.put(SOUND_WIN_GAME, soundPool.load(activity, R.raw.game_yhs_victory, 1));
                    soundIds.put(SOUND_LOST_GAME, soundPool.load(activity, R.raw.game_yhs_fail, 1));
                    soundIds.put(SOUND_COUNT_DOWN_5S, soundPool.load(activity, R.raw.count_down_5s, 1));
                    soundIds.put(SOUND_GAME_START, soundPool.load(activity, R.raw.yhs_game_start, 1));
                    soundIds.put(SOUND_TELLER_COMMIT_CARD, soundPool.load(activity, R.raw.yhs_teller_commit_card, 1));
                    soundIds.put(SOUND_ENTER_GAME_TIP_LISTENER, soundPool.load(activity, R.raw.yhs_game_start_listener_tip, 1));
                    soundIds.put(SOUND_NEW_ROUND_TELLER_TIP, soundPool.load(activity, R.raw.yhs_new_round_teller_tip, 1));
                    soundIds.put(SOUND_NEW_ROUND_LISTENER_TIP, soundPool.load(activity, R.raw.yhs_new_round_listener_tip, 1));
                }
            }
        });
        // Runs on the calling thread right away, without waiting for the clips to load.
        volume = PrefsHelper.getVoiceToneVolume(activity, volume);
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        soundIds.clear();
        soundPool.release();
    }

    public synchronized void playSound(int soundId) {
        int sid = soundIds.get(soundId);
        // Left and right both use the current volume, loop 0 plays the clip once, and rate 1 is
        // normal speed.
        soundPool.play(sid, volume, volume, soundId, 0, 1);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        // Persisted so the next onCreate starts at this level; only later playSound calls use it.
        this.volume = volume;
        PrefsHelper.setVoiceToneVolume(activity, volume);
    }
}
