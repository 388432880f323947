/*
 * Declares the voice-channel controls an engine offers, and EngineListener, through which engine
 * events reach callers.
 */
package com.dallevex.voice.engine;

import com.dallevex.voice.VoiceListener;

public interface VoiceEngine {

  /**
   * Extends VoiceListener, which supplies the onError and onUserJoined callbacks that engines also
   * invoke.
   */
  public interface EngineListener extends VoiceListener {
    void onWarning(int warn);

    void onJoinChannelSuccess(String channel, int uid);

    void onLeaveChannel();

    void onUserOffline(int uid, int reason);

    void onUserMuteAudio(int uid, boolean muted);

    void onConnectionLost();

    void onAudioRouteChanged(int route);
  }

  boolean joinChannel(String channel, String id, int uid);

  void handleHeadsetChanged(boolean pluggedIn);

  boolean leaveChannel();

  boolean enableAudio(boolean enable);

  boolean muteSelf(boolean mute);

  boolean muteOthers(boolean mute);

}
