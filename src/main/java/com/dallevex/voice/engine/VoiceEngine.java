package com.dallevex.voice.engine;

import com.dallevex.voice.VoiceListener;

/**
 * Channel voice operations. EngineFactory supplies the AgoraEngine implementation.
 */
public interface VoiceEngine {

  public interface EngineListener extends VoiceListener {

  }

  boolean joinChannel(String channel, String id, int uid);

  void handleHeadsetChanged(boolean pluggedIn);

  boolean leaveChannel();

  boolean enableAudio(boolean enable);

  boolean muteSelf(boolean mute);

  boolean muteOthers(boolean mute);

}
