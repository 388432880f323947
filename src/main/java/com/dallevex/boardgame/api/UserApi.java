/*
 * Static wrappers for the app server's user endpoints and for two OAuth calls to the WeChat API
 * host, each handing its outcome to an ApiListener. Every method but getUserInfo starts an
 * AsyncTask: doInBackground sends the request on a worker thread, and onPostExecute passes the
 * result on the main thread to a local deliver method, which chooses onSuccess or onError. Server
 * calls go through the Api base class helpers and, except for login, pass along the map from
 * UserPrefs.getMcboxParams(). The WeChat calls use an OkHttp client and parse the JSON with Gson.
 * In the AsyncTask methods, a listener that reports isCanceled() at delivery gets no callback, and
 * a null listener lets the request run with its result dropped.
 */
package com.dallevex.boardgame.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.contact.RongIMUserInfoResult;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;
import com.dallevex.boardgame.ui.login.loginentity.UserInfo;
import com.dallevex.boardgame.ui.login.loginentity.WXRespone;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.util.LogUtils;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserApi extends Api {

    /**
     * Posts a third-party login to /api/m/v1/user/login with null for the parameter map that the
     * other server calls fill from UserPrefs. params must hold at least five values in the order
     * type, appId, token, tokenId, nickName, and they are sent as name/value pairs in that order.
     */
    public static void loginThirdParty(final ApiListener<LoginRespone> listener, final String... params) {
        new AsyncTask<Void, Void, ApiResponse<LoginRespone>>() {

            @Override
            protected ApiResponse<LoginRespone> doInBackground(Void... param) {
                ApiResponse<LoginRespone> response = null;
                // The request is skipped if the listener is already cancelled; a null listener
                // still sends it.
                if (listener == null || !listener.isCanceled()) {
                    // token and tokenId are left out of the log
                    LogUtils.logger.info("第三方登录参数" + params[0] + "-" + params[1] + "-" + params[4]);
                    try {
                        response = Api.requestPost(LoginRespone.class, "/api/m/v1/user/login", null,"type",params[0],"appId", params[1], "token", params[2], "tokenId", params[3], "nickName", params[4]);
                    } catch (Exception e) {
                        // A failed request only prints the stack trace, so response stays null and
                        // deliver reports onError with code 0.
                        e.printStackTrace();
                    }
                }

                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse<LoginRespone> response) {
                deliver(response);
            }

            protected void deliver(ApiResponse<LoginRespone> response) {
                // Cancellation is checked again because the listener may have been cancelled while
                // the request was running.
                if (listener == null || !listener.isCanceled()) {
                    // Success here depends only on a non-null result, not on the status code; for
                    // example, a response with code 500 but a parsed result still reaches
                    // onSuccess.
                    if (response != null && response.result != null) {
                        if (listener != null) {
                            listener.onSuccess(response.result, response.code, response.message);
                        }
                    } else {
                        if (listener != null) {
                            // A null response maps to code 0 and a fixed network-error message;
                            // otherwise the server's own code and message are passed on.
                            listener.onError(response == null ? 0 : response.code, response == null ? "网络请求异常" : response.message);
                        }
                    }
                }
            }
        }.executeOnExecutor(getExecutor());
    }


    /**
     * Posts to the logout endpoint over https, using the host BaseApp.resolveHost gives for that
     * path and the stored parameter map, then hands the String from httpPost to the listener;
     * params is not read.
     */
    public static void logout(final ApiListener<Api.ApiResult> listener, final String... params) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> mcboxData = com.dallevex.boardgame.util.UserPrefs.getMcboxParams();
                String host = BaseApp.getInstance().resolveHost("/api/m/v1/user/logout");
                return httpPost("https", host, "/api/m/v1/user/logout", mcboxData);
            }

            @Override
            protected void onPostExecute(String response) {
                deliver(response);
            }

            protected void deliver(String response) {
                // Only a cancelled listener stops delivery; there is no error branch, so even a
                // null string arrives as onSuccess(null, response).
                if (listener != null && listener.isCanceled())
                    return;
                if (listener != null) {
                    listener.onSuccess(null, response);
                }
            }
        }.executeOnExecutor(getExecutor());
    }

    /**
     * Posts the new avatar URL from params[0] along with the stored parameter map; the listener
     * gets the UserInfo result when the status is 200.
     */
    public static void updateAvatar(final ApiListener<UserInfo> listener, final String... params) {
        new AsyncTask<Void, Void, ApiResponse<UserInfo>>() {
            @Override
            protected ApiResponse<UserInfo> doInBackground(Void... param) {
                ApiResponse<UserInfo> response = null;
                if (listener == null || !listener.isCanceled()) {
                    try {

                        Map<String, String> mcboxData = com.dallevex.boardgame.util.UserPrefs.getMcboxParams();

                        // TextUtils.isEmpty covers both null and "", so a missing map or an empty
                        // URL skips the request and the null response becomes onError(0, ...).
                        if (mcboxData == null || TextUtils.isEmpty(params[0])) {
                            return response;
                        }

                        response = Api.requestPost(UserInfo.class, "/api/m/v1/user/updateAvatar", mcboxData, "avatarUrl", params[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse<UserInfo> response) {
                deliver(response);
            }

            protected void deliver(ApiResponse<UserInfo> response) {
                if (listener == null || !listener.isCanceled()) {
                    // Success requires code 200, and a null result is passed on as it is. Any
                    // other code, for example 401, goes to onError with the server's message.
                    if (response != null && listener != null && response.code == 200) {
                        listener.onSuccess(response.result, response.code, response.message);
                    } else {
                        if (listener != null) {
                            listener.onError(response == null ? 0 : response.code, response == null ? "网络请求异常" : response.message);
                        }
                    }
                }
            }
        }.executeOnExecutor(getExecutor());
    }

    /**
     * Sends params[0] as nickName with the same 200-only delivery as updateAvatar. The background
     * step checks no cancellation before sending, and a missing map or an empty name yields null,
     * which becomes onError(0, ...).
     */
    public static void updateNickName(final ApiListener<UserInfo> listener, final String... params) {
        new AsyncTask<Void, Void, ApiResponse<UserInfo>>() {
            @Override
            protected ApiResponse<UserInfo> doInBackground(Void... param) {
                Map<String, String> mcboxData = com.dallevex.boardgame.util.UserPrefs.getMcboxParams();
                String nickname = params[0];
                return mcboxData != null && !TextUtils.isEmpty(nickname)
                        ? Api.requestPost(UserInfo.class, "/api/m/v1/user/updateNickName", mcboxData, "nickName", nickname) : null;
            }

            @Override
            protected void onPostExecute(ApiResponse<UserInfo> response) {
                deliver(response);
            }

            protected void deliver(ApiResponse<UserInfo> response) {
                if (listener == null || !listener.isCanceled()) {
                    if (response != null && listener != null && response.code == 200) {
                        listener.onSuccess(response.result, response.code, response.message);
                    } else {
                        if (listener != null) {
                            listener.onError(response == null ? 0 : response.code, response == null ? "网络请求异常" : response.message);
                        }
                    }
                }
            }
        }.executeOnExecutor(getExecutor());
    }

    /**
     * Sends params[0] as sex as the given string; only emptiness is checked, and delivery follows
     * the same rules as updateNickName.
     */
    public static void updateSex(final ApiListener<UserInfo> listener, final String... params) {
        new AsyncTask<Void, Void, ApiResponse<UserInfo>>() {
            @Override
            protected ApiResponse<UserInfo> doInBackground(Void... param) {
                Map<String, String> mcboxData = UserPrefs.getMcboxParams();
                String sex = params[0];
                return mcboxData != null && !TextUtils.isEmpty(sex)
                        ? Api.requestPost(UserInfo.class, "/api/m/v1/user/updateSex", mcboxData, "sex", sex) : null;
            }

            @Override
            protected void onPostExecute(ApiResponse<UserInfo> response) {
                deliver(response);
            }

            protected void deliver(ApiResponse<UserInfo> response) {
                if (listener == null || !listener.isCanceled()) {
                    if (response != null && listener != null && response.code == 200) {
                        listener.onSuccess(response.result, response.code, response.message);
                    } else {
                        if (listener != null) {
                            listener.onError(response == null ? 0 : response.code, response == null ? "网络请求异常" : response.message);
                        }
                    }
                }
            }
        }.executeOnExecutor(getExecutor());
    }

    /**
     * Sends params[0] as signature under the same rules as updateNickName; an empty signature is
     * never sent, so this call cannot clear it.
     */
    public static void updateSignature(final ApiListener<UserInfo> listener, final String... params) {
        new AsyncTask<Void, Void, ApiResponse<UserInfo>>() {
            @Override
            protected ApiResponse<UserInfo> doInBackground(Void... param) {
                Map<String, String> mcboxData = UserPrefs.getMcboxParams();
                String signature = params[0];
                return mcboxData != null && !TextUtils.isEmpty(signature)
                        ? Api.requestPost(UserInfo.class, "/api/m/v1/user/updateSignature", mcboxData, "signature", signature) : null;
            }

            @Override
            protected void onPostExecute(ApiResponse<UserInfo> response) {
                deliver(response);
            }

            protected void deliver(ApiResponse<UserInfo> response) {
                if (listener == null || !listener.isCanceled()) {
                    if (response != null && listener != null && response.code == 200) {
                        listener.onSuccess(response.result, response.code, response.message);
                    } else {
                        if (listener != null) {
                            listener.onError(response == null ? 0 : response.code, response == null ? "网络请求异常" : response.message);
                        }
                    }
                }
            }
        }.executeOnExecutor(getExecutor());
    }

    /**
     * Fetches a LoginRespone from /api/m/v1/user/getLocalUser through requestTyped, sending only
     * the stored parameter map; params is not read.
     */
    public static void getLocalUser(final ApiListener<LoginRespone> listener, final String... params) {
        new AsyncTask<Void, Void, ApiResponse<LoginRespone>>() {
            @Override
            protected ApiResponse<LoginRespone> doInBackground(Void... param) {
                ApiResponse<LoginRespone> response = null;
                if (listener == null || !listener.isCanceled()) {
                    try {
                        Map<String, String> mcboxData = com.dallevex.boardgame.util.UserPrefs.getMcboxParams();
                        response = Api.requestTyped(LoginRespone.class, "/api/m/v1/user/getLocalUser", mcboxData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse<LoginRespone> response) {
                deliver(response);
            }

            protected void deliver(ApiResponse<LoginRespone> response) {
                if (listener == null || !listener.isCanceled()) {
                    // Unlike loginThirdParty, success here is decided by code 200, so a 200 reply
                    // with a null result still reaches onSuccess.
                    if (response != null && response.code == 200) {
                        LogUtils.logger.info("Local user returen" + response.message + "--" + response.code + "--" + response.data);
                        if (listener != null) {
                            listener.onSuccess(response.result, response.code, response.message);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response == null ? 0 : response.code, response == null ? "网络请求异常" : response.message);
                        }
                    }
                }
            }
        }.executeOnExecutor(getExecutor());
    }


    /**
     * Exchanges an authorization code for a WXRespone with a GET to /sns/oauth2/access_token on
     * the host from the wechat_api_host string resource. Unlike the other methods, code comes
     * first and the listener second.
     */
    public static void getWxAccessToken(final String code, final ApiListener<WXRespone> listener) {
        new AsyncTask<Void, Void, WXRespone>() {
            @Override
            protected WXRespone doInBackground(Void... param) {
                WXRespone response = null;
                if (listener == null || !listener.isCanceled()) {
                    try {
                        // String.format puts the host in the first %s and the code in the second;
                        // the other query values are fixed in the pattern.
                        String url = String.format("%s/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=%s&grant_type=authorization_code", BaseApp.getInstance().getString(R.string.wechat_api_host), code);

                        final OkHttpClient client = getClient();
                        final Request request = new Request.Builder()
                                .url(url)
                                .build();
                        // execute() blocks until the reply arrives, which is acceptable because
                        // doInBackground runs off the main thread.
                        Response httpResponse = client.newCall(request).execute();
                        int httpCode = httpResponse.code();
                        if (httpCode != HttpURLConnection.HTTP_OK) {
                            // the url carries the app secret and is not logged
                            LogUtils.logger.error("response status code " + httpCode);
                            // The body is never read on this path, so the response is closed here
                            // to release the connection.
                            httpResponse.close();
                            return null;
                        }
                        String jsonStr = httpResponse.body().string();

                        // The TypeToken gives Gson the target type; an empty body makes fromJson
                        // return null, which deliver then reports as an error.
                        response = new Gson().fromJson(jsonStr, new TypeToken<WXRespone>() {
                        }.getType());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(WXRespone response) {
                deliver(response);
            }

            protected void deliver(WXRespone response) {
                if (listener == null || !listener.isCanceled()) {
                    // Any non-null parse reaches onSuccess without its fields being checked, so an
                    // error reply sent with status 200 is left for the listener to detect. Every
                    // failure, whether a bad status, an exception or an empty body, maps to
                    // onError(0, ...) with one fixed message.
                    if (listener != null && response != null) {
                        listener.onSuccess(response);
                    } else {
                        if (listener != null) {
                            listener.onError(0, "wx login error");
                        }
                    }
                }
            }
        }.executeOnExecutor(getExecutor());
    }

    /*
    https://api.weixin.qq.com/sns/userinfo
        ?access_token=ACCESS_TOKEN
        &openid=OPENID
     */
    public static void getWxUserInfo(final ApiListener<WXRespone> listener, final String... params) {

        // Fetches user info with params[0] as access_token and params[1] as openid, using the same
        // GET, status check, Gson parse and delivery steps as getWxAccessToken.
        new AsyncTask<Void, Void, WXRespone>() {
            @Override
            protected WXRespone doInBackground(Void... param) {
                WXRespone response = null;
                if (listener == null || !listener.isCanceled()) {
                    try {
                        String url = String.format("%s/sns/userinfo?access_token=%s&openid=%s", BaseApp.getInstance().getString(R.string.wechat_api_host), params[0], params[1]);

                        final OkHttpClient client = getClient();
                        final Request request = new Request.Builder()
                                .url(url)
                                .build();
                        Response httpResponse = client.newCall(request).execute();
                        int httpCode = httpResponse.code();
                        if (httpCode != HttpURLConnection.HTTP_OK) {
                            // the url carries the access token and is not logged
                            LogUtils.logger.error("response status code " + httpCode);
                            httpResponse.close();
                            return null;
                        }
                        String jsonStr = httpResponse.body().string();

                        response = new Gson().fromJson(jsonStr, new TypeToken<WXRespone>() {
                        }.getType());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(WXRespone response) {
                deliver(response);
            }

            protected void deliver(WXRespone response) {
                if (listener == null || !listener.isCanceled()) {
                    if (listener != null && response != null) {
                        listener.onSuccess(response);
                    } else {
                        if (listener != null) {
                            listener.onError(0, "wx login error");
                        }
                    }
                }
            }
        }.executeOnExecutor(getExecutor());
    }


    /**
     * Delegates to Api.requestAsync instead of an AsyncTask, so threading and cancellation follow
     * that helper. The stored parameter map is read on the calling thread at call time, while the
     * other methods read it in doInBackground.
     */
    public static void getUserInfo(final String userId,final ApiListener<RongIMUserInfoResult> listener){


        Api.requestAsync("/api/m/v1/user/getUserInfo",com.dallevex.boardgame.util.UserPrefs.getMcboxParams(),RongIMUserInfoResult.class,listener,"userId",userId);
    }
}
