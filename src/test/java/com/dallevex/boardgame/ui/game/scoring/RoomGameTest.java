/*
 * Plays whole games in the six-seat and nine-player screens, with this player telling in one round
 * and listening in the other, alongside tests for re-recording, a refusing microphone and a
 * pending single vote. setUp shortens each phase, sets two rounds and records every source handed
 * to the media player. autoPlay scripts a second client from the game's pushes, and wholeGame
 * drives this player through both rounds before checking the upload, the vote lists, the result
 * dialog and the return to the prepare state. tap, commitFromPager, voteButtons, record and heard
 * are the UI and file helpers these tests share.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ResultEnterRoom;
import com.dallevex.boardgame.util.Constant;
import com.yy.hiidostatis.api.HiidoSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: whole games in both room types, with this player once teller and once listener. */
@RunWith(RobolectricTestRunner.class)
public class RoomGameTest extends RoomTestBase {
    /**
     * Fixed bytes used as recorded voice files, compared later by content with what was uploaded
     * or cached.
     */
    static final byte[] MY_VOICE = "my story".getBytes(), B_VOICE = "b's story".getBytes();
    /**
     * Every data source the media player is asked to play; heard checks a cached file against it.
     */
    final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // An 8000 ms phase is what the 8200 ms sleep in the single-vote test is measured against;
        // two rounds give each of the two players one turn as teller.
        setServer("phaseMs", 8000L);
        setServer("rounds", 2);
        // Every source reports a 2000 ms duration and no preparation delay, and is recorded in
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
    }

    /** b plays his part at once: a teller's card and voice (uploaded to the OSS stand-in), a listener's discard and vote. */
    static void autoPlay(final Other b) {
        // hand holds the dealt card ids in order; mine holds the card this client put down this
        // round, so it never votes for it.
        final List<Long> hand = new CopyOnWriteArrayList<>(), mine = new CopyOnWriteArrayList<>();
        // One-element array so the lambdas can change the teller flag.
        final boolean[] telling = new boolean[1];
        b.on("onGameStarted", body -> {
            JSONArray cards = body.getJSONArray("cards");
            for (int i = 0; i < cards.length(); i++) {
                hand.add(cards.getJSONObject(i).getLong("cardId"));
            }
        });
        b.on("onStoryTellerStarted", body -> {
            // Each round starts by deciding whether this client is the teller and clearing last
            // round's card.
            telling[0] = body.getLong("tellePlayerId") == b.id;
            mine.clear();
            if (telling[0]) {
                mine.add(hand.remove(0));
                // After the discard is answered, the voice bytes are PUT to the local server
                // before sendStory names that relative path, so the story never points at a
                // missing file.
                b.send("chat.chatHandler.tellerDiscard", new JSONObject().put("cardId", mine.get(0)), r -> {
                    HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1/boardgame/test/b.aac").openConnection();
                    put.setRequestMethod("PUT");
                    put.setDoOutput(true);
                    try (OutputStream out = put.getOutputStream()) {
                        out.write(B_VOICE);
                    }
                    // Reading the response code makes the upload finish before sendStory goes out.
                    put.getResponseCode();
                    b.send("chat.chatHandler.sendStory", new JSONObject().put("cardId", mine.get(0))
                            .put("voiceUrl", "test/b.aac").put("voiceDuration", 2000), null);
                });
            }
        });
        b.on("onListenerDiscardStarted", body -> {
            // Listeners put down their first remaining card; the teller has already committed one.
            if (!telling[0]) {
                mine.add(hand.remove(0));
                b.send("chat.chatHandler.listenerDiscard", new JSONObject().put("cardIds", new JSONArray().put(mine.get(0))), null);
            }
        });
        b.on("onListenerVoting", body -> {
            JSONArray cards = body.getJSONArray("cards");
            // The teller skips voting; a listener votes once, for the first shown card that is not
            // its own, then stops.
            for (int i = 0; i < cards.length() && !telling[0]; i++) {
                long id = cards.getJSONObject(i).getLong("cardId");
                if (!mine.contains(id)) {
                    b.send("chat.chatHandler.vote", new JSONObject().put("cardIds", new JSONArray().put(id)), null);
                    break;
                }
            }
        });
    }

    private static void tap(View v) {
        // Aims one pixel past the view's centre in the parent's coordinates, e.g. left 0 and width
        // 100 give x 51, and sends the touches to the parent so its item touch handling sees them.
        int x = v.getLeft() + v.getWidth() / 2 + 1, y = v.getTop() + v.getHeight() / 2 + 1;
        View parent = (View) v.getParent();
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a hand card and commits it from the card pager. */
    private static long commitFromPager(final YhsGameActivity a) throws Exception {
        // The id of the first hand card is read before the tap and returned, so a caller knows
        // which card went down.
        await("hand shown", () -> a.cardList.getVisibility() == View.VISIBLE && a.cardList.getChildCount() > 0);
        long id = a.cards.get(0).cardId;
        tap(a.cardList.getChildAt(0));
        await("pager", () -> a.cardPagerView != null);
        a.cardPagerView.findViewById(R.id.commit_card_btn).performClick();
        return id;
    }

    /**
     * Collects the vote buttons whose visibility matches the flag; rows without a shown button are
     * skipped when visible is true.
     */
    private static List<View> voteButtons(YhsGameActivity a, boolean visible) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < a.voteList.getChildCount(); i++) {
            View button = a.voteList.getChildAt(i).findViewById(R.id.vote_btn);
            if ((button.getVisibility() == View.VISIBLE) == visible) {
                list.add(button);
            }
        }
        return list;
    }

    private void wholeGame(String name, final int type, Class<? extends YhsGameActivity> screen) throws Exception {
        final long me = signIn(name);
        ResultEnterRoom room = createRoom(type);
        final YhsGameActivity a = open(screen, "result", room, true);
        // Type 1 seats 6 and type 2 seats 9; the vote list and result list are expected to have
        // that many rows.
        final int seats = type == 1 ? 6 : 9;
        final Other b = new Other(name + "b");
        // The script is attached before the second client enters, so no game push reaches it
        // unhandled.
        autoPlay(b);
        b.request("connector.entryHandler.enterRoom", new JSONObject().put("roomId", room.roomId).put("roomType", -1));
        b.request("chat.chatHandler.ready", new JSONObject().put("roomId", room.roomId));
        a.findViewById(R.id.game_prepare_btn).performClick();
        a.findViewById(R.id.game_match_btn).performClick();

        // round 1: this player (seat 1) tells
        await("my turn to tell", () -> a.teller != null && a.teller.tellePlayerId == me && a.gameState == Constant.GameState.PLAYING);
        commitFromPager(a);
        final RecyclerView desk = (RecyclerView) a.findViewById(R.id.commom_list);
        // View type 0 in slot 0 is the awaited sign that the committed card sits on the desk.
        await("the desk slot holds my card", () -> desk.getAdapter().getItemViewType(0) == 0);
        View mic = a.findViewById(R.id.game_voice_btn);
        await("mic on", mic::isEnabled);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await("recording", () -> a.findViewById(R.id.volume_image) != null);
        // The file is written where the recording is awaited and given a 2500 ms duration, so the
        // later checks can tell this upload from the second client's 2000 ms story.
        File record = new File(a.getCacheDir(), "story-0.aac");
        Files.write(record.toPath(), MY_VOICE);
        ShadowMediaMetadataRetriever.addMetadata(record.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // sent with the button, or at once when the teller's countdown is down to its last second
        await("recorded", () -> (a.pendingVoicePath != null && a.prepareBtn.isEnabled()) || a.voiceSent);
        if (!a.voiceSent) {
            a.prepareBtn.performClick();
        }
        await("the story went out and the listeners discard", () -> a.tellerVoiceEnd != null && a.tellerVoiceEnd.playerId == me);
        // The story must reach the server's common path with the same bytes and the duration read
        // from the file's metadata.
        assertTrue(a.tellerVoiceEnd.voiceUrl.startsWith("http://127.0.0.1/boardgame/boardgame/common/"));
        assertArrayEquals(MY_VOICE, fetch(a.tellerVoiceEnd.voiceUrl));
        assertEquals(2500, a.tellerVoiceEnd.voiceDuration);

        await("voting", () -> a.gameState == Constant.GameState.VOTE && a.voteList.getChildCount() == seats);
        // The teller sees no vote button on any row.
        assertEquals("the teller can't vote", 0, voteButtons(a, true).size());
        await("scores revealed row by row", () -> {
            for (int i = 0; i < seats; i++) {
                View row = a.voteList.getChildAt(i);
                if (row == null || row.findViewById(R.id.card_submitter).getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
        // Exactly one row may carry the teller label.
        int tellers = 0;
        for (int i = 0; i < seats; i++) {
            tellers += "说书人".equals(((TextView) a.voteList.getChildAt(i).findViewById(R.id.card_submitter)).getText().toString()) ? 1 : 0;
        }
        assertEquals(1, tellers);

        // round 2: b tells, this player listens
        await("b tells and I hear his voice from the server", () -> a.teller != null && a.teller.tellePlayerId == b.id && heard(a, B_VOICE));
        final long myCard = commitFromPager(a);
        await("voting", () -> a.gameState == Constant.GameState.VOTE && a.voteList.getChildCount() == seats
                && voteButtons(a, true).size() > 0);
        // Every row but the one holding this player's own card offers a vote.
        assertEquals("no vote for my own card", seats - 1, voteButtons(a, true).size());
        View first = voteButtons(a, true).get(0);
        first.performClick();
        // The nine-player room takes two picks before a vote is sent.
        if (type == 2) {
            voteButtons(a, true).get(1).performClick();
        }
        await("voted", () -> voteButtons(a, true).isEmpty());
        await("my vote count at the server", () -> a.gameState != Constant.GameState.VOTE || a.voteList.getChildCount() == seats);

        await("the result dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.result_list) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        // The result list has one row per seat.
        assertEquals(seats, ((RecyclerView) result.findViewById(R.id.result_list)).getAdapter().getItemCount());
        await("back in the lobby", () -> a.gameState == Constant.GameState.PREPARE && a.prepareBtn.getVisibility() == View.VISIBLE);
        assertTrue(myCard > 0);
    }

    /** Holds the mic until the recording shows; with a file, releases it and waits for the clip on the desk. */
    private static void record(final YhsGameActivity a, View mic, final int index, boolean release) throws Exception {
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await("recording", () -> a.findViewById(R.id.volume_image) != null && a.findViewById(R.id.volume_image).isShown());
        if (release) {
            File record = new File(a.getCacheDir(), "story-" + index + ".aac");
            Files.write(record.toPath(), MY_VOICE);
            ShadowMediaMetadataRetriever.addMetadata(record.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            await("recorded", () -> record.getAbsolutePath().equals(a.pendingVoicePath));
        }
    }

    @Test
    public void theTellerDescribesAgainAndLeavesWhileRecording() throws Exception {
        // A longer phase leaves the teller time for three recordings.
        setServer("phaseMs", 20000L);
        signIn("redescribe");
        final YhsGameActivity a = open(GameRoom6Activity.class, "result", createRoom(1), true);
        a.findViewById(R.id.game_prepare_btn).performClick();
        a.findViewById(R.id.game_match_btn).performClick();
        await("my turn to tell", () -> a.teller != null && a.teller.tellePlayerId == a.selfPlayer.playerId && a.gameState == Constant.GameState.PLAYING);
        commitFromPager(a);
        View mic = a.findViewById(R.id.game_voice_btn);
        await("mic on", mic::isEnabled);
        record(a, mic, 0, true);
        record(a, mic, 1, true);
        final RecyclerView desk = (RecyclerView) a.findViewById(R.id.commom_list);
        // After two recordings the desk holds the card and a single voice row of type 2, so the
        // second recording replaced the first.
        await("the card and one voice row", () -> desk.getChildCount() == 2 && desk.getAdapter().getItemViewType(1) == 2);

        record(a, mic, 2, false);
        // The screen is torn down while the mic is still held; the voice module's recorder field
        // must be null afterwards.
        controller.pause().stop().destroy();
        assertNull("the recorder stops with the screen", ReflectionHelpers.getField(
                com.jy.base.BaseApp.getInstance().getCore().getModule(com.dallevex.voice.VoiceModule.class), "recorder"));
    }

    private boolean heard(YhsGameActivity a, byte[] voice) throws Exception {
        File[] files = a.getCacheDir().listFiles();
        // A cache directory that can't be listed counts as having heard nothing.
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile() && java.util.Arrays.equals(voice, Files.readAllBytes(f.toPath()))
                    && played.contains(DataSource.toDataSource(f.getAbsolutePath()))) {
                return true;
            }
        }
        return false;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the uploaded file back through the voice module's HTTP client, with 5000 as its
        // timeout argument.
        return new com.dallevex.voice.util.http.DefaultHttpClient().fetch(url, 5000);
    }

    @Test
    public void aWholeGameInTheSixSeatRoom() throws Exception {
        wholeGame("game6", 1, GameRoom6Activity.class);
    }

    @Test
    public void aWholeGameInTheNinePlayerRoomWithTwoVotes() throws Exception {
        wholeGame("game9", 2, GameRoom10Activity.class);
    }

    /** A microphone that refuses every audio source, as without the recording permission. */
    @Implements(MediaRecorder.class)
    public static class RefusingRecorder extends ShadowMediaRecorder {
        /**
         * Each shadow whose audio source was set is kept before the throw, so the test can check
         * every one was released; the static set outlives the recorder.
         */
        static final Set<RefusingRecorder> made = new CopyOnWriteArraySet<>();

        @Implementation
        protected void setAudioSource(int source) {
            made.add(this);
            throw new IllegalStateException("setAudioSource failed.");
        }
    }

    @Test
    @Config(shadows = RefusingRecorder.class)
    public void aStoryTheMicRefusesIsARecordErrorAndFreesTheRecorder() throws Exception {
        final long me = signIn("refused");
        final YhsGameActivity a = open(GameRoom6Activity.class, "result", createRoom(1), true);
        a.findViewById(R.id.game_prepare_btn).performClick();
        a.findViewById(R.id.game_match_btn).performClick();
        await("my turn to tell", () -> a.teller != null && a.teller.tellePlayerId == me && a.gameState == Constant.GameState.PLAYING);
        commitFromPager(a);
        View mic = a.findViewById(R.id.game_voice_btn);
        await("mic on", mic::isEnabled);
        // Clearing the analytics events first means only this press can supply the record-error
        // event.
        HiidoSDK.instance().events.clear();
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await("the record error", () -> HiidoSDK.instance().events.contains("event_voice_record_error"));
        assertFalse(RefusingRecorder.made.isEmpty());
        // Every refused recorder must have been released.
        for (RefusingRecorder recorder : RefusingRecorder.made) {
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        }
    }

    /** The card picked first in the vote list (two-vote mode holds it until a second one or "单选"). */
    private static long pick(YhsGameActivity a) {
        TextView button = (TextView) voteButtons(a, true).get(0);
        button.performClick();
        // The first tap leaves the card pending and changes the button's text to the string
        // asserted here.
        assertEquals("单选", button.getText().toString());
        // The pending card is read from the vote adapter's selectedCardIds by reflection.
        return ((List<Long>) ReflectionHelpers.getField(ReflectionHelpers.getField(a, "voteAdapter"), "selectedCardIds")).get(0);
    }

    @Test
    public void aSingleVoteInTheNinePlayerRoomCountsThePickTappedOrLeftPending() throws Exception {
        final long me = signIn("single");
        final Other b = new Other("singleb"), c = new Other("singlec"); // the tellers of rounds 1 and 2
        autoPlay(b);
        autoPlay(c);
        final List<String> myVotes = new CopyOnWriteArrayList<>();
        final boolean[] trustee = new boolean[1];
        // The second client records this player's votes as JSON array text, e.g. "[42]" for a
        // single card.
        b.on("onPlayerVoted", body -> {
            if (body.getLong("playerId") == me) {
                myVotes.add(body.getJSONArray("cardIds").toString());
            }
        });
        // Set once any role change makes this player role 2, and never cleared.
        b.on("onRoleChange", body -> trustee[0] |= body.getLong("playerId") == me && body.getInt("role") == 2);
        // The second client owns a nine-player room so it can ready and start the match; this
        // player enters by id and opens the screen with the flag false.
        long roomId = b.request("connector.entryHandler.createRoom", new JSONObject().put("roomType", 2)).getLong("roomId");
        c.request("connector.entryHandler.enterRoom", new JSONObject().put("roomId", roomId).put("roomType", -1));
        final Object[] entered = new Object[1];
        rooms().enterRoom(roomId, -1, result -> entered[0] = result);
        await("entered", () -> entered[0] != null);
        final YhsGameActivity a = open(GameRoom10Activity.class, "result", (java.io.Serializable) entered[0], false);
        a.findViewById(R.id.game_prepare_btn).performClick();
        c.request("chat.chatHandler.ready", new JSONObject().put("roomId", roomId));
        b.request("chat.chatHandler.ready", new JSONObject().put("roomId", roomId));
        b.request("chat.chatHandler.startMatch", new JSONObject().put("roomId", roomId));

        // round 1: a tap on the picked card's "单选" sends it alone
        await("b tells", () -> a.teller != null && a.teller.tellePlayerId == b.id);
        commitFromPager(a);
        await("voting", () -> a.gameState == Constant.GameState.VOTE && voteButtons(a, true).size() > 0);
        long tapped = pick(a);
        // A second tap on the same button sends the pending pick alone.
        voteButtons(a, true).get(0).performClick();
        await("my single vote counted", () -> myVotes.contains("[" + tapped + "]"));

        // round 2: a pick left pending goes out on the tick after the countdown's 0, and counts
        await("c tells", () -> a.teller != null && a.teller.tellePlayerId == c.id);
        commitFromPager(a);
        await("voting", () -> a.gameState == Constant.GameState.VOTE && voteButtons(a, true).size() > 0);
        long start = System.currentTimeMillis(), pending = pick(a);
        // Sleeps until 8200 ms after the pick, 200 ms past the 8000 ms phase set in setUp, then
        // runs 9 s of main-looper time so the countdown's ticks fire.
        Thread.sleep(Math.max(0, start + 8200 - System.currentTimeMillis())); // past the countdown's time at the server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        await("my pending vote counted", () -> myVotes.size() == 2);
        assertEquals("[" + pending + "]", myVotes.get(1));
        // Sending the pending pick on time must also keep this player from being made a trustee.
        assertFalse("not made a trustee", trustee[0]);
    }
}
