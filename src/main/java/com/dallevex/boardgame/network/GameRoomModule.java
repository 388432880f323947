/*
 * Manages a player's session in a game room over a Pomelo socket client: it sends room, match and
 * in-game requests, and relays server push events to the module's listeners on the main thread.
 * createRoom, enterRoom and reenterRoom go through attach. attach closes any earlier session,
 * takes the shared client from GameConnection and registers a handler for each push route; close
 * removes those handlers and drops the client. Replies are parsed with Api.fromJson and posted to
 * the main handler. Create and enter replies go to a one-shot ResultCallback, reconnects to a
 * ReenterCallback, entry to an EntryCallback, and all other replies to the listeners cast to
 * GameRouteListener. Failures pass through handleErrorResponse, which shows a toast, and
 * RequestBuilder assembles each JSON request body. Request methods do nothing while client is
 * null, so attach or entry must have set it first.
 */
package com.dallevex.boardgame.network;

import android.os.Looper;
import android.widget.Toast;

import com.dallevex.boardgame.api.entity.MsgEntity;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.ResultCodeMsg;
import com.dallevex.boardgame.api.entity.ResultEnterRoom;
import com.dallevex.boardgame.api.entity.ResultPlayerDiscard;
import com.dallevex.boardgame.api.entity.ResultTellerDiscard;
import com.dallevex.boardgame.api.entity.RoleChangeResult;
import com.dallevex.boardgame.api.entity.RouteResultCard;
import com.dallevex.boardgame.api.entity.RouteResultCountDown;
import com.dallevex.boardgame.api.entity.RouteResultGameOver;
import com.dallevex.boardgame.api.entity.RouteResultPlayer;
import com.dallevex.boardgame.api.entity.RouteResultPlayerIn;
import com.dallevex.boardgame.api.entity.RouteResultPlyaerVoted;
import com.dallevex.boardgame.api.entity.RouteResultPublicMsg;
import com.dallevex.boardgame.api.entity.RouteResultRandomDiscard;
import com.dallevex.boardgame.api.entity.RouteResultReEnterRoom;
import com.dallevex.boardgame.api.entity.RouteResultRoundOver;
import com.dallevex.boardgame.api.entity.RouteResultTeller;
import com.dallevex.boardgame.api.entity.RouteResultTellerVoiceEnd;
import com.dallevex.boardgame.ui.game.scoring.YhsGameActivity;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.module.BaseModule;
import com.jy.base.module.ModuleListener;
import com.jy.base.util.LogUtils;
import com.jy.base.util.StringUtils;
import com.netease.pomelo.DataEvent;
import com.netease.pomelo.PomeloCallback;
import com.netease.pomelo.PomeloListener;
import com.netease.pomelo.SocketPomeloClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRoomModule extends BaseModule {
    /**
     * Socket taken from GameConnection by attach or entry. Null means no session: every request
     * method and every registration step checks it and skips when it is null.
     */
    private SocketPomeloClient client;
    /**
     * One-shot receiver for a createRoom or enterRoom reply. dispatchResult clears it after the
     * first delivery, and close clears it as well.
     */
    private ResultCallback callback;
    /**
     * Told when close tears down a session that had a client. It is kept across sessions because
     * neither close nor attach clears it.
     */
    private LeaveCallback leaveListener;

    public GameRoomModule(BaseApp app) {
        super(app);
    }

    /**
     * Adds nothing to the base behaviour. Push handlers are not set up here; attach sets them up
     * each time a room session starts.
     */
    @Override
    public void initListeners() {
        super.initListeners();
    }

    public void setLeaveListener(LeaveCallback leaveListener) {
        this.leaveListener = leaveListener;
    }

    /**
     * Handlers are removed before client is nulled, because unregisterListeners checks the field
     * and would do nothing once it is null. leaveListener fires only when a client was present, so
     * a second close in a row does not notify again. callback is cleared in every case, so a reply
     * posted earlier finds it null when it runs and is dropped.
     */
    public void close(){
        if (client != null) {
            unregisterListeners();
            client = null;
            if (leaveListener != null) {
                leaveListener.onLeave();
            }
        }
        callback = null;
    }

    /**
     * Receives the parsed reply to createRoom or enterRoom. A ResultEnterRoom is passed through
     * this ResultCodeMsg parameter, so ResultEnterRoom is assignable to ResultCodeMsg. On failure
     * the argument can be null, when the error body did not parse.
     */
    public interface ResultCallback {
        void onResult(ResultCodeMsg result);
    }

    public interface LeaveCallback {
        void onLeave();
    }

    /**
     * The callback is installed before the request goes out, so a fast reply cannot arrive before
     * dispatchResult has a target.
     */
    public void createRoom(int roomType, ResultCallback callback) {
        attach(callback);
        sendCreateRoom(roomType);
    }

    /**
     * A negative roomId, for example -1, sends the request without any roomId key. Zero or more
     * sends that id.
     */
    public void enterRoom(long roomId, int roomType, ResultCallback callback) {
        attach(callback);
        sendEnterRoom(roomId, roomType);
    }

    /**
     * The order matters. close runs first so the old session's handlers are removed from the old
     * client and its callback is dropped. The new callback is assigned only after that, because
     * close would otherwise null it. If GameConnection returns a null client, registration and the
     * following send both skip, and the callback never fires.
     */
    private void attach(ResultCallback resultCallback) {
        close();
        callback = resultCallback;
        client = GameConnection.getInstance().getClient();
        registerListeners();
    }

    /**
     * The body carries the current player's id, profile fields and roomType. Both outcomes reach
     * the attached ResultCallback through dispatchResult.
     */
    private void sendCreateRoom(int roomType) {
        if (client != null) {
            client.request("connector.entryHandler.createRoom",
                    RequestBuilder.forCurrentPlayer().withPlayerInfo().withRoomType(roomType),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {// 房间创建成功的回调
                            LogUtils.logger.debug("route == connector.entryHandler.createRoom msg = " + msg.toString());
                            // If the reply does not parse, nothing is dispatched. The callback
                            // stays set until close or the next attach replaces it.
                            ResultEnterRoom result = Api.fromJson(msg.toString(), ResultEnterRoom.class);
                            if (result != null) {
                                dispatchResult(result);
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            // handleErrorResponse has already queued a toast. Its return value,
                            // which may be null, is still forwarded, so a failure always clears
                            // the one-shot callback.
                            ResultCodeMsg result = handleErrorResponse(failureMsg);
                            dispatchResult(result);
                        }
                    });
        }
    }

    /**
     * Apart from the roomId choice, the body matches createRoom's. Key order does not matter in a
     * JSONObject, so the two builder chains differ only in whether roomId is present.
     */
    private void sendEnterRoom(long roomId, int roomType) {
        if(client != null) {
            client.request("connector.entryHandler.enterRoom",
                    roomId >= 0 ? RequestBuilder.forCurrentPlayer().withRoomId(roomId).withRoomType(roomType).withPlayerInfo()
                            : RequestBuilder.forCurrentPlayer().withRoomType(roomType).withPlayerInfo(),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {// 进入房间成功的回调
                            LogUtils.logger.debug("route == connector.entryHandler.enterRoom msg = " + msg.toString());
                            ResultEnterRoom result = Api.fromJson(msg.toString(), ResultEnterRoom.class);
                            if(result != null) {
                                dispatchResult(result);
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            ResultCodeMsg result = handleErrorResponse(failureMsg);
                            dispatchResult(result);
                        }
                    });
        }
    }

    /**
     * 断线重连请求
     */
    public void reenterRoom(long roomId, final ReenterCallback callback){
        // attach(null) registers the push handlers and leaves no ResultCallback. The outcome of
        // this request goes only to the ReenterCallback passed here.
        attach(null);
        sendReenterRoom(roomId, callback);
    }

    /**
     * This path does not use the callback field. Success and failure both post to the main handler
     * and call the given ReenterCallback directly.
     */
    private void sendReenterRoom(long roomId, final ReenterCallback callback) {
        if(client != null) {
            client.request("connector.entryHandler.reenterRoom",
                    RequestBuilder.forCurrentPlayer().withRoomId(roomId).withPlayerInfo(),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {// 断线重连成功的回调
                            LogUtils.logger.debug("route == connector.entryHandler.reenterRoom msg = " + msg.toString());
                            getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                @Override
                                public void run() {
                                    // Parsing happens inside the main-thread runnable, unlike
                                    // create and enter, which parse on the socket's callback
                                    // thread. A body that does not parse reaches onReenter as
                                    // null.
                                    RouteResultReEnterRoom result = Api.fromJson(msg.toString(), RouteResultReEnterRoom.class);
                                    if (callback != null) {
                                        callback.onReenter(result);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            // The failure path discards the parsed error after its toast and
                            // reports a plain null. Callers cannot tell a parse failure from a
                            // server error.
                            handleErrorResponse(failureMsg);
                            getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onReenter(null);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 通知断线重连完成
     */
    public void confirmReenterRoom(long roomId){
        // Sent with no reply callback, so its outcome is never observed here. It uses the current
        // client and does not call attach.
        if(client != null) {
            client.request("connector.entryHandler.reenterRoomConfirm",
                    RequestBuilder.forCurrentPlayer().withRoomId(roomId)
                    );
        }
    }

    /**
     * callback is checked twice. The first check avoids posting when nobody waits. The second,
     * inside run, covers close or an earlier delivery having cleared the field in the meantime.
     * Nulling it after the call makes delivery one-shot.
     */
    private void dispatchResult(final ResultCodeMsg result) {
        if(callback != null) {
            getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                @Override
                public void run() {
                    if(callback != null) {
                        callback.onResult(result);
                        callback = null;
                    }
                }
            });
        }
    }

    /**
     * This does not call close. The push handlers stay registered on the client until close or the
     * next attach removes them.
     */
    public void exitRoom(long roomId) {
        if(client != null) {
            client.request("connector.entryHandler.exitRoom",
                    RequestBuilder.forCurrentPlayer().withRoomId(roomId),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            LogUtils.logger.debug("route == connector.entryHandler.exitRoom msg = " + msg.toString());
                            // A reply to exitRoom reaches every listener as onExitRoomResult, and
                            // the reply body is not parsed.
                            getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                @Override
                                public void run() {
                                    // listeners comes from BaseModule. Each entry is cast to
                                    // GameRouteListener, so a registered listener that does not
                                    // implement it throws ClassCastException on the main thread.
                                    for(ModuleListener listener : listeners) {
                                        ((GameRouteListener) listener).onExitRoomResult();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            // An error reply produces only the toast from handleErrorResponse. No
                            // listener method is called.
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * The reply is parsed on the callback thread. A reply that does not parse is dropped silently,
     * and a parsed one reaches every listener through onMatchResult.
     */
    public void startMatch(long roomId,  int roomType) {
        if(client != null) {
            client.request("chat.chatHandler.startMatch",
                    RequestBuilder.forCurrentPlayer().withRoomId(roomId).withRoomType(roomType),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            final ResultCodeMsg result = Api.fromJson(msg.toString(), ResultCodeMsg.class);
                            if(result != null) {
                                getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                    @Override
                                    public void run() {
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onMatchResult(result);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * The body is built around playerId, the player being removed, rather than the current user,
     * and ownerId is added beside it. The server's reply goes to onKickResult, while the separate
     * onPlayerKicked push is handled by its own route handler.
     */
    public void kickPlayer(long roomId, final long playerId, long ownerId) {
        if(client != null) {
            client.request("chat.chatHandler.kickPlayer",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId).withOwnerId(ownerId),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            final ResultCodeMsg result = Api.fromJson(msg.toString(), ResultCodeMsg.class);
                            if(result != null) {
                                getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                    @Override
                                    public void run() {
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onKickResult(result);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * The playerId argument is sent as given and is not read from UserPrefs. Other players'
     * readiness arrives through the onPlayerReady push.
     */
    public void ready(final long playerId, final long roomId) {
        if(client != null) {
            client.request("chat.chatHandler.ready",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            final ResultCodeMsg result = Api.fromJson(msg.toString(), ResultCodeMsg.class);
                            if(result != null) {
                                getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                    @Override
                                    public void run() {
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onReadyResult(result);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * 讲述者出牌
     */
    public void tellerDiscard(long playerId, long roomId, long cardId) {
        // Only the card field of the parsed ResultTellerDiscard is forwarded to listeners, not the
        // whole result.
        if(client != null) {
            client.request("chat.chatHandler.tellerDiscard",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId).withCardId(cardId),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            final ResultTellerDiscard result = Api.fromJson(msg.toString(), ResultTellerDiscard.class);
                            if(result != null) {
                                getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                    @Override
                                    public void run() {
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onTellerDiscardResult(result.card);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * The varargs become a JSON array under cardIds. Passing no ids sends an empty array, and
     * listeners receive only the cards field of the parsed reply.
     */
    public void listenerDiscard(long playerId, long roomId, long... cardIds ) {
        if(client != null) {
            client.request("chat.chatHandler.listenerDiscard",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId).withCardIds(cardIds),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            final ResultPlayerDiscard result = Api.fromJson(msg.toString(), ResultPlayerDiscard.class);
                            if(result != null) {
                                getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                    @Override
                                    public void run() {
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onListenerDiscardResult(result.cards);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * 讲述者发送讲述语音
     */
    public void sendStory(long playerId, long roomId, long cardId, String voiceUrl, long voiceDuration) {
        // voiceUrl is passed straight to withVoiceUrl. If it is null, the JSONObject put removes
        // the key, so the request carries no voiceUrl at all.
        if(client != null) {
            client.request("chat.chatHandler.sendStory",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId)
                            .withCardId(cardId).withVoiceUrl(voiceUrl).withVoiceDuration(voiceDuration),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            final ResultCodeMsg result = Api.fromJson(msg.toString(), ResultCodeMsg.class);
                            if(result != null) {
                                getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                    @Override
                                    public void run() {
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onSendStoryResult(result);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * Built the same way as listenerDiscard, with a cardIds array, but the reply is parsed as a
     * plain ResultCodeMsg and goes to onVoteResult.
     */
    public void vote(long playerId, long roomId, long... cardIds ) {
        if(client != null) {
            client.request("chat.chatHandler.vote",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId).withCardIds(cardIds),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            final ResultCodeMsg result = Api.fromJson(msg.toString(), ResultCodeMsg.class);
                            if(result != null) {
                                getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                    @Override
                                    public void run() {
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onVoteResult(result);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * The new owner's id travels under the generic objId key. playerId identifies the sender.
     */
    public void ownerChange(long playerId, long roomId, long newOwnerId ) {
        if(client != null) {
            client.request("chat.chatHandler.ownerChange",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId).withObjId(newOwnerId),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            final ResultCodeMsg result = Api.fromJson(msg.toString(), ResultCodeMsg.class);
                            if(result != null) {
                                getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                    @Override
                                    public void run() {
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onOwnerChangeResult(result);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * A successful reply is ignored, and only a failure shows, as a toast. Other players' voice
     * state arrives through the onPlayerVoicing push.
     */
    public void voicing(long playerId, long roomId ) {
        if(client != null) {
            client.request("chat.chatHandler.voicing",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * Counterpart to voicing. Success is ignored, and the onPlayerVoiced push carries the state to
     * other clients.
     */
    public void voiced(long playerId, long roomId) {
        if(client != null) {
            client.request("chat.chatHandler.voiced",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * A null argument signals failure. It is passed both when the request fails and when a
     * successful body does not parse.
     */
    public interface ReenterCallback {
        void onReenter(RouteResultReEnterRoom result);
    }

    /**
     * onEntered receives inGame, which entry sets when any current listener is a YhsGameActivity.
     * onEntryFailed receives only error bodies that parsed.
     */
    public interface EntryCallback {
        void onEntered(ResultCheckUser result,  boolean inGame);
        void onEntryFailed(ResultCodeMsg result);
    }

    /**
     * The client field is set here directly, with no close and no handler registration. Later
     * requests work, but push events reach listeners only after attach registers the handlers.
     */
    public void entry(final EntryCallback entryCallback) {
        client = GameConnection.getInstance().getClient();
        if(client != null) {
            client.request("connector.entryHandler.entry",
                    RequestBuilder.forCurrentPlayer().withToken(),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {// 进入服务器成功的回调
                            // The reply is parsed on the callback thread but checked on the main
                            // thread. A null result skips both the listener loop and
                            // entryCallback.
                            final ResultCheckUser result = Api.fromJson(msg.toString(), ResultCheckUser.class);
                            getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                @Override
                                public void run() {
                                    if(result != null) {
                                        // Each listener is given onCheckUser first. inGame becomes
                                        // true if any of them is a YhsGameActivity, for example a
                                        // list of one lobby screen and one YhsGameActivity gives
                                        // true, and entryCallback is told only after the loop.
                                        boolean inGame = false;
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onCheckUser(result);
                                            if(listener instanceof YhsGameActivity){
                                                inGame = true;
                                            }
                                        }
                                        if(entryCallback != null){
                                            entryCallback.onEntered(result, inGame);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            // The toast is queued by handleErrorResponse. onEntryFailed runs only
                            // when the error body parsed, so an unparseable failure reaches no
                            // callback.
                            final ResultCodeMsg result = handleErrorResponse(failureMsg);
                            getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                @Override
                                public void run() {
                                    if(entryCallback != null && result != null){
                                        entryCallback.onEntryFailed(result);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * The message text is sent under the content key through withField. A null content drops that
     * key, because the JSONObject put removes it.
     */
    public void sendChat(final long playerId, final long roomId, final String content ) {
        if(client != null) {
            client.request("chat.chatHandler.sendChat",
                    RequestBuilder.forPlayer(playerId).withRoomId(roomId).withField("content", content),
                    new PomeloCallback() {
                        @Override
                        public void onSuccess(final JSONObject msg) {
                            final ResultCodeMsg result = Api.fromJson(msg.toString(), ResultCodeMsg.class);
                            if(result != null) {
                                getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                                    @Override
                                    public void run() {
                                        for(ModuleListener listener : listeners) {
                                            ((GameRouteListener) listener).onChatResult(result);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(JSONObject failureMsg) {
                            handleErrorResponse(failureMsg);
                        }
                    });
        }
    }

    /**
     * Registration is split across this method and three more called in a chain at the end of
     * each. Every route string used in them is also passed to client.removeListener in
     * unregisterListeners. A new route should be added in both places, spelled exactly the same.
     */
    private void registerListeners() {
        //监听进入房间消息，及时更新房间人数
        if(client != null) {
            // Each push handler copies the payload reference on the socket thread and does the
            // JSON mapping inside the posted runnable. The mapped object, which may be null if
            // mapping fails, is handed to every listener as it is.
            client.addListener("onPlayerIn", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    // Only this route is delayed, by 500 ms. Player-in updates therefore reach
                    // listeners half a second after arrival and can land after pushes that arrived
                    // later but were posted without delay.
                    getModuleRegistry().getMainHandler().postDelayed(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPlayerIn result = Api.fromJson(message.toString(), RouteResultPlayerIn.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPlayerIn(result);
                            }
                        }
                    }, 500);
                }
            });
        }

        //监听退出房间消息，及时更新房间人数
        if(client != null) {
            // Departures use the same RouteResultPlayer shape as ready, kick, owner change and
            // voice events. The listener method is what tells them apart.
            client.addListener("onPlayerOut", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPlayer result = Api.fromJson(message.toString(), RouteResultPlayer.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPlayerOut(result);
                            }
                        }
                    });
                }
            });
        }

        //监听准备消息，及时更新准备状态
        if(client != null) {
            client.addListener("onPlayerReady", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPlayer result = Api.fromJson(message.toString(), RouteResultPlayer.class);
                            // Listener method names do not follow route names, so check each
                            // pairing before renaming either side.
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPlayerReady(result);
                            }
                        }
                    });
                }
            });
        }

        //游戏开始
        if(client != null) {
            // The payload maps to RouteResultCard, the same type used later for onListenerVoting.
            client.addListener("onGameStarted", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultCard result = Api.fromJson(message.toString(), RouteResultCard.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onGameStarted(result);
                            }
                        }
                    });
                }
            });
        }

        //每轮游戏开始
        if(client != null) {
            // onRoundStarted and onStoryTellerStarted both map to RouteResultTeller but go to
            // different listener methods.
            client.addListener("onRoundStarted", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultTeller result = Api.fromJson(message.toString(), RouteResultTeller.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onRoundStarted(result);
                            }
                        }
                    });
                }
            });
        }

        //讲述者开始
        if(client != null) {
            client.addListener("onStoryTellerStarted", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultTeller result = Api.fromJson(message.toString(), RouteResultTeller.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onTellerStart(result);
                            }
                        }
                    });
                }
            });
        }

        //讲述者结束
        if(client != null) {
            // The route ends in End, but listeners receive it as onTellerVoiceEnd with a
            // RouteResultTellerVoiceEnd payload.
            client.addListener("onStoryTellerEnd", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultTellerVoiceEnd result = Api.fromJson(message.toString(), RouteResultTellerVoiceEnd.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onTellerVoiceEnd(result);
                            }
                        }
                    });
                }
            });
        }

        // Registration continues in a chain. Each of these methods calls the next at its end, so
        // attach reaches all of them through this one call.
        registerDiscardListeners();
    }

    /**
     * Discard-phase pushes: a start and an end signal with no payload, and per-player discard
     * notices in between.
     */
    private void registerDiscardListeners() {
        //听众出牌开始
        if(client != null) {
            // No payload is read, and listeners get onListenerDiscardStarted with no arguments.
            client.addListener("onListenerDiscardStarted", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onListenerDiscardStarted();
                            }
                        }
                    });
                }
            });
        }

        //听众出牌
        if(client != null) {
            // Each listener discard arrives as a RouteResultPlayer, not as the card list that the
            // listenerDiscard reply carries.
            client.addListener("onListenerDiscard", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPlayer result = Api.fromJson(message.toString(), RouteResultPlayer.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onListenerDiscard(result);
                            }
                        }
                    });
                }
            });
        }

        //听众出牌结束
        if(client != null) {
            // Like the start signal, the payload is not read.
            client.addListener("onListenerDiscardEnd", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onListenerDiscardEnd();
                            }
                        }
                    });
                }
            });
        }

        // Continues the chain into the voting-phase routes.
        registerVoteListeners();
    }

    private void registerVoteListeners() {
        //投票
        if(client != null) {
            // Maps to RouteResultCard and reaches listeners as onListenerVoting.
            client.addListener("onListenerVoting", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultCard result = Api.fromJson(message.toString(), RouteResultCard.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onListenerVoting(result);
                            }
                        }
                    });
                }
            });
        }

        //听众投票结束
        if(client != null) {
            // The end of voting is signalled with no payload. Per-player vote notices come
            // separately through onPlayerVoted.
            client.addListener("onListenerVoted", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onListenerVoted();
                            }
                        }
                    });
                }
            });
        }

        //玩家投票完成
        if(client != null) {
            // The result class name RouteResultPlyaerVoted is used exactly as declared.
            client.addListener("onPlayerVoted", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPlyaerVoted result = Api.fromJson(message.toString(), RouteResultPlyaerVoted.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPlayerVoted(result);
                            }
                        }
                    });
                }
            });
        }

        //每轮结算
        if(client != null) {
            // The resulting push carries round scores as RouteResultRoundOver through onRoundOver.
            // The onRoundEnd push that follows carries nothing.
            client.addListener("onRoundResulting", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultRoundOver result = Api.fromJson(message.toString(), RouteResultRoundOver.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onRoundOver(result);
                            }
                        }
                    });
                }
            });
        }

        //每轮结束
        if(client != null) {
            client.addListener("onRoundEnd", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onRoundEnd();
                            }
                        }
                    });
                }
            });
        }

        // The last link in the chain, covering game end, room management, voice, connection, chat
        // and role pushes.
        registerRoomEventListeners();
    }

    private void registerRoomEventListeners() {
        //游戏结算
        if(client != null) {
            // Same pattern as the round routes: onGameResulting carries a RouteResultGameOver to
            // onGameOver, and onGameEnd carries nothing.
            client.addListener("onGameResulting", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultGameOver result = Api.fromJson(message.toString(), RouteResultGameOver.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onGameOver(result);
                            }
                        }
                    });
                }
            });
        }

        //游戏结束
        if(client != null) {
            client.addListener("onGameEnd", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onGameEnd();
                            }
                        }
                    });
                }
            });
        }

        //玩家被踢
        if(client != null) {
            // A push to the room about a kick. It is separate from the reply to this module's own
            // kickPlayer request.
            client.addListener("onPlayerKicked", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPlayer result = Api.fromJson(message.toString(), RouteResultPlayer.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPlayerKicked(result);
                            }
                        }
                    });
                }
            });
        }

        //房主更换的通知
        if(client != null) {
            // Delivered as onOwnerChanged, while the ownerChange request's reply goes to
            // onOwnerChangeResult.
            client.addListener("onOwnerChange", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPlayer result = Api.fromJson(message.toString(), RouteResultPlayer.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onOwnerChanged(result);
                            }
                        }
                    });
                }
            });
        }

        //公屏消息
        if(client != null) {
            // Maps the payload to RouteResultPublicMsg for onPublicScreenMsg.
            client.addListener("onPublicScreenMsg", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPublicMsg result = Api.fromJson(message.toString(), RouteResultPublicMsg.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPublicScreenMsg(result);
                            }
                        }
                    });
                }
            });
        }

        //玩家语音通知
        if(client != null) {
            // Other players' voice start. The local voicing request has no success handling of its
            // own.
            client.addListener("onPlayerVoicing", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPlayer result = Api.fromJson(message.toString(), RouteResultPlayer.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPlayerVoicing(result);
                            }
                        }
                    });
                }
            });
        }

        //随机出牌通知
        if(client != null) {
            // Maps to RouteResultRandomDiscard and is forwarded to onRandomDiscard.
            client.addListener("onRandomDiscard", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultRandomDiscard result = Api.fromJson(message.toString(), RouteResultRandomDiscard.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onRandomDiscard(result);
                            }
                        }
                    });
                }
            });
        }

        //玩家语音结束
        if(client != null) {
            // Voice end for a player, the counterpart of onPlayerVoicing, with the same payload
            // type.
            client.addListener("onPlayerVoiced", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultPlayer result = Api.fromJson(message.toString(), RouteResultPlayer.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPlayerVoiced(result);
                            }
                        }
                    });
                }
            });
        }

        //玩家断线
        if(client != null) {
            // Neither this route nor onPlayerReconnected reads its payload, so listeners cannot
            // learn from these calls which player changed state.
            client.addListener("onPlayerDisconnected", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPlayerDisconnected();
                            }
                        }
                    });
                }
            });
        }

        if(client != null) {
            // Sent to listeners as onPlayerReconnected with no arguments.
            client.addListener("onPlayerReconnected", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onPlayerReconnected();
                            }
                        }
                    });
                }
            });
        }

        if(client != null) {
            // Listeners get onDisconnected with no arguments, followed by a toast when the thread
            // allows it.
            client.addListener("disconnect", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    // client is checked when the event arrives, so a disconnect seen after close
                    // has nulled the field is not relayed.
                    if(client != null) {
                        getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                            @Override
                            public void run() {
                                for (ModuleListener listener : listeners) {
                                    ((GameRouteListener) listener).onDisconnected();
                                }
                                // Toast.makeText needs a Looper on the calling thread. This check
                                // keeps the toast from being built on a thread without one, and
                                // app is the application reference held by BaseModule.
                                if(Looper.myLooper() != null){
                                    Toast.makeText(app, "连接已断开，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });
        }

        if(client != null) {
            // Maps to RouteResultCountDown and goes to onCountDown. It is handled like the other
            // payload routes, with no delay.
            client.addListener("onCountdown", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RouteResultCountDown result = Api.fromJson(message.toString(), RouteResultCountDown.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onCountDown(result);
                            }
                        }
                    });
                }
            });
        }

        if(client != null) {
            // The payload is ignored, and each listener is called with no arguments.
            client.addListener("onConflictOut", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            // The route onConflictOut is delivered as onTimeoutKicked.
                            for (final ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onTimeoutKicked();
                            }
                        }
                    });
                }
            });
        }

        if(client != null) {
            // 角色转换
            client.addListener("onRoleChange", new PomeloListener() {
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject message = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            final RoleChangeResult result = Api.fromJson(message.toString(), RoleChangeResult.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onRoleChanged(result);
                            }
                        }
                    });
                }
            });
        }

        if(client != null) {
            // Unlike most handlers here, the mapped object is not declared final.
            client.addListener("onChat", new PomeloListener(){
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject json = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            // Chat and system messages share MsgEntity but go to different
                            // listener methods, onChat and onSysDanmuMsg.
                            MsgEntity msg = Api.fromJson(json.toString(), MsgEntity.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onChat(msg);
                            }
                        }
                    });
                }
            });
        }

        if(client != null) {
            // The last route registered. Its name is the last one removed in unregisterListeners.
            client.addListener("onSysDanmuMsg", new PomeloListener(){
                @Override
                public void onEvent(DataEvent data) {
                    final JSONObject json = data.getMessage();
                    getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                        @Override
                        public void run() {
                            MsgEntity msg = Api.fromJson(json.toString(), MsgEntity.class);
                            for (ModuleListener listener : listeners) {
                                ((GameRouteListener) listener).onSysDanmuMsg(msg);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Handlers are removed by route name on the current client. Nothing happens when client is
     * null, so close calls this before clearing the field.
     */
    private void unregisterListeners() {
        if(client != null) {
            client.removeListener("onRoleChange");
            client.removeListener("onConflictOut");
            client.removeListener("onCountdown");
            client.removeListener("disconnect");
            client.removeListener("onPlayerReconnected");
            client.removeListener("onPlayerDisconnected");
            client.removeListener("onPlayerVoiced");
            client.removeListener("onRandomDiscard");
            client.removeListener("onPlayerVoicing");
            client.removeListener("onPublicScreenMsg");
            client.removeListener("onOwnerChange");
            client.removeListener("onGameEnd");
            client.removeListener("onPlayerKicked");
            client.removeListener("onGameResulting");
            client.removeListener("onRoundEnd");
            client.removeListener("onGameResulting");
            client.removeListener("onRoundResulting");
            client.removeListener("onPlayerVoted");
            client.removeListener("onStoryTellerStarted");
            client.removeListener("onStoryTellerEnd");
            client.removeListener("onListenerDiscardStarted");
            client.removeListener("onListenerDiscard");
            client.removeListener("onListenerVoting");
            client.removeListener("onListenerVoted");
            client.removeListener("onListenerDiscardEnd");
            client.removeListener("onRoundStarted");
            client.removeListener("onGameStarted");
            client.removeListener("onPlayerReady");
            client.removeListener("onPlayerOut");
            client.removeListener("onPlayerIn");
            client.removeListener("onChat");
            client.removeListener("onSysDanmuMsg");
        }
    }

    /**
     * Subclasses JSONObject, so a builder is passed directly as the request body. Each with step
     * returns this for chaining. A JSONException is printed and swallowed, so a failed put leaves
     * that key out and the chain goes on.
     */
    public static class RequestBuilder extends JSONObject {
        /**
         * Every request body starts here with playerId. Later steps add keys to the same object.
         */
        public static RequestBuilder forPlayer(long playerId) {
            RequestBuilder request = new RequestBuilder();
            try {
                request.put("playerId", playerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return request;
        }

        /**
         * Reads the stored user id from UserPrefs at call time, so a change of user is picked up
         * on the next request.
         */
        public static RequestBuilder forCurrentPlayer() {
            return forPlayer(UserPrefs.getUserIdAsLong());
        }

        public RequestBuilder withOwnerId(long ownerId) {
            try {
                this.put("ownerId", ownerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * signature is replaced with an empty string when UserPrefs has none. The other three
         * values are put as returned, and a null among them removes its key instead.
         */
        public RequestBuilder withPlayerInfo() {
            try {
                this.put("playerName", UserPrefs.getNickname());
                this.put("avatarUrl", UserPrefs.getAvatarUrl());
                this.put("signature", UserPrefs.getSignature()==null?"":UserPrefs.getSignature());//签名
                this.put("sex", UserPrefs.getSex());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Generic key setter, used for the chat content. Putting the same field twice keeps the
         * last value.
         */
        public RequestBuilder withField(String field , String value) {
            try {
                this.put(field, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Sent as a long. enterRoom skips this call for negative ids, while the other requests
         * send whatever id they are given.
         */
        public RequestBuilder withRoomId(long roomId) {
            try {
                this.put("roomId", roomId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public RequestBuilder withRoomType(int roomType) {
            try {
                this.put("roomType", roomType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * The key name is generic. ownerChange uses it for the new owner's id.
         */
        public RequestBuilder withObjId(long objId) {
            try {
                this.put("objId", objId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public RequestBuilder withCardId(long cardId) {
            try {
                this.put("cardId", cardId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Collects the ids into a JSON array. For example (3, 7) gives cardIds [3,7], and no ids
         * gives an empty array, so the key is present in both cases.
         */
        public RequestBuilder withCardIds(long...cardIds ) {
            try {
                JSONArray array = new JSONArray();
                for(long cardId : cardIds) {
                    array.put(cardId);
                }
                this.put("cardIds", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * A null voiceUrl results in no voiceUrl key, because of how the JSONObject put treats
         * null.
         */
        public RequestBuilder withVoiceUrl(String voiceUrl) {
            try {
                this.put("voiceUrl", voiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Duration is sent as the raw long, with no unit conversion done here.
         */
        public RequestBuilder withVoiceDuration(long voiceDuration) {
            try {
                this.put("voiceDuration", voiceDuration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * The token value comes from UserPrefs.getMcboxKey and is read at call time. Only entry
         * uses this step.
         */
        public RequestBuilder withToken() {
            try {
                this.put("token", UserPrefs.getMcboxKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    /**
     * Parses the error body into a ResultCodeMsg and returns it so callers can forward it. A toast
     * with retMsg, or a generic network-error text when retMsg is blank, is queued on the main
     * handler. If parsing fails, no toast is shown and null is returned.
     */
    private ResultCodeMsg handleErrorResponse(JSONObject msg) {
        final ResultCodeMsg result = Api.fromJson( msg.toString(),ResultCodeMsg.class);

        if(result != null) {
            getModuleRegistry().getMainHandler().post(new Runnable() {//在主线程中处理
                @Override
                public void run() {
                    // BaseApp.getInstance supplies the context for the toast. StringUtils.isBlank
                    // chooses the fallback text for an empty or whitespace-only retMsg.
                    Toast.makeText(BaseApp.getInstance(), StringUtils.isBlank(result.retMsg) ? "网络请求异常" : result.retMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return result;
    }
}
