package com.dallevex.boardgame;

import android.os.Looper;

import com.dallevex.boardgame.api.UserApi;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.api.Api;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Idles the paused main looper while the app waits for its threads and the network.
 */
public class TestUtil {
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Signs an account in on the stand-in server through UserApi; returns the reply. */
    public static LoginRespone login(String account, String nickName) throws Exception {
        final LoginRespone[] got = new LoginRespone[1];
        UserApi.loginThirdParty(new Api.ApiListener<LoginRespone>() {
            public void onSuccess(LoginRespone data, Object... extras) {
                got[0] = data;
            }

            public void onError(int code, String message, Object... extras) {
            }

            public boolean isCanceled() {
                return false;
            }
        }, "1", "app", "token-" + account, account, nickName);
        assertTrue("login " + account, waitFor(() -> got[0] != null));
        return got[0];
    }

    /** Stores the signed-in session as LoginManager does; returns the reply. */
    public static LoginRespone storeSession(LoginRespone login) {
        UserPrefs.setMcboxKey(login.getMcboxKey());
        UserPrefs.saveUserInfo(login.getUser());
        UserPrefs.setLogin(true);
        return login;
    }
}
