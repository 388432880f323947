/*
 * Checks the user settings screen and the screens it opens under Robolectric, one activity per
 * test with no shared fields. The cache test fills the cache directory before the screen is built.
 * It then waits for the size text, clears the cache, and checks the file is gone. The reminder
 * test flips two switches and builds a second reminder screen to see them read back from prefs.
 * The About and sign-out tests check the activity each click starts; sign-out also checks that the
 * login state and key are cleared.
 */
package com.dallevex.boardgame.ui.login;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    @Test
    public void showsAndClearsTheCache() throws Exception {
        // 3000 bytes go in before the activity is built, so the size it shows counts this file and
        // differs from the size after clearing.
        FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin"));
        out.write(new byte[3000]);
        out.close();
        final UserSettingsActivity shown = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        final TextView size = (TextView) shown.findViewById(R.id.txt_cache_size);
        // The expected label is worked out after setup from the same FileUtils helpers over the
        // whole cache directory, wrapped in parentheses, so other files already in the cache do
        // not break the match.
        final String full = "(" + FileUtils.formatFileSize(FileUtils.getDirSize(shown.getCacheDir())) + ")";
        // The size is polled rather than read once, so the label only has to match within
        // waitFor's time.
        assertTrue(TestUtil.waitFor(() -> full.equals(size.getText().toString())));

        // The handler is called directly, with null for the clicked view.
        shown.clickClear(null);
        assertTrue(TestUtil.waitFor(() -> "清理完毕".equals(ShadowToast.getTextOfLatestToast())));
        // Passes once the label no longer shows the old size; the exact new size is not checked.
        assertTrue(TestUtil.waitFor(() -> !full.equals(size.getText().toString())));
        assertFalse(new File(shown.getCacheDir(), "junk.bin").exists());
    }

    @Test
    public void messageRemindersAreKeptInPrefs() {
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.clickMessageReminder(null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The reminder screen is built from the intent the settings screen started, as the user
        // would reach it.
        MessageReminderActivity activity = Robolectric.buildActivity(MessageReminderActivity.class, next).setup().get();
        boolean receive = PrefsHelper.getMessageReceive(activity);
        activity.findViewById(R.id.llayout_receive_message).performClick();
        assertEquals(!receive, PrefsHelper.getMessageReceive(activity));
        // One click on the receive row also moves the voice pref and the vibrate switch to the new
        // receive value.
        assertEquals(!receive, PrefsHelper.getMessageVoice(activity));
        assertEquals(!receive, ((ToggleButton) activity.findViewById(R.id.tb_message_vibrate)).isChecked());
        boolean notification = PrefsHelper.getReceiveNotificationMessage(activity);
        activity.findViewById(R.id.llayout_notification_message).performClick();
        assertEquals(!notification, PrefsHelper.getReceiveNotificationMessage(activity));

        // A fresh screen built with no intent sets its switches only from prefs, which proves both
        // values were stored.
        MessageReminderActivity again = Robolectric.buildActivity(MessageReminderActivity.class).setup().get();
        assertEquals(!receive, ((ToggleButton) again.findViewById(R.id.tb_receive_message)).isChecked());
        assertEquals(!notification, ((ToggleButton) again.findViewById(R.id.tb_notification_message)).isChecked());
    }

    @Test
    public void opensAbout() {
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        activity.clickAbout(null);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signsOutToTheLoginPage() throws Exception {
        // Logout needs a signed-in session to clear.
        MineTestUtil.signIn();
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        activity.clickLogout(null);
        // Waits because the screen finishes only once logout has run; the started activity is read
        // after that.
        assertTrue(TestUtil.waitFor(activity::isFinishing));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserPrefs.isLogin());
        assertNull(UserPrefs.getMcboxKey());
    }
}
