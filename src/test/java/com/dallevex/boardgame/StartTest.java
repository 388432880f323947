/*
 * Checks under Robolectric that the running application is the BoardGameApp that
 * BaseApp.getInstance returns, and that its core model completes its start-up. It also checks that
 * an observer can unregister itself from inside its own onStepDone call. Both tests poll through
 * TestUtil.waitFor, which idles the paused main looper so start-up work posted there can run.
 */
package com.dallevex.boardgame;

import com.jy.base.BaseApp;
import com.jy.base.model.BaseModel;
import com.jy.base.model.ModelObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsFromManifestAndRunsEveryStartUpStep() throws Exception {
        final BaseApp app = BaseApp.getInstance();
        assertTrue(app instanceof BoardGameApp);
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(TestUtil.waitFor(() -> app.getCore().isComplete()));
    }

    @Test
    public void anObserverMayLeaveFromItsStepDoneCall() throws Exception {
        final BaseModel core = BaseApp.getInstance().getCore();
        final int[] calls = new int[1];
        core.addListener(new ModelObserver() {
            public void onStepDone(int step, int mask, int total) {
                calls[0]++;
                core.removeListener(this);
            }

            public boolean isActive() {
                return true;
            }
        });
        assertTrue(TestUtil.waitFor(core::isComplete));
        // Exactly one call: the observer removes itself in its first callback, so later steps no
        // longer reach it, while the core still reaches completion.
        assertEquals(1, calls[0]);
    }
}
