package com.dallevex.boardgame.ui.login;

import com.dallevex.boardgame.TestUtil;
import com.jy.base.BaseApp;
import com.tencent.bugly.beta.Beta;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bugly's upgrade SDK starts only in the app's main process, which it finds by the name in
 * /proc/<pid>/cmdline: the host supplies a process by that name. Bugly keeps its state in statics,
 * so this test has a sandbox of its own (the config below is only there to make it distinct).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dallevex.stubserver")
public class UpdateCheckTest {
    private Process appProcess;

    @After
    public void tearDown() {
        appProcess.destroy();
    }

    @Test
    public void checksForAnUpdateAndShowsTheAnswer() throws Exception {
        appProcess = new ProcessBuilder("bash", "-c", "exec -a com.dallevex.boardgame sleep 60").start();
        ShadowProcess.setPid((int) appProcess.pid());
        assertTrue(TestUtil.waitFor(() -> BaseApp.getInstance().getCore().isComplete()));
        Thread.sleep(Beta.initDelay + 1500); // Beta finishes its start on its own thread after this delay
        shadowOf(Looper.getMainLooper()).idle();

        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        activity.clickUpdate(null);
        // The SDK's query goes to the server the settings name; the stand-in doesn't answer it (404), and the
        // SDK then shows the same toast as for no new version.
        assertTrue(TestUtil.waitFor(() -> ShadowToast.showedToast(Beta.strToastYourAreTheLatestVersion)));
    }
}
