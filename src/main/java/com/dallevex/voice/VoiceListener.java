package com.dallevex.voice;

import com.jy.base.module.ModuleListener;

/**
 * VoiceModule casts every registered listener to this type and calls it on the main handler.
 */
public interface VoiceListener extends ModuleListener {
    void onStateChanged(int state, boolean isIncoming);

    void onError(int error);

    void onRecordStart(String voiceId);

    void onPlayStart(String voiceId);

    void onRecordFinish(String voiceId, int time);

    void onPlayFinish(String voiceId);

    void onVoiceSaved(String voiceId, int time);

    void onProgress(int time, int totalTime);

    void onPlayProgress(int time);

    void onPlayStop();

    void onRecordCancel();

    void onRecordProgress(int time);

    void onVolumeChanged(int volume);
}
