/*
 * Runs under Robolectric and checks two behaviours of Api: that request and requestTyped turn
 * replies into an ok response, a failed response with a null result, or no response at all, and
 * that an observer can remove itself from inside its own success callback.
 */
package com.jy.base.api;

import com.dallevex.boardgame.api.GameApi;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Test
    public void repliesAreParsedIntoResultsErrorsOrNothing() {
        Api.ApiResponse<Api.ApiListResult<GameApi.GateInfo>> gate = Api.request("/api/m/v1/game/gate.json", null, GameApi.GateInfo.class);
        assertTrue(gate.isOk());
        assertEquals("127.0.0.1", gate.result.mList.get(0).ip);

        // With no signed-in user the reply still arrives, but as a response that is not ok and
        // carries no parsed result.
        Api.ApiResponse<LoginRespone> noSession = Api.requestTyped(LoginRespone.class, "/api/m/v1/user/getLocalUser", null);
        assertFalse(noSession.isOk());
        assertNull(noSession.result);

        assertNull(Api.requestTyped(LoginRespone.class, "/boardgame/none.json", null)); // HTTP 404: no reply
    }

    @Test
    public void anObserverMayLeaveWhileBeingTold() {
        // A one-element array lets the anonymous observer change a count that the test method can
        // still read afterwards.
        final int[] calls = new int[1];
        Api.addObserver(new Api.ApiObserver() {
            public void onApiSuccess(int resId, Api.ApiResult result) {
                calls[0]++;
                Api.removeObserver(this);
            }

            public void onApiError(int resId, int status, String description) {
            }
        });
        Api.notifySuccess(0, null);
        // The main looper is drained so that any delivery posted to the main thread runs before
        // the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls[0]);
    }
}
