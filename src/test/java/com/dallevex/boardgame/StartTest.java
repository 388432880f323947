package com.dallevex.boardgame;

import com.jy.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
