/*
 * Callbacks that voice observers implement, covering call state, the recording lifecycle keyed by
 * voice id, channel membership and volume by uid, and engine warnings; VoiceModule delivers them
 * through its main handler.
 */
package com.dallevex.voice;

import com.jy.base.module.ModuleListener;

public interface VoiceListener extends ModuleListener {
    void onStateChanged(int state, boolean isIncoming);

    void onError(int error);

    void onRecordStart(String voiceId);

    void onRecordFailed(String voiceId);

    void onRecordProgress(String voiceId, int amplitude);

    void onRecordStopped(String voiceId);

    void onChannelJoined(String channel, int uid);

    void onDisconnected();

    void onChannelLeft();

    void onUserJoined(int uid);

    void onUserOffline(int uid);

    void onAudioVolumeIndication(int uid, int volume);

    void onEngineWarning(int warn);
}
