/*
 * Walks the app's start path under Robolectric. The launcher activity is built and shot, then the
 * main looper's clock is advanced so the activity finishes. Each activity started next is taken
 * from the application's started-activity queue and built in turn. Shots are numbered PNGs in the
 * order taken. The test checks the class of each step and ends once home shows the saved nickname
 * and a full banner.
 */
package com.dallevex.boardgame;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dallevex.boardgame.ui.login.LoginActivity;
import com.dallevex.boardgame.ui.main.MainActivity;
import com.dallevex.boardgame.ui.main.StarActivity;
import com.dallevex.boardgame.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): launches the app from the manifest's application and
 * launcher, signs in through the QQ stand-in and saves a screenshot of each screen it reaches under
 * target/screens/. It does the host's part only: permissions, the clock, the started activities.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncherTest {

    private int shots;

    /** Builds the activity an intent starts, lets it draw and saves its window as a PNG. */
    private Activity reach(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume, so its layout exists before
        // the shot.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        shot(activity);
        return activity;
    }

    private void shot(Activity activity) throws Exception {
        // Idling the main looper first lets posted work finish, so the drawing reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor's laid-out size and is drawn in software through a Canvas.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The counter prefix keeps files in the order they were taken, for example
        // 1-StarActivity.png.
        File file = new File("target/screens", ++shots + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes one intent per call, so the lambda polls until one
        // appears and stores it in the array; the array lets the lambda pass a value out.
        assertTrue(TestUtil.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void startShowsSplashSignInAndHome() throws Exception {
        // The permissions are granted before launch, as a device's host would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StarActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = reach(launch);

        // 2500 ms of clock time lets the splash's delayed move to the main screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(splash.isFinishing());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Home is built now but shot only at the end, after sign-in has filled it in.
        final Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        Intent login = nextStarted(); // no session yet
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        final Activity signIn = reach(login);
        // The stub.account property is set before the click, so anything the click reads sees it.
        System.setProperty("stub.account", "launcher");
        signIn.findViewById(R.id.img_qq).performClick();
        // Sign-in counts as done once the login activity finishes itself.
        assertTrue(TestUtil.waitFor(signIn::isFinishing));

        final TextView name = home.findViewById(R.id.name_tv);
        final ViewPager banner = home.findViewById(R.id.top_flipper);
        // Both conditions must hold in the same poll: the shown name equals the saved nickname,
        // and the banner reports five pages.
        assertTrue(TestUtil.waitFor(() -> UserPrefs.getNickname().equals(name.getText().toString())
                && banner.getAdapter().getCount() == 5)); // 3 ads and the two wrap-around pages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the avatar and the ads' pictures
        shot(home);
    }
}
