/*
 * Backs VoiceEngine with the Agora RtcEngine. The constructor creates the SDK engine with an event
 * handler that logs warnings and errors and forwards most events to the EngineListener, dropping
 * statistics, quality and mixing events. Joining is asynchronous: joinChannel fetches a channel
 * key on the shared executor, then on the main handler sets speaker volume, joins and applies
 * headset routing. The channel and uid recorded at that point let a later SDK key request be
 * answered by fetching and renewing a key. The other controls call the SDK directly and turn its
 * return code into a boolean.
 */
package com.dallevex.voice.engine.agora;

import android.content.Context;
import android.media.AudioManager;

import com.dallevex.voice.VoiceModule;
import com.dallevex.voice.engine.VoiceEngine;
import com.jy.base.BaseApp;
import com.jy.base.executor.Engine;
import com.jy.base.util.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class AgoraEngine implements VoiceEngine {
  private BaseApp app;
  private EngineListener listener;

  /**
   * Set once in the constructor, which throws if creation fails, so the other methods use it
   * without a null check.
   */
  private RtcEngine rtcEngine = null;

  // channel and uid of the last join, used to renew the channel key
  private String pendingChannel;
  /**
   * Written only when a key arrives for joinChannel, so key requests before any join are ignored.
   */
  private int pendingUid;

  public AgoraEngine(BaseApp app, EngineListener listener) {
    this.app = app;
    this.listener = listener;

    try {
      rtcEngine = RtcEngine.create(this.app, app.getRtcAppId(), new IRtcEngineEventHandler() {
        @Override
        public void onWarning(int warn) {
          LogUtils.logger.info("AgoraEngine onWarning warn:" + warn);
          listener.onWarning(warn);
        }

        @Override
        public void onError(int err) {
          LogUtils.logger.error("AgoraEngine onError err:" + err);
          listener.onError(err);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
          listener.onJoinChannelSuccess(channel, uid);
        }

        // A rejoin after reconnecting is reported to the listener as an ordinary join success.
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
          listener.onJoinChannelSuccess(channel, uid);
        }

        @Override
        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
          listener.onLeaveChannel();
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
          listener.onUserJoined(uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
          listener.onUserOffline(uid, reason);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
          listener.onUserMuteAudio(uid, muted);
        }

        @Override
        public void onConnectionLost() {
          listener.onConnectionLost();
        }

        @Override
        public void onAudioMixingFinished() {
        }

        @Override
        public void onAudioRouteChanged(int route) {
          listener.onAudioRouteChanged(route);
        }

        // Fetches a fresh key for the last joined channel and uid, then renews it on the main
        // handler.
        @Override
        public void onRequestChannelKey() {
          LogUtils.logger.error("AgoraEngine onRequestChannelKey");
          if (pendingChannel == null) {
            return;
          }
          fetchChannelKey(pendingChannel, pendingUid, new KeyCallback() {
            @Override
            public void onKeyReceived(String key) {
              rtcEngine.renewChannelKey(key);
            }
          });
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure creating the SDK engine becomes an unchecked exception, so construction never
      // yields a half-initialised engine.
      throw new RuntimeException("NEED TO check rtc sdk init fatal error");
    }

    rtcEngine.setChannelProfile(0);
  }

  @Override
  public void handleHeadsetChanged(boolean pluggedIn) {
    LogUtils.logger.info("AgoraEngine onHeadsetChanged plugged:" + pluggedIn);

    // Plugged in: speakerphone off so audio goes to the headset; unplugged: communication mode
    // with the speaker enabled on both AudioManager and the SDK.
    AudioManager audioManager = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
    if (pluggedIn) {
      audioManager.setSpeakerphoneOn(false);
    } else {
      audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      audioManager.setSpeakerphoneOn(true);
      rtcEngine.setEnableSpeakerphone(true);
    }
  }

  // fetches the channel key in the background with up to 3 attempts, then delivers it on the main handler
  private void fetchChannelKey(final String channel, final int uid, final KeyCallback callback) {
    Engine.get().getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        String result = null;
        int retry = 0;
        // Calls requestChannelKey at most three times and stops at the first non-null result;
        // after three nulls the callback still runs with a null key.
        while (result == null && retry++ < 3) {
          result = app.requestChannelKey(channel, uid);
        }

        final String key = result;
        // The callback always runs on the main handler, never on the executor thread.
        app.getCore().getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onKeyReceived(key);
            }
          }
        });
      }
    });
  }

  @Override
  public boolean joinChannel(final String channel, final String id, final int uid) {
    // Headset state is read once at call time and reused after the join, even if it changed while
    // the key was being fetched.
    final boolean pluggedIn = VoiceModule.isHeadsetPlugged(app);
    rtcEngine.setDefaultAudioRoutetoSpeakerphone(!pluggedIn);

    fetchChannelKey(channel, uid, new KeyCallback() {
      @Override
      public void onKeyReceived(String key) {
        // Recorded before joining so a later key request can renew the key for this channel.
        pendingChannel = channel;
        pendingUid = uid;

        AudioManager audioManager = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
        int value = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Maps the voice-call volume onto 0..255: value 5 of max 15 gives 0xFF * 5 / 15 = 85; a
        // volume of 0 or at max yields 255.
        if (max > value && value > 0) {
          value = 0xFF * value / max;
        } else {
          value = 0xFF;
        }
        rtcEngine.setSpeakerphoneVolume(value);

        int err = rtcEngine.joinChannel(key, channel, id, uid);
        if (err != 0) {
          LogUtils.logger.error("AgoraEngine joinChannel met err:" + err);
        } else {
          // Routing is applied only when the SDK accepts the join request.
          handleHeadsetChanged(pluggedIn);
        }
      }
    });
    // Returns before the key is fetched or the join attempted; join failures are only logged.
    return true;
  }

  @Override
  public boolean leaveChannel() {
    int err = rtcEngine.leaveChannel();
    if (err != 0) {
      LogUtils.logger.error("AgoraEngine leaveChannel met err:" + err);
    }
    // True only when the SDK returns 0; the same holds for the audio and mute controls below.
    return err == 0;
  }

  @Override
  public boolean enableAudio(boolean enable) {
    int ret = enable ? rtcEngine.enableAudio() : rtcEngine.disableAudio();
    if (ret != 0) {
      LogUtils.logger.error("AgoraEngine enableAudio enable:" + enable + " met err:" + ret);
    }
    return ret == 0;
  }

  @Override
  public boolean muteSelf(boolean mute) {
    int ret = rtcEngine.muteLocalAudioStream(mute);
    if (ret != 0) {
      LogUtils.logger.error("AgoraEngine muteSelf mute:" + mute + " met err:" + ret);
    }
    return ret == 0;
  }

  @Override
  public boolean muteOthers(boolean mute) {
    int ret = rtcEngine.muteAllRemoteAudioStreams(mute);
    if (ret != 0) {
      LogUtils.logger.error("AgoraEngine muteOthers mute:" + mute + " met err:" + ret);
    }
    return ret == 0;
  }

  /**
   * Receives the fetched key, possibly null, on the main handler.
   */
  interface KeyCallback {
    void onKeyReceived(String key);
  }

}
