/*
 * Defines reply types for a gate address, a nine-room flag and a media channel key, along with the
 * calls that fetch them. Each listener-based call builds an AsyncTask that requests in
 * doInBackground and reports in onPostExecute, and runs it on GameApi.getExecutor(). The
 * listener's cancellation is checked both before the request and before reporting.
 * getAgoraChannelKey instead calls Api.requestTyped directly and returns the key, so it runs on
 * whichever thread calls it.
 */
package com.dallevex.boardgame.api;

import android.os.AsyncTask;

import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.api.Api;

public class GameApi extends Api {

    /**
     * Reply of getFlag4NineRoom: a boolean flag and a tips string, kept as the server sends them.
     */
    public static class StateRoom9 implements ApiResult {
        public boolean flag;
        public String tips;
    }


    public static class GetAgoraChannelKeyResult implements ApiResult {
        public String channelKey;
    }

    public static class GateInfo implements ApiResult {
        public String ip;
        public String port;
    }

    public static void getGateInfo(final ApiListener<ApiListResult<GateInfo>> listener) {
        AsyncTask<Void, Void, ApiResponse<ApiListResult<GateInfo>>> task = new AsyncTask<Void, Void, ApiResponse<ApiListResult<GateInfo>>>() {

            @Override
            protected ApiResponse<ApiListResult<GateInfo>> doInBackground(Void... params) {
                // A null listener still sends the request; only an already-canceled listener skips
                // it, and the task then returns null.
                if (listener == null || !listener.isCanceled()) {
                    return Api.request("/api/m/v1/game/gate.json", null, GateInfo.class);
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ApiResponse<ApiListResult<GateInfo>> result) {
                // Checked again because the listener may be canceled while the request runs; a
                // task skipped in doInBackground also stops here.
                if (listener != null && listener.isCanceled()) {
                    return;
                }
                if (listener != null) {
                    if (result != null && result.isOk() && result.result != null) {
                        listener.onSuccess(result.result, result.code, result.message);
                    } else {
                        // A null response reports -1 with the generic network-error message; a
                        // non-OK response, or one with no result, passes on its own code and
                        // message.
                        listener.onError(result == null ? -1 : result.code, result == null ? "网络请求异常" : result.message);
                    }
                }
            }
        };

        // executeOnExecutor runs the task on the executor from getExecutor() instead of
        // AsyncTask's default serial one.
        task.executeOnExecutor(GameApi.getExecutor());
    }

    public static void getNineRoomFlag(final String userId, final int gameType, final int roomType, final ApiListener<StateRoom9> listener) {
        AsyncTask<Void, Void, ApiResponse<StateRoom9>> task = new AsyncTask<Void, Void, ApiResponse<StateRoom9>>() {

            @Override
            protected ApiResponse<StateRoom9> doInBackground(Void... params) {
                if (listener != null && listener.isCanceled()) {
                    return null;
                }
                // Same flow as getGateInfo, but typed to StateRoom9 and sent with the user
                // parameters; gameType and roomType go as decimal strings.
                return Api.requestTyped(StateRoom9.class, "/api/m/v1/game/getFlag4NineRoom", UserPrefs.getMcboxParams(),
                    "userId", userId, "gameType", String.valueOf(gameType), "roomType", String.valueOf(roomType));
            }

            @Override
            protected void onPostExecute(ApiResponse<StateRoom9> result) {
                if (listener != null && listener.isCanceled()) {
                    return;
                }
                if (listener != null) {
                    if (result != null && result.isOk() && result.result != null) {
                        listener.onSuccess(result.result, result.code, result.message);
                    } else {
                        listener.onError(result == null ? -1 : result.code, result == null ? "网络请求异常" : result.message);
                    }
                }
            }
        };

        task.executeOnExecutor(GameApi.getExecutor());
    }

    /**
     * 获取用于连接 agora 媒体频道的 key
     *
     * @param channelName 频道名称
     * @param uid         用户唯一标识
     */
    public static String getAgoraChannelKey(String channelName, int uid) {
        // Sent with null parameters; a uid of 42 goes out as "42".
        ApiResponse<GetAgoraChannelKeyResult> response = Api.requestTyped(GetAgoraChannelKeyResult.class, "/api/m/v1/sign/getMediaChannelKey",
            null, "name", channelName, "uid", String.valueOf(uid));
        // Null if the response or its result is missing, otherwise the parsed channelKey.
        return response != null && response.result != null ? response.result.channelKey : null;
    }
}
