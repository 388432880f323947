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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void showsTheHeaderAndThePlayersStats() throws Exception {
        LoginRespone login = MineTestUtil.signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(TestUtil.waitFor(() -> fragment.winRateText != null && fragment.winRateText.length() > 1));

        assertEquals(login.getUser().getNickName(), text(host, R.id.name_tv));
        assertEquals(host.getString(R.string.user_default_desc), text(host, R.id.desc_tv));
        assertEquals("0", text(host, R.id.txt_game_total));
        assertEquals("0", text(host, R.id.txt_game_win));
        assertEquals("0.00%", text(host, R.id.txt_game_rate));

        host.findViewById(R.id.btn_settings).performClick();
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    static String text(FragmentActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }
}
