package com.dallevex.boardgame.ui.home;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.ui.login.MineTestUtil;
import com.dallevex.boardgame.ui.login.UserSettingsActivity;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;
import com.dallevex.boardgame.ui.main.MainActivity;
import com.jy.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void showsTheHeaderAndThePlayersStats() throws Exception {
        LoginRespone login = MineTestUtil.signIn();
        assertTrue(TestUtil.waitFor(() -> BaseApp.getInstance().getCore().isComplete()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bm_mine_layout).performClick();
        final MineFragment[] tab = new MineFragment[1];
        assertTrue(TestUtil.waitFor(() -> (tab[0] = mine(main)) != null && tab[0].winRateText != null && tab[0].winRateText.length() > 1));
        View host = tab[0].getView();

        assertEquals(login.getUser().getNickName(), text(host, R.id.name_tv));
        assertEquals(main.getString(R.string.user_default_desc), text(host, R.id.desc_tv));
        assertEquals("0", text(host, R.id.txt_game_total));
        assertEquals("0", text(host, R.id.txt_game_win));
        assertEquals("0.00%", text(host, R.id.txt_game_rate));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        host.findViewById(R.id.btn_settings).performClick();
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    static MineFragment mine(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        return null;
    }

    static String text(View host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }
}
