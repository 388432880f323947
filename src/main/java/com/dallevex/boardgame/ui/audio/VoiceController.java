/*
 * Drives a push-to-talk mic button in a game room. In STATE_VOICE_READY, holding the button
 * unmutes the user on the live voice channel. In the description states it records a clip into the
 * cache directory and reports it to the client, and uploadVoice sends the file through OssModule
 * and announces it with sendStory. setClient stores the client, joins the channel, binds the
 * button and sets the ready state. Room events re-run updateVoiceChannel to join or leave by seat
 * number. VoiceListener callbacks set rtcJoined and drive the recording overlay and volume meter.
 * Received clips play on a MediaPlayer owned by the worker handler, and onTick reports their
 * progress.
 */
package com.dallevex.boardgame.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ItemPlayer;
import com.dallevex.boardgame.api.entity.RouteResultPlayer;
import com.dallevex.boardgame.api.entity.RouteResultPlayerIn;
import com.dallevex.boardgame.network.GameRouteAdapter;
import com.dallevex.boardgame.network.GameRoomModule;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.oss.OssModule;
import com.dallevex.voice.VoiceListener;
import com.dallevex.voice.VoiceModule;
import com.jy.base.ui.BaseController;
import com.jy.base.util.Analytics;
import com.jy.base.util.AudioUtils;
import com.jy.base.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音播放Controller
 */
public class VoiceController extends BaseController implements VoiceListener {

    public static final int STATE_DISABLED = 0; // 游戏未开始
    public static final int STATE_VOICE_READY = 1; // 语音讨论中
    public static final int STATE_VOICE_DESC = 2; // 发言描述期
    public static final int STATE_VOICE_LISTENERS = 3; // 听众之间讨论
    /**
     * Passed to setTickInterval when playback starts, so onTick polls progress about ten times a
     * second.
     */
    private static final float playbackTickIntervalSeconds = 0.1f;

    /**
     * 注意： state 的值即 hintTexts 的下标
     */
    private static final String[] hintTexts = {
            "暂时不能说话", // 游戏未开始
            "按住说话", // 直接按住可以说话
            "按住描述卡牌", // 按住进行卡牌描述
            "按住重新描述卡牌", // 按住重新描述卡牌
    };

    private int state = STATE_VOICE_READY;
    private VoiceClient client;
    private Button micButton;
    private ImageView volumeImage;
    private View overlayView;

    /**
     * True from a successful startRecording until stopRecordingTask runs; the task checks it, so
     * stopping twice has no further effect.
     */
    private boolean recording;
    private boolean touched;
    /**
     * Set while the finger has moved more than 66 pixels up during a recording; onRecordStopped
     * then discards the clip.
     */
    private boolean cancelling;
    /**
     * Path of the current clip; engine record callbacks act only when their path equals it.
     */
    private String recordPath;
    /**
     * Advanced only for accepted clips, so each one gets a new file: story-0.aac, then
     * story-1.aac, and so on.
     */
    private int recordIndex;
    /**
     * Created once and reused as both the max-duration timer and the manual stop on release.
     */
    private Runnable stopRecordingTask;
    private float touchStartY;
    /**
     * Loudest level seen in the current recording, together with a running sum and count that
     * calibrate the volume meter across recordings.
     */
    private float peakLevel;
    private float levelSum;
    private int levelCount;

    // 播放
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Clip length in milliseconds from MediaPlayer.getDuration; onTick skips reporting while it is
     * 0 or less.
     */
    private long playbackDuration;
    /**
     * Last percentage sent to the client, so the same value is not sent twice.
     */
    private int playbackProgress;
    private String playingPath;
    /**
     * Set by stopPlayback so that a cache download finishing later does not start the clip.
     */
    private boolean playbackStopped;

    private VoiceModule voiceEngine;
    private GameRoomModule routeManager;
    private GameRouteAdapter routeListener;
    /**
     * channelActive holds what joinChannel returned. rtcJoined is set only when the engine reports
     * the join through onChannelJoined.
     */
    private boolean channelActive;
    private boolean rtcJoined;

    public interface VoiceClient {

        /** 获取麦序 */
        int getSeatNum();

        /** 获取当前用户详情 */
        ItemPlayer getPlayer();

        /** 获取最长录音的时间 */
        long getMaxRecordDuration();

        /** 获取房间id */
        long getRoomId();

        /** 设置回调触摸的状态 */
        void setTouchActive(int state, boolean touched);

        /** 上传进度回调 */
        void onUploadProgress(String path, int progress);

        /** 上传结果 */
        void onUploadResult(String path, String url, boolean success);

        /** 播放进度回调 */
        void onPlaybackProgress(String path, int progress);

        /** 播放开始 */
        void onVoicePlayStart(String path);

        /** 录音完成 */
        void onVoiceRecorded(String path, long duration);

        /** 播放失败回调 */
        void onVoicePlayFailed(String recordPath);
    }


    public VoiceController(Activity activity, View rootView) {
        super(activity, rootView);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // destroy removes this listener and turns headset-plug listening off again.
        voiceEngine = getModule(VoiceModule.class);
        voiceEngine.addListener(this);
        voiceEngine.listenHeadsetPlug(true);

        // All three room events do the same thing: on the main handler they re-check the channel.
        // The isUiDestroyed check drops events that arrive after destroy.
        routeListener = new GameRouteAdapter() {

            @Override
            public void onPlayerOut(RouteResultPlayer result) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isUiDestroyed()) {
                            updateVoiceChannel();
                        }
                    }
                });
            }

            @Override
            public void onPlayerKicked(RouteResultPlayer result) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isUiDestroyed()) {
                            updateVoiceChannel();
                        }
                    }
                });
            }

            @Override
            public void onPlayerIn(RouteResultPlayerIn result) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isUiDestroyed()) {
                            updateVoiceChannel();
                        }
                    }
                });
            }
        };
        routeManager = getModule(GameRoomModule.class);
        routeManager.addListener(routeListener);
    }

    @Override
    public void destroy() {
        voiceEngine.removeListener(this);
        voiceEngine.listenHeadsetPlug(false);

        if (voiceEngine != null) {
            // A description still being recorded stops with the screen.
            if (recording) {
                recording = false;
                voiceEngine.stopRecording();
            }
            // voiceEngine is nulled afterwards, so worker tasks still queued by startPlayback or
            // stopPlayback skip their muteOthers calls.
            voiceEngine.leaveChannel();
            voiceEngine = null;
        }
        if (routeManager != null) {
            routeManager.removeListener(routeListener);
            routeManager = null;
        }

        // Stop delayed recording task
        if (stopRecordingTask != null) {
            getHandler().removeCallbacks(stopRecordingTask);
            stopRecordingTask = null;
        }
        // Only posts the release to the worker handler; the player is freed after this method
        // returns.
        stopPlayback();
        // With client null, the client checks in pending upload and playback callbacks drop their
        // late results.
        client = null;
        super.destroy();
    }

    private void updateVoiceChannel() {
        // A seat number of 1 or less means no channel. For example, seat 1 while active leaves,
        // seat 1 while inactive does nothing, seat 3 while active does nothing, and seat 3 while
        // inactive joins below.
        if (client.getSeatNum() <= 1 || channelActive) {
            if (client.getSeatNum() <= 1 && channelActive) {
                voiceEngine.leaveChannel();
                channelActive = false;

                LogUtils.logger.info("VoiceController setupVoiceChannelIfNeeded did de-activate voice!");
            }
            return;
        }

        String channelId = String.valueOf(client.getRoomId());
        // The room id string is passed as both the first and second argument, and the uid is taken
        // from buildUid.
        channelActive = voiceEngine.joinChannel(channelId, channelId, buildUid());
        // The state does not change here, but updateState still ends a button hold or a recording
        // that is in progress.
        setState(state);

        LogUtils.logger.info("VoiceController setupVoiceChannelIfNeeded did activate voice!");
    }

    /**
     *  启用/禁用麦
     */
    private void updateAudioMode() {
        // Nothing is applied until the engine confirms the join. onChannelJoined calls this again at
        // that point.
        if (!rtcJoined) {
            return;
        }
        // STATE_DISABLED and STATE_VOICE_LISTENERS leave the engine's audio settings as they were.
        if (state == STATE_VOICE_READY) {
            enableCommunicationMode();
        } else if (state == STATE_VOICE_DESC) {
            disableMicrophone();
        }
    }

    /**
     * 打开麦并静音自己，切换到通话模式
     */
    private void enableCommunicationMode() {
        // The user starts muted; only startVoiceRecording in STATE_VOICE_READY unmutes, and only
        // while the button is held.
        voiceEngine.enableAudio(true);
        voiceEngine.muteSelf(true);
        voiceEngine.muteOthers(false);

        // Also switches the whole device's audio mode, not just this engine.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

    }

    /**
     * 关闭麦
     */
    private void disableMicrophone() {
        // Mute flags are left unchanged; only audio is turned off.
        voiceEngine.enableAudio(false);
    }

    public void setClient(VoiceClient client) {
        if (client == null) {
            throw new IllegalArgumentException("null voice client");
        }
        this.client = client;
        // client is assigned first because updateVoiceChannel reads the seat number and room id
        // from it.
        updateVoiceChannel();

        // Gives recordPath a value before any recording, so the recordPath.equals checks in the
        // engine callbacks have a non-null path.
        final File cache = new File(activity.getCacheDir(), "story.aac");
        recordPath = cache.getAbsolutePath();

        // Binds before setState, because updateState writes the hint text to micButton.
        bindMicButton();
        setState(STATE_VOICE_READY);
    }

    /**
     * 获取 uid
     */
    private int buildUid() {
        // Packs the room id into the upper bits and the seat number into the low 4 bits, then
        // keeps the low 32 bits. For example, room 100 and seat 3 give (100 << 4) | 3 = 1603; with
        // no client the uid is 0.
        return client != null ? (int)((client.getRoomId() << 4) | client.getPlayer().seatNum) : 0;
    }

    public void setState(int state) {
        updateState(state, false);
    }

    private void updateState(int state, boolean force) {
        // force redraws the button and re-applies audio even when the state is unchanged. The text
        // comes from hintTexts[state], so state must be 0 to 3.
        if (state != this.state || force) {
            this.state = state;
            micButton.setText(hintTexts[state], TextView.BufferType.NORMAL);
            micButton.setEnabled(state != STATE_DISABLED);

            // 启用/禁用麦
            updateAudioMode();
        }

        LogUtils.logger.info("VoiceController setState state:" + state + ", touched:" + touched + ", recording:" + recording);

        // A state change during a hold ends it as if the finger were lifted: the mic is muted, any
        // recording is stopped and the client is told that the touch is over.
        if (touched) {
            touched = false;

            // Mute microphone again
            voiceEngine.muteSelf(true);

            // The pending timer is removed first, so the task does not fire again later; running
            // it now stops the recording at once.
            if (stopRecordingTask != null) {
                getHandler().removeCallbacks(stopRecordingTask);
                stopRecordingTask.run();
            }
            client.setTouchActive(state, false);
        }

        // Also covers a recording that outlived its touch, so it stops on every state change.
        if (recording && stopRecordingTask != null) {
            getHandler().removeCallbacks(stopRecordingTask);
            stopRecordingTask.run();
        }
    }

    /** 绑定话筒按钮的监听*/
    private void bindMicButton() {
        // The controller's root view must itself be the Button.
        micButton = (Button) rootView;
        micButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Android calls a touch listener only while the view is enabled, so in
                // STATE_DISABLED, where updateState disables the button, no touch reaches this
                // code.
                if (isUiDestroyed()) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // touched tells updateState that a hold is in progress, and touchStartY is
                        // the reference for the cancel gesture.
                        touched = true;
                        touchStartY = event.getRawY();
                        cancelling = false;

                        // 开始录音
                        startVoiceRecording();
                        client.setTouchActive(state, true);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        touched = false;

                        // 停止录音
                        stopVoiceRecording();
                        client.setTouchActive(state, false);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // 如果此时正在录音
                        if (recording) {
                            float y = event.getRawY();
                            // 向上移动的距离大于66，那就代表要取消
                            boolean cancel = touchStartY - y > 66;
                            setCancelState(cancel, false);
                        }
                        break;
                    }
                }
                // Returning false lets the Button's own touch handling run as well.
                return false;
            }
        });
    }

    /**
     * 开始录音
     */
    private void startVoiceRecording() {
        // What a press does depends on the state at the moment of the press; STATE_DISABLED does
        // nothing.
        switch (state) {
            case STATE_VOICE_READY: {
                // Unmute microphone to send direct audio client
                voiceEngine.muteSelf(false);
                break;
            }

            case STATE_VOICE_DESC:
            case STATE_VOICE_LISTENERS: {
                // Generate new recording path
                String name = "story-" + recordIndex + ".aac";
                final File record = new File(activity.getCacheDir(), name);
                // recordPath is updated before startRecording, so the engine callbacks for this
                // clip match it.
                recordPath = record.getAbsolutePath();

                // Loads the stored calibration and clears the peak for the new clip.
                resetLevels();
                // 录音开始
                recording = voiceEngine.startRecording(recordPath, 200);
                if (stopRecordingTask == null) { // 设置一个延时器，超过延时时长（录音的时长）后，就将录音停止
                    stopRecordingTask = new Runnable() {
                        @Override
                        public void run() {
                            // A recording that was already stopped by the timer or by release
                            // makes the second run a no-op.
                            if (isUiDestroyed() || !recording) {
                                return;
                            }

                            recording = false;
                            // 停止录音
                            voiceEngine.stopRecording();
                            showRecordingOverlay(false);
                        }
                    };
                }

                // The timer is armed only when recording actually started; postDelayed treats
                // getMaxRecordDuration as milliseconds.
                if (recording) {
                    // 达到最长录音时长后停止录音
                    getHandler().postDelayed(stopRecordingTask, client.getMaxRecordDuration());
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 停止录音
     */
    private void stopVoiceRecording() {
        // Uses the state at the moment of release, which may differ from the state at the press if
        // setState ran in between; updateState already handles that case.
        switch (state) {
            // 如果是语音讨论中
            case STATE_VOICE_READY: {
                // 重新静音
                voiceEngine.muteSelf(true);
                break;
            }

            case STATE_VOICE_DESC:
            case STATE_VOICE_LISTENERS: {
                // Cancels the max-duration timer and stops immediately; if the timer has already
                // fired, the task returns early.
                if (stopRecordingTask != null) {
                    getHandler().removeCallbacks(stopRecordingTask);
                    stopRecordingTask.run();
                }
                break;
            }

            default:
                break;
        }
    }

    /** 显示录音弹框 */
    private void showRecordingOverlay(boolean visible) {
        // The overlay is inflated once, full-screen into the activity's content view, and later
        // only hidden with INVISIBLE, never removed.
        if (visible && overlayView == null) {
            View v = activity.getLayoutInflater().inflate(R.layout.voice_recording_layout, null);
            ViewGroup content = activity.findViewById(android.R.id.content);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            content.addView(v);

            overlayView = v;
            volumeImage = v.findViewById(R.id.volume_image);
        }

        // 展示音量视图，隐藏取消录音视图
        if (visible) {
            // force resets the bars even if cancelling is already false, and the meter restarts at
            // level 0.
            setCancelState(false, true);
            volumeImage.setImageLevel(0);
        }

        // Hiding is skipped quietly if the overlay was never created.
        if (overlayView != null) {
            overlayView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The sum and count come from preferences, so the average carries over between recordings and
     * sessions; only the peak starts over for each clip.
     */
    private void resetLevels() {
        levelSum = PrefsHelper.getMaxAmplitudeDbSum(activity, 0);
        levelCount = PrefsHelper.getMaxAmplitudeDbCount(activity, 0);
        peakLevel = 0;
    }

    /**
     * 取样音量
     */
    private void sampleVolume() {
        // The peak of a finished recording is added only if it exceeds 40 and fewer than 10 have
        // been counted. For example, a count of 3 and a sum of 210 plus a peak of 80 become 4 and
        // 290, an average of 72.5. After 10 samples the calibration stays fixed.
        if (peakLevel > 40 && levelCount < 10) {
            levelCount += 1;
            levelSum += peakLevel;
            PrefsHelper.setMaxAmplitudeDbCount(activity, levelCount);
            PrefsHelper.setMaxAmplitudeDbSum(activity, levelSum);
        }
    }

    private float getAverageLevel() {
        // 75 is used until the first sample is stored.
        return levelCount > 0 ? levelSum / levelCount : 75;
    }

    private int computeVolumeLevel(int amplitude) {
        float scale = 1.0f;
        // Converts the amplitude to 20*log10(amplitude) - 20. An amplitude of 10000 gives 80 - 20
        // = 60; an amplitude of 0 gives negative infinity, which never raises the peak and clamps
        // to 0 below.
        float level = (float) (Math.log10(amplitude / scale) * 20.0 - 20.0);
        float base = getAverageLevel();
        if (level > peakLevel) {
            peakLevel = level;
        }
        // The ratio to the average is clamped to 0..1. For example, 60 / 75 = 0.8.
        float volume = Math.min(1, Math.max(0, level / base));
        // Decelerating lifts lower ratios, and the result is scaled to meter levels 0 to 6. For
        // example, 0.8 becomes 1 - 0.2^2.4 ≈ 0.979, which times 6 is 5.87 and truncates to 5; only
        // a full ratio of 1 reaches 6.
        return (int)(6 * new DecelerateInterpolator(1.2f).getInterpolation(volume));
    }

    private void setVolumeLevel(int level) {
        // Amplitude callbacks can arrive before the overlay exists.
        if (volumeImage != null) {
            volumeImage.setImageLevel(level);
        }
    }

    private void setCancelState(boolean cancel, boolean force) {
        // Only one bar is visible at a time, recording_bar or cancel_bar; force updates them even
        // when the flag is unchanged.
        if (this.cancelling != cancel || force) {
            this.cancelling = cancel;

            if (overlayView != null) {
                overlayView.findViewById(R.id.recording_bar).setVisibility(cancel ? View.INVISIBLE : View.VISIBLE);
                overlayView.findViewById(R.id.cancel_bar).setVisibility(cancel ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * timeStamp is not part of the object key; it is only passed on to sendStory.
     */
    public void uploadVoice(long timeStamp, String filePath) {
        // Locale.ENGLISH keeps the digits ASCII in the key whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM/dd", Locale.ENGLISH);
        Date date = new Date();
        final String dateStr = sdf.format(date);
        final long now = date.getTime();

        // The key has the form boardgame/common/<yyyyMM>/<dd>/<epoch millis>/<roomId>-<seat>.aac.
        final String objectKey = String.format(Locale.ENGLISH, "%s/%s/%d/%d-%d.aac",
                "boardgame/common", dateStr, now, client.getRoomId(), client.getPlayer().seatNum);

        // A return code above 0 means the upload was accepted; 0 or less shows a toast and is
        // reported to the client as a failure.
        OssModule oss = getModule(OssModule.class);
        // 上传文件
        int code = oss.upload("boardgame", objectKey, filePath, new OssModule.UploadListener() {
            @Override
            public void onSuccess(int code, String key, String url) {
                // Each listener callback checks for destroy and for a null client before touching
                // the client.
                if (!isUiDestroyed() && client != null) {
                    // The duration is read from the local file, and the storage key, not the URL,
                    // is sent to the room.
                    long duration = AudioUtils.getDuration(filePath);
                    GameRoomModule manager = getModule(GameRoomModule.class);
                    manager.sendStory(client.getPlayer().playerId, client.getRoomId(), timeStamp, key, duration);

                    client.onUploadResult(filePath, url, true);
                }
            }

            @Override
            public void onFailure(int code, String key, String msg) {
                if (!isUiDestroyed() && client != null) {
                    LogUtils.logger.error("VoiceController sendVoice onUploadFailed msg:" + msg);

                    String hint = String.format(Locale.ENGLISH, "发送失败：%s", msg != null ? msg : "");
                    Toast.makeText(activity, hint, Toast.LENGTH_LONG).show();

                    client.onUploadResult(filePath, null, false);
                }
            }

            @Override
            public void onProgress(int code, String key, int progress) {
                if (!isUiDestroyed() && client != null) {
                    client.onUploadProgress(filePath, progress);
                }
            }
        });

        if (code <= 0) {
            LogUtils.logger.error("VoiceController sendVoice upload fail with 0 token!");

            Toast.makeText(activity, "对不起，无法发送", Toast.LENGTH_LONG).show();
        }
        final boolean uploaded = code > 0;

        // Posting means the client hears either 0% progress or the failure on the main handler,
        // after uploadVoice has returned.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (uploaded) {
                    if (!isUiDestroyed() && client != null) {
                        client.onUploadProgress(filePath, 0);
                    }
                } else {
                    if (!isUiDestroyed() && client != null) {
                        client.onUploadResult(filePath, null, false);
                    }
                }
            }
        });
    }

    @Override
    public void onTick() {
        // Ticks after stopPlayback has nulled the player, or after destroy, do nothing.
        if (isUiDestroyed() || client == null || mediaPlayer == null) {
            return;
        }

        if (playbackDuration <= 0) {
            return;
        }

        // The 100L makes the multiplication long so it cannot overflow. For example, 3400 ms of an
        // 8500 ms clip gives 40.
        int progress = (int) (mediaPlayer.getCurrentPosition() * 100L / playbackDuration);
        if (progress != playbackProgress) {

            playbackProgress = progress;

            client.onPlaybackProgress(playingPath, progress);
        }

    }

    public void playVoice(String url) {
        playbackStopped = false;
        // Only http and https URLs go through the engine cache; anything else is handed to
        // MediaPlayer as given.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            voiceEngine.cacheVoice(url, new VoiceModule.CacheCallback() {
                @Override
                public void onResult(boolean ok, String url, String path) {
                    LogUtils.logger.info("VoiceController playVoice url:" + url + ", success:" + ok);
                    // A stopPlayback or destroy that happened during the download drops the
                    // result.
                    if (isUiDestroyed() || playbackStopped) {
                        return;
                    }

                    // If caching failed, the remote URL is streamed directly.
                    startPlayback(ok ? path : url);
                }
            });
            return;
        }

        startPlayback(url);
    }

    private void startPlayback(final String url) {
        // stopPlayback and the task below go onto the same worker handler, so the old player is
        // released before this task runs.
        stopPlayback();

        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean success = false;

                // stopPlayback always nulls the player, so each clip gets a fresh MediaPlayer.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }

                // The completion listener is created once and reused. On the main handler it
                // forces a final 100% report, then stops and releases the player.
                if (completionListener == null) {
                    completionListener = new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isUiDestroyed() && client != null) {
                                        if (playbackProgress != 100) {
                                            playbackProgress = 100;
                                            client.onPlaybackProgress(playingPath, 100);
                                        }
                                        stopPlayback();
                                    }
                                }
                            });
                        }
                    };
                }

                // Set before the attempt, so a failure reports the clip that failed.
                playingPath = url;
                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    mediaPlayer.setVolume(1, 1);
                    // setDataSource, prepare and start must run in this order; prepare blocks,
                    // which is why this runs on the worker handler.
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(completionListener);

                    // Ticks start only after the duration is known, so onTick can divide by it.
                    playbackDuration = mediaPlayer.getDuration();
                    setTickInterval(playbackTickIntervalSeconds);

                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // After destroy, or once the client is gone, no start or failure is reported.
                if (isUiDestroyed() || client == null) {
                    return;
                }

                final boolean playStarted = success;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isUiDestroyed() && client != null) {
                            if (playStarted) {
                                client.onVoicePlayStart(playingPath);
                            } else {
                                client.onVoicePlayFailed(playingPath);
                            }
                        }
                    }
                });

                // Other speakers are muted while a clip plays; stopPlayback unmutes them.
                if (success && voiceEngine != null) {
                    voiceEngine.muteOthers(true);
                }
            }
        });
    }

    public void stopPlayback() {
        // Set at once on the calling thread, so a cache callback already on its way sees it even
        // before the worker task runs.
        playbackStopped = true;

        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    // Stops progress polling before the player is torn down, so onTick does not
                    // read a released player.
                    stopTick();

                    // Each step has its own try, so a player left in a bad state by a failed start
                    // is still reset and released.
                    try { mediaPlayer.stop(); } catch (IllegalStateException e) { e.printStackTrace(); }
                    try { mediaPlayer.reset(); } catch (IllegalStateException e) { e.printStackTrace(); }
                    try { mediaPlayer.release(); } catch (Exception e) { e.printStackTrace(); }
                    mediaPlayer = null;

                    // Other speakers are unmuted only when a player existed, which pairs this with
                    // the mute in startPlayback.
                    if (voiceEngine != null) {
                        voiceEngine.muteOthers(false);
                    }
                }
            }
        });
    }

    @Override
    public void onEngineWarning(int warn) {
        LogUtils.logger.error("VoiceController onWarning warn:" + warn);
    }

    @Override
    public void onError(int code) {
        LogUtils.logger.error("VoiceController onError err:" + code);

        // The error code is logged in every case, but it is reported to analytics only while the
        // UI is alive.
        if (!isUiDestroyed()) {
            Analytics.reportTimedEventWithParam(activity.getApplicationContext(),
                    UserPrefs.getUserIdAsLong(), "event_voice_rtc_error", String.format(Locale.ENGLISH, "err:%d", code));
        }
    }

    @Override
    public void onChannelJoined(String channel, int uid) {
        LogUtils.logger.info("VoiceController onJoinChannel uid:" + uid);

        if (!isUiDestroyed()) {
            // Once the engine confirms the join, the audio mode for the current state, which
            // updateAudioMode skipped until now, is applied.
            rtcJoined = true;

            updateAudioMode();

            Analytics.reportTimedEvent(activity.getApplicationContext(), UserPrefs.getUserIdAsLong(),
                    "event_voice_rtc_start");
        }
    }

    @Override
    public void onDisconnected() {
        LogUtils.logger.error("VoiceController onConnectionLost ...");
    }

    @Override
    public void onStateChanged(int what, boolean succeed) {
    }

    @Override
    public void onUserJoined(int uid) {
    }

    @Override
    public void onAudioVolumeIndication(int uid, int volume) {
    }

    @Override
    public void onUserOffline(int uid) {
    }

    @Override
    public void onRecordStart(String path) {
        // The path check ignores callbacks from earlier clips; the overlay is shown only if this
        // controller still counts the recording as running.
        if (!isUiDestroyed() && recordPath.equals(path)) {
            // 显示录音弹框
            showRecordingOverlay(recording);

            Analytics.reportTimedEvent(activity.getApplicationContext(), UserPrefs.getUserIdAsLong(),
                    "event_voice_record_start");
        }
    }

    @Override
    public void onRecordProgress(String path, int amplitude) {
        // Feeds each amplitude sample through computeVolumeLevel into the meter.
        if (!isUiDestroyed() && recordPath.equals(path)) {
            setVolumeLevel(computeVolumeLevel(amplitude));
        }
    }

    @Override
    public void onRecordFailed(String path) {
        if (!isUiDestroyed() && recordPath.equals(path)) {
            Analytics.reportTimedEvent(activity.getApplicationContext(), UserPrefs.getUserIdAsLong(),
                    "event_voice_record_error");
        }
    }

    @Override
    public void onRecordStopped(String path) {
        // Calibration is sampled for any stopped recording, before the path check.
        if (!isUiDestroyed()) {
            sampleVolume();
        }

        if (!isUiDestroyed() && recordPath.equals(path)) {
            Analytics.reportTimedEvent(activity.getApplicationContext(), UserPrefs.getUserIdAsLong(),
                    "event_voice_record_done");

            // A cancelled clip is dropped without advancing recordIndex, so the next recording
            // reuses the same file name.
            if (!cancelling) {
                long duration = AudioUtils.getDuration(path);
                // A clip counts only if it has a positive duration and its file exists.
                if (duration > 0 && new File(path).exists()) {
                    // Switches to STATE_VOICE_LISTENERS, so the button now offers to describe the
                    // card again.
                    setState(STATE_VOICE_LISTENERS);
                    recordIndex += 1;

                    client.onVoiceRecorded(path, duration);
                } else {
                    LogUtils.logger.error("VoiceController onAudioRecorded with invalid audio file!");
                }
            }
        }
    }

    @Override
    public void onChannelLeft() {
        // Until the next onChannelJoined, updateAudioMode does nothing.
        rtcJoined = false;
    }

}
