// Stand-in for the Agora RTC SDK (not served): a voice server and device in one JVM. Engines that join the same channel (a static table) see each other join, mute and leave; callbacks come on a background thread.
package io.agora.rtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Simulates voice channels inside one JVM instead of going through Agora's servers and native
 * audio. Engines that join the same channel name share a static table, guarded by its lock. Join,
 * mute and leave events reach the other members' handlers on one shared daemon thread. The audio,
 * route, profile and key setters only store their value.
 */
public class RtcEngine {
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rtc-events");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static int lastUid;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean muted;
    private boolean remoteMuted;
    private boolean audioEnabled = true;
    private int channelProfile;
    private boolean defaultRouteToSpeaker;
    private boolean speakerOn;
    private int speakerVolume;
    private String channelKey;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** uid 0 gets one assigned. Fails (-1) while already in a channel. */
    public int joinChannel(String key, final String channelName, String info, int uid) {
        final long start = System.currentTimeMillis();
        final List<RtcEngine> others;
        synchronized (channels) {
            if (channel != null) {
                return -1;
            }
            channelKey = key;
            channel = channelName;
            // A uid of 0 takes the next value of a process-wide counter, so the first two such
            // joins get 1 and 2.
            this.uid = uid != 0 ? uid : ++lastUid;
            joinedAt = start;
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                channels.put(channelName, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        final int me = this.uid;
        final boolean meMuted = muted;
        events.execute(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, me, (int) (System.currentTimeMillis() - start));
                for (RtcEngine other : others) {
                    handler.onUserJoined(other.uid, 0);
                    if (other.muted) handler.onUserMuteAudio(other.uid, true);
                    other.handler.onUserJoined(me, 0);
                    if (meMuted) other.handler.onUserMuteAudio(me, true);
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        final List<RtcEngine> others;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        final int me = uid;
        synchronized (channels) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = channels.get(channel);
            members.remove(this);
            others = new ArrayList<>(members);
            stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
            channel = null;
        }
        events.execute(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
                for (RtcEngine other : others) {
                    other.handler.onUserOffline(me, 0);
                }
            }
        });
        return 0;
    }

    public int muteLocalAudioStream(final boolean mute) {
        final List<RtcEngine> others;
        final int me = uid;
        synchronized (channels) {
            muted = mute;
            if (channel == null) {
                return 0;
            }
            others = new ArrayList<>(channels.get(channel));
            others.remove(this);
        }
        events.execute(new Runnable() {
            @Override
            public void run() {
                for (RtcEngine other : others) {
                    other.handler.onUserMuteAudio(me, mute);
                }
            }
        });
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        remoteMuted = mute;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int renewChannelKey(String key) {
        channelKey = key;
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        defaultRouteToSpeaker = defaultToSpeaker;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerOn = enabled;
        return 0;
    }

    public int setSpeakerphoneVolume(int volume) {
        speakerVolume = volume;
        return 0;
    }
}
