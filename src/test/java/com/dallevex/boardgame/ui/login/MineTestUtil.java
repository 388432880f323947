package com.dallevex.boardgame.ui.login;

import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.api.UserApi;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;
import com.jy.base.api.Api;

import java.util.UUID;

import static org.junit.Assert.assertTrue;

/**
 * Signs a new QQ account in on the stand-in server and keeps the session as LoginManager does.
 */
public class MineTestUtil {
    public static LoginRespone signIn() throws Exception {
        String openId = UUID.randomUUID().toString();
        return TestUtil.storeSession(TestUtil.login(openId, "棋手" + openId.substring(0, 4)));
    }

    /** The signed-in user as the server holds it. */
    public static LoginRespone serverUser() throws Exception {
        final LoginRespone[] reply = new LoginRespone[1];
        UserApi.getLocalUser(new Api.ApiListener<LoginRespone>() {
            public void onSuccess(LoginRespone r, Object... extras) {
                reply[0] = r;
            }

            public void onError(int code, String msg, Object... extras) {
            }

            public boolean isCanceled() {
                return false;
            }
        });
        assertTrue(TestUtil.waitFor(() -> reply[0] != null));
        return reply[0];
    }
}
