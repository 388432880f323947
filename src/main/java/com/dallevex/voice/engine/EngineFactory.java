/*
 * Always builds the Agora-backed VoiceEngine, passing it the app and the event listener.
 */
package com.dallevex.voice.engine;

import com.dallevex.voice.engine.agora.AgoraEngine;
import com.jy.base.BaseApp;

public class EngineFactory {

  public static VoiceEngine create(BaseApp app, VoiceEngine.EngineListener listener) {
    return new AgoraEngine(app, listener);
  }

}
