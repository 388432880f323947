package com.dallevex.boardgame.ui.home;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.ui.login.MineTestUtil;
import com.dallevex.boardgame.ui.login.UserSettingsActivity;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void showsTheHeaderAndThePlayersStats() throws Exception {
        LoginRespone login = MineTestUtil.signIn();
        playAGame(login);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(TestUtil.waitFor(() -> fragment.winRateText != null && fragment.winRateText.length() > 1));

        assertEquals(login.getUser().getNickName(), text(host, R.id.name_tv));
        assertEquals(host.getString(R.string.user_default_desc), text(host, R.id.desc_tv));
        assertEquals("1", text(host, R.id.txt_game_total));
        int wins = Integer.parseInt(text(host, R.id.txt_game_win));
        assertEquals(String.format("%.2f%%", wins * 100.0), text(host, R.id.txt_game_rate));

        host.findViewById(R.id.btn_settings).performClick();
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** Quick-matches into a 6-seat room on the stand-in game server and lets the robots play it out. */
    static void playAGame(LoginRespone login) throws Exception {
        final CountDownLatch over = new CountDownLatch(1);
        final String[] requests = {
                "connector.entryHandler.entry", "{\"playerId\":" + login.getUser().getUserId() + ",\"token\":\"" + login.getMcboxKey() + "\"}",
                "connector.entryHandler.enterRoom", "{\"roomType\":1}",
                "chat.chatHandler.ready", "{}"};
        final Socket socket = IO.socket("http://127.0.0.1:" + System.getProperty("stub.game.port", "3014"));
        final int[] sent = {0};
        final Runnable next = () -> {
            if (sent[0] < requests.length) {
                String route = requests[sent[0]];
                socket.emit("message", "\0\0\0" + (char) (sent[0] / 2 + 1) + (char) route.length() + route + requests[sent[0] + 1]);
                sent[0] += 2;
            }
        };
        socket.on(Socket.EVENT_CONNECT, args -> next.run());
        socket.on("message", args -> {
            String reply = args[0].toString();
            if (reply.startsWith("{\"id\":")) {
                next.run();
            } else if (reply.startsWith("{\"route\":\"onGameEnd\"")) {
                over.countDown();
            }
        });
        socket.connect();
        assertTrue(over.await(60, TimeUnit.SECONDS));
        socket.close();
    }

    static String text(FragmentActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }
}
