/*
 * Checks that the about screen shows the version name and code. It then checks that only the fifth
 * tap on the logo shows the build's channel in a toast.
 */
package com.dallevex.boardgame.ui.login;

import android.view.View;
import android.widget.TextView;

import com.dallevex.boardgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndTheChannelAfterFiveTaps() {
        // setup() runs the activity through create, start and resume, so the version texts are
        // already filled.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Ver:1.0.0", ((TextView) activity.findViewById(R.id.txt_version_name)).getText().toString());
        assertEquals("Code:1", ((TextView) activity.findViewById(R.id.txt_version_code)).getText().toString());

        View logo = activity.findViewById(R.id.about_logo);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10)); // a device has been up for a while
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        // Four taps are not enough to show any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        logo.performClick();
        // The fifth tap shows the channel name.
        assertEquals("official", ShadowToast.getTextOfLatestToast());
    }
}
