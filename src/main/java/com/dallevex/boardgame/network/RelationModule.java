/*
 * Sends friend-relation requests over the Pomelo socket client held by GameConnection and hands
 * the decoded replies to an ApiListener on the main handler. Each public method builds a
 * JSONObject body for a relationHandler route and passes it to one of two private senders.
 * sendRequest decodes with the bare ApiResponse class, while sendRequestTyped decodes with a Type
 * supplied by the caller. A JSONException while building a body is only printed, and the listener
 * then receives no callback at all. The client is looked up on every call, so requests made while
 * it is null fail at once with the generic error.
 */
package com.dallevex.boardgame.network;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dallevex.boardgame.api.entity.ResultCodeMsg;
import com.dallevex.boardgame.api.entity.contact.IsFriendResult;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.api.Api.ApiListener;
import com.jy.base.api.Api.ApiResponse;
import com.jy.base.module.BaseModule;
import com.netease.pomelo.PomeloCallback;
import com.netease.pomelo.SocketPomeloClient;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationModule extends BaseModule {

    /**
     * getModuleRegistry(), which both senders use to reach the main handler, is inherited from
     * BaseModule.
     */
    public RelationModule(BaseApp app) {
        super(app);
    }

    public <E extends Api.ApiResult> void applyFriend(long destPlayerId, String orgPlayerName, ApiListener<E> listener) {
        try {
            sendRequest("relation.relationHandler.applyFriend", new JSONObject().put("destPlayerId", destPlayerId)
                .put("orgPlayerName", orgPlayerName), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public <E extends Api.ApiResult> void getApplyList(long time, Type type, ApiListener<E> listener) {
        try {
            // Passes lastSyncTime through; the caller's Type decides how the reply, and so E, is
            // decoded.
            sendRequestTyped("relation.relationHandler.applyList", type, new JSONObject().put("lastSyncTime", time), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public <E extends Api.ApiResult> void getFriendList(long time, Type type, ApiListener<E> listener) {
        try {
            sendRequestTyped("relation.relationHandler.friendList", type, new JSONObject().put("lastSyncTime", time), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public <E extends Api.ApiResult> void handleFriendApply(long destPlayerId, long applyId, int accept, ApiListener<E> listener) {
        try {
            // The ids go out under other names, destPlayerId as friendId and applyId as
            // relationId, and accept is sent as the int given.
            sendRequest("relation.relationHandler.handleFriendApply", new JSONObject().put("friendId", destPlayerId)
                .put("relationId", applyId).put("accept", accept), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public <E extends Api.ApiResult> void deleteFriends(long playerId, ApiListener<E> listener) {
        try {
            // The batch route takes friendIds as a string, so a single id 1001 is sent as "1001".
            sendRequest("relation.relationHandler.deleteFriendBatch", new JSONObject().put("friendIds", String.valueOf(playerId)), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public <E extends Api.ApiResult> void searchPlayers(String keyword, int offset, Type type, ApiListener<E> listener) {
        try {
            // keyword and offset are sent unchanged, and the caller's Type decodes the reply.
            sendRequestTyped("relation.relationHandler.search", type, new JSONObject().put("keyword", keyword)
                .put("offset", offset), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkFriend(long friendId,Type type, ApiListener<IsFriendResult> listener) {
        try {
            // The listener is fixed to IsFriendResult, so type must decode to a response whose
            // result is an IsFriendResult.
            sendRequestTyped("relation.relationHandler.isFriend", type, new JSONObject().put("friendId", friendId), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the reply with a raw ApiResponse type, so the result is not converted to T. Use
     * sendRequestTyped when the result class matters. If the connection has no client, nothing is
     * sent and the listener gets the generic network error.
     */
    private <T extends Api.ApiResult> void sendRequest(String route, JSONObject requestModel, final ApiListener<T> listener) {
        // Looked up on each call; a null client falls through to the posted generic error below.
        SocketPomeloClient client = GameConnection.getInstance().getClient();
        if (client != null) {
            client.request(route, requestModel, new PomeloCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Cancellation is checked here, before decoding, and not again inside the
                    // posted Runnable, so a cancel between post and run still gets a callback.
                    if (listener == null || listener.isCanceled()) { // 已经被取消了
                        return;
                    }

                    // getRawType() yields only ApiResponse because T is erased, so the result is
                    // decoded without T's class and the cast to ApiResponse<T> is unchecked.
                    final ApiResponse<T> response = (ApiResponse<T>) Api.fromJson(jsonObject.toString(), new TypeToken<ApiResponse<T>>() {
                    }.getRawType());

                    // Delivery is posted to the main handler so listener callbacks run there
                    // rather than on the thread that invoked this callback.
                    getModuleRegistry().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                if (response.isOk()) {
                                    listener.onSuccess(response.result);
                                } else {
                                    listener.onError(response.code, response.message);
                                }
                            } else {
                                // A reply that decodes to null is reported as code 500 with the
                                // generic network-error message.
                                listener.onError(500, "网络请求异常");
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final JSONObject jsonObject) {
                    if (listener == null || listener.isCanceled()) { // 已经被取消了
                        return;
                    }
                    // Failure replies are decoded the same way and always reach onError, using the
                    // server's code and message when decoding succeeds.
                    final ApiResponse<T> response = (ApiResponse<T>) Api.fromJson(jsonObject.toString(), new TypeToken<ApiResponse<T>>() {
                    }.getRawType());
                    getModuleRegistry().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (response == null) {
                                listener.onError(500, "网络请求异常");
                            } else {
                                listener.onError(response.code, response.message);
                            }
                        }
                    });
                }
            });
        } else if (listener != null && !listener.isCanceled()) {
            // With no client nothing is sent, and the error is posted only for a listener that
            // exists and is not canceled.
            getModuleRegistry().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(500, "网络请求异常");
                }
            });
        }
    }

    /**
     * Differs from sendRequest in two ways: the reply is decoded with the caller's full Type, and
     * failures report retMsg from a ResultCodeMsg.
     */
    private <T extends Api.ApiResult> void sendRequestTyped(String route, final Type type, JSONObject requestModel, final ApiListener<T> listener) {
        SocketPomeloClient client = GameConnection.getInstance().getClient();
        if (client != null) {
            client.request(route, requestModel, new PomeloCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (listener == null || listener.isCanceled()) { // 已经被取消了
                        return;
                    }
                    // type describes the whole reply, since fromJsonType returns the ApiResponse
                    // itself, for example a Type built for ApiResponse<IsFriendResult>.
                    final ApiResponse<T> response = Api.fromJsonType(jsonObject.toString(), type);
                    getModuleRegistry().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                if (response.isOk()) {
                                    listener.onSuccess(response.result);
                                } else {
                                    listener.onError(response.code, response.message);
                                }
                            } else {
                                listener.onError(500, "网络请求异常");
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final JSONObject jsonObject) {
                    if (listener == null || listener.isCanceled()) { // 已经被取消了
                        return;
                    }
                    // The failure code is always 500 and the message is retMsg when non-empty, so
                    // a body with retMsg "x" gives onError(500, "x"); otherwise the generic text
                    // is used.
                    final ResultCodeMsg msg = Api.fromJson(jsonObject.toString(),ResultCodeMsg.class);
                    getModuleRegistry().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(500, msg != null && !TextUtils.isEmpty(msg.retMsg) ? msg.retMsg : "网络请求异常");
                        }
                    });
                }
            });
        } else if (listener != null && !listener.isCanceled()) {
            getModuleRegistry().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(500, "网络请求异常");
                }
            });
        }
    }

}
