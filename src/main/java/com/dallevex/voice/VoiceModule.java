/*
 * Voice module that fronts a VoiceEngine from EngineFactory and adds headset detection, local
 * recording and a download cache for voice clips. initListeners builds one EngineListener that
 * relays every event, both the engine's own and those raised here, to the registered
 * VoiceListeners on the main handler. It also creates the engine and cache, so it must run before
 * any call that uses them. Recording is started and stopped on the worker handler and reported
 * through the same listener. cacheVoice serves a cached file or starts one download per voice id,
 * tracked in loadingTasks under lock, and answers callers on the main handler.
 */
package com.dallevex.voice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.dallevex.voice.cache.VoiceCache;
import com.dallevex.voice.download.VoiceDownloader;
import com.dallevex.voice.engine.EngineFactory;
import com.dallevex.voice.engine.VoiceEngine;
import com.dallevex.voice.recorder.AmplitudeRecorder;
import com.jy.base.BaseApp;
import com.jy.base.executor.Engine;
import com.jy.base.module.BaseModule;
import com.jy.base.module.ModuleListener;
import com.jy.base.util.AppUtils;
import com.jy.base.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VoiceModule extends BaseModule implements VoiceEngine {
    /**
     * Guards loadingTasks, which is touched from executor threads in cacheVoice and from the
     * download callback.
     */
    private final Object lock = new Object();
    /**
     * Set in initListeners; every VoiceEngine method of this class forwards to it.
     */
    private VoiceEngine engine;
    /**
     * Non-null from listenHeadsetPlug(true) until listenHeadsetPlug(false).
     */
    private BroadcastReceiver headsetReceiver;
    private VoiceCache voiceCache;
    /**
     * Maps each voice id to its in-flight downloader; an entry is removed when the download
     * reports a result.
     */
    private Map<String, VoiceDownloader> loadingTasks;
    private VoiceEngine.EngineListener engineListener;
    /**
     * Shared completion hook for every downloader: it clears the task entry and delivers the
     * result to the callback given as token.
     */
    private VoiceDownloader.DownloadCallback downloadCallback;
    /**
     * The recorder currently running, or null; each startRecording replaces it and stopRecording
     * clears it.
     */
    private AmplitudeRecorder recorder;
    /**
     * Written on the worker handler when a recording starts, and read there when it stops.
     */
    private String currentVoiceId;

    public VoiceModule(BaseApp app) {
        super(app);
    }

    /**
     * On API 23 and later, it scans output devices for a wired headset or a Bluetooth A2DP or SCO
     * device and stops at the first match. Earlier versions ask AudioManager's wired, SCO and A2DP
     * flags instead.
     */
    public static boolean isHeadsetPlugged(BaseApp app) {
        boolean hasHeadset = false;
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                LogUtils.logger.info("VoiceModule isHeadsetPlugged device type:" + deviceInfo.getType());
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    hasHeadset = true;
                    break;
                }
            }
        } else {
            hasHeadset = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        }
        LogUtils.logger.info("VoiceModule isHeadsetPlugged plugged:" + hasHeadset);
        return hasHeadset;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Every relay below posts to this handler, so VoiceListeners run on the main handler's
        // thread whichever thread raised the event.
        final Handler handler = app.getCore().getMainHandler();
        engineListener = new VoiceEngine.EngineListener() {
            @Override
            public void onStateChanged(final int state, final boolean isIncoming) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // listeners comes from BaseModule and is read when the Runnable runs, not
                        // when the event fired.
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onStateChanged(state, isIncoming);
                        }
                    }
                });
            }

            @Override
            public void onError(final int error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onError(error);
                        }
                    }
                });
            }

            @Override
            public void onRecordStart(final String voiceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onRecordStart(voiceId);
                        }
                    }
                });
            }

            @Override
            public void onRecordFailed(final String voiceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onRecordFailed(voiceId);
                        }
                    }
                });
            }

            @Override
            public void onRecordProgress(final String voiceId, final int amplitude) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onRecordProgress(voiceId, amplitude);
                        }
                    }
                });
            }

            @Override
            public void onRecordStopped(final String voiceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onRecordStopped(voiceId);
                        }
                    }
                });
            }

            @Override
            public void onChannelJoined(final String channel, final int uid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onChannelJoined(channel, uid);
                        }
                    }
                });
            }

            @Override
            public void onAudioVolumeIndication(final int uid, final int volume) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onAudioVolumeIndication(uid, volume);
                        }
                    }
                });
            }

            @Override
            public void onUserJoined(final int uid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onUserJoined(uid);
                        }
                    }
                });
            }

            @Override
            public void onDisconnected() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onDisconnected();
                        }
                    }
                });
            }

            @Override
            public void onChannelLeft() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onChannelLeft();
                        }
                    }
                });
            }

            @Override
            public void onUserOffline(final int uid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onUserOffline(uid);
                        }
                    }
                });
            }

            @Override
            public void onEngineWarning(final int warn) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ModuleListener listener : listeners) {
                            ((VoiceListener) listener).onEngineWarning(warn);
                        }
                    }
                });
            }

            // The engine's own events reach the listeners through the relays above.
            @Override
            public void onWarning(int warn) {
                onEngineWarning(warn);
            }

            @Override
            public void onJoinChannelSuccess(String channel, int uid) {
                onChannelJoined(channel, uid);
            }

            @Override
            public void onLeaveChannel() {
                onChannelLeft();
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                // The reason is dropped; listeners only receive the uid.
                onUserOffline(uid);
            }

            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                // Mute state is mapped onto the volume callback, with muted giving 0 and unmuted
                // 1; for example, onUserMuteAudio(7, true) reaches listeners as
                // onAudioVolumeIndication(7, 0).
                onAudioVolumeIndication(uid, muted ? 0 : 1);
            }

            @Override
            public void onConnectionLost() {
                onDisconnected();
            }

            @Override
            public void onAudioRouteChanged(int route) {
                // The route value is passed as the state, with isIncoming set to true.
                onStateChanged(route, true);
            }
        };
        // Created after engineListener is assigned, because the listener is handed to the factory.
        engine = EngineFactory.create(app, engineListener);
        voiceCache = VoiceCache.open(app);
        loadingTasks = new HashMap<>();
        downloadCallback = new VoiceDownloader.DownloadCallback() {
            @Override
            public void onResult(final boolean success, final String voiceId, final String path, final Object token) {
                synchronized (lock) {
                    // Removed before the callback is posted, so a cacheVoice call arriving after
                    // this starts a fresh check instead of attaching to the finished task.
                    loadingTasks.remove(voiceId);
                }
                // Only a CacheCallback token is answered, on the main handler; other tokens,
                // including null, get no callback.
                if (null != token && token instanceof CacheCallback) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((CacheCallback) token).onResult(success, voiceId, path);
                        }
                    });
                }
            }
        };
    }

    public void listenHeadsetPlug(boolean needListen) {
        // The receiver is created when listening starts and cleared when it stops.
        if (needListen && headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogUtils.logger.info("VoiceModule receiver onReceive:" + intent.getAction());
                    // ACTION_HEADSET_PLUG is sticky, so registering delivers the last broadcast at
                    // once; that replay is skipped, and only later changes reach the engine.
                    if (!isInitialStickyBroadcast()) {
                        // The intent's extras are not read; the current state is queried from
                        // AudioManager, which also covers the Bluetooth actions.
                        handleHeadsetChanged(isHeadsetPlugged(app));
                    }
                }
            };
        }

        if (needListen) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            // For bluetooth
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            // ACL connect and disconnect cover Bluetooth headsets, which do not send
            // ACTION_HEADSET_PLUG.
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            app.registerReceiver(headsetReceiver, filter);
        } else {
            // Unregistering and clearing the field lets a later listenHeadsetPlug(true) create and
            // register a fresh receiver.
            if (headsetReceiver != null) {
                app.unregisterReceiver(headsetReceiver);
                headsetReceiver = null;
            }
        }
    }

    @Override
    public void handleHeadsetChanged(boolean isPlugged) {
        // Each VoiceEngine call below forwards unchanged to the engine and returns its result;
        // engine is null until initListeners has run.
        engine.handleHeadsetChanged(isPlugged);
    }

    @Override
    public boolean joinChannel(String channel, String id, int uid) {
        return engine.joinChannel(channel, id, uid);
    }

    @Override
    public boolean leaveChannel() {
        return engine.leaveChannel();
    }

    @Override
    public boolean enableAudio(boolean enable) {
        return engine.enableAudio(enable);
    }

    @Override
    public boolean muteSelf(boolean mute) {
        return engine.muteSelf(mute);
    }

    @Override
    public boolean muteOthers(boolean mute) {
        return engine.muteOthers(mute);
    }

    public boolean startRecording(final String voiceId, final long duration) {
        // Any running recording is stopped first. Its stop task is posted to the worker handler
        // before the new start task, so it runs first and still reads the old voice id.
        stopRecording();
        // Amplitude samples go through engineListener, so they reach VoiceListeners on the main
        // handler as onRecordProgress.
        final AmplitudeRecorder amplitudeRecorder = recorder = new AmplitudeRecorder(app, duration, new AmplitudeRecorder.AmplitudeListener() {
            @Override
            public void onAmplitude(String voiceId, int amplitude) {
                engineListener.onRecordProgress(voiceId, amplitude);
            }
        });
        getModuleRegistry().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (amplitudeRecorder.startRecording(voiceId)) {
                    currentVoiceId = voiceId;
                    engineListener.onRecordStart(voiceId);
                } else {
                    engineListener.onRecordFailed(voiceId);
                }
            }
        });
        // true only means the start was queued; success or failure arrives later as onRecordStart
        // or onRecordFailed.
        return true;
    }

    public boolean stopRecording() {
        if (recorder != null) {
            final AmplitudeRecorder amplitudeRecorder = recorder;
            // The recorder is cancelled on the calling thread at once, and the field is then
            // cleared so a second stopRecording does nothing; the actual stop runs on the worker
            // handler.
            amplitudeRecorder.cancel();
            recorder = null;
            getModuleRegistry().getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    boolean success = amplitudeRecorder.stopRecording();
                    // A failed stop reports a null voice id.
                    engineListener.onRecordStopped(success ? currentVoiceId : null);
                }
            });
        }
        return true;
    }

    public void cacheVoice(final String voiceId, final CacheCallback callback) {
        // The whole lookup runs on the shared executor, off the caller's thread, so neither file
        // checks nor the download block it.
        Engine.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The directory is created if missing; a failure is only logged, and the lookup
                // continues.
                final File cacheDir = voiceCache.getCacheDir();
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    LogUtils.logger.error("VoiceModule cacheVoice mkdirs failed!");
                }
                final File voiceFile = voiceCache.getVoiceFile(voiceId);
                // A cached file answers at once with its absolute path on the main handler; a null
                // callback is skipped.
                if (voiceFile != null && voiceFile.isFile() && voiceFile.exists()) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(true, voiceId, voiceFile.getAbsolutePath());
                            }
                        }
                    });
                } else {
                    final VoiceDownloader downloader;
                    // Checked and inserted under one lock, so two calls for one id start one download.
                    synchronized (lock) {
                        VoiceDownloader task = loadingTasks.get(voiceId);
                        // The new callback is handed to the running downloader through setTarget
                        // instead.
                        if (task != null) {
                            task.setTarget(callback);
                            return;
                        }
                        downloader = new VoiceDownloader(voiceId, voiceCache, callback, downloadCallback);
                        loadingTasks.put(voiceId, downloader);
                    }
                    // Runs the download on this executor thread, outside the lock so other ids are
                    // not blocked; its result comes back through downloadCallback.
                    downloader.run();
                }
            }
        });
    }

    /**
     * Delivered on the main handler, whether the file was found in the cache or downloaded.
     */
    public interface CacheCallback {
        void onResult(boolean success, String voiceId, String path);
    }
}
