/*
 * Static glue between the app and the RongCloud IM SDK. It connects with a token and fetches a new
 * one when needed, handles operation messages, supplies user info and list click behaviour, pins
 * the fixed system conversations and wraps SDK calls. connect is the hub: on success it pins
 * system conversations and installs the receive listener, which routes messages from "333" to
 * handleOperation and plays throttled sound and vibration. On a bad token it calls
 * fetchTokenAndConnect, which saves a new token and calls connect again. Shared state lives in
 * static fields: the retry counter, the last alert time and the single OperationCallback.
 */
package com.dallevex.boardgame.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dallevex.boardgame.api.ContactApi;
import com.dallevex.boardgame.api.UserApi;
import com.dallevex.boardgame.api.entity.contact.RongIMUserInfoResult;
import com.dallevex.boardgame.api.entity.contact.RongInternalOperationInfo;
import com.dallevex.boardgame.api.entity.contact.RongToken;
import com.dallevex.boardgame.ui.contact.ApplyFriendListActivity;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.util.AppUtils;
import com.jy.base.util.LogUtils;
import com.jy.base.util.StringUtils;
import com.jy.base.util.ToastUtils;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class RongIMHelper {
    /**
     * Counts consecutive onTokenIncorrect retries. It is reset to 0 on success, on error and after
     * giving up.
     */
    public static int reconnectCount;

    public interface ConnectListener {
        void onConnected();
    }

    /**
     * Holds one listener at a time; setCallback replaces any previous one.
     */
    private static OperationCallback operationCallback;

    public interface OperationCallback {
        void onFriendRemoved(long userId);
    }

    public static void setCallback(OperationCallback callback) {
        operationCallback = callback;
    }

    public static void clearCallback(OperationCallback callback) {
        operationCallback = null;
    }

    public static void connect(String token, final  ConnectListener listener) {
        // Connects only in the app's main process, where the process name from AppUtils equals the
        // package name. Calls from other processes do nothing.
        if (BaseApp.getInstance().getApplicationContext().getPackageName().equals(AppUtils.getProcessName(BaseApp.getInstance()))) {
            // connect to RongCloud server.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                    // Each successful connect re-pins the system conversations and installs a new
                    // receive listener, replacing the previous one.
                    reconnectCount = 0;
                    if (listener != null)
                        listener.onConnected();
                    pinSystemConversations();
                    RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                        @Override
                        public boolean onReceived(Message message, int left) {
                            LogUtils.logger.info("=====RongIm receive message from : " + message.getTargetId() );
                            if (message != null) {
                                // Any incoming message from "111" or "222" pins that conversation
                                // to the top.
                                pinIfSystemConversation(message.getTargetId());
                                // Operation messages from "333" must be CustomTextMessage, and
                                // their text is the JSON that handleOperation reads.
                                if ("333".equals(message.getTargetId()) &&
                                        message.getContent() instanceof CustomTextMessage) {
                                    CustomTextMessage ctm = (CustomTextMessage) message.getContent();
                                    LogUtils.logger.info("=====RongIm receive message content : " + ctm.getContent() );
                                    RongIMHelper.handleOperation(ctm.getContent());
                                }
                            }
                            long now = System.currentTimeMillis();
                            // Sound and vibration fire at most once per 1500 ms. Messages at 0,
                            // 1000 and 1600 ms alert at 0 and 1600, because 1000 is only 1000 ms
                            // after the last alert. Each alert is also gated by its own
                            // preference.
                            if (now - lastMessageTime > 1500) {
                                if (PrefsHelper.getMessageVoice(BaseApp.getInstance())) {
                                    AppUtils.playNotificationSound();
                                }
                                if (PrefsHelper.getMessageVibrate(BaseApp.getInstance())) {
                                    AppUtils.vibrate();
                                }
                                lastMessageTime = now;
                            }
                            return true;
                        }
                    });
                    LogUtils.logger.info("RongIM--------connect onSuccess" + userId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    reconnectCount = 0;
                    Toast.makeText(BaseApp.getInstance(), "" + e.getValue(), Toast.LENGTH_SHORT).show();
                    LogUtils.logger.info("RongIM--------connect onError" + e);
                }

                @Override
                public void onTokenIncorrect() {
                    LogUtils.logger.info("RongIM--------connect onTokenIncorrect");
                    // Retries with a new token: bad tokens 1 to 4 trigger a refetch, and the fifth
                    // resets the counter and disconnects. The null activity means the fetch is
                    // never cancelled.
                    reconnectCount++;
                    if (reconnectCount < 5) {
                        fetchTokenAndConnect(null, listener);
                    } else {
                        reconnectCount = 0;
                        disconnect();
                    }
                }
            });
        }
    }

    public static long lastMessageTime;

    /**
     * Requests a token for the current user's id, nickname and avatar. A non-blank token is saved,
     * where ConversationActivity later reads it, and is then used to connect. If an activity is
     * given, the request is cancelled once that activity starts finishing.
     */
    public static void fetchTokenAndConnect(final Activity activity, final ConnectListener listener) {
        ContactApi.getRongToken(UserPrefs.getUserId(), UserPrefs.getNickname(),UserPrefs.getAvatarUrl(), new Api.ApiListener<RongToken>() {
            @Override
            public void onSuccess(RongToken result, Object... params) {
                if (result != null && !StringUtils.isBlank(result.token)) {
                    PrefsHelper.setRongImToken(BaseApp.getInstance(), result.token);
                    connect(result.token, listener);
                }
            }

            @Override
            public void onError(int code, String msg, Object... params) {
                ToastUtils.showToast(msg);
            }

            @Override
            public boolean isCanceled() {
                return activity != null && activity.isFinishing();
            }
        });
    }

    public static void handleOperation(String messageContent) {
        // Only type 1 with a positive objecId is acted on: the PRIVATE conversation with that id
        // and its messages are deleted locally.
        final RongInternalOperationInfo info = Api.fromJson(messageContent, RongInternalOperationInfo.class);
        if (info != null && info.type == 1 && info.objecId > 0) {
            RongIMHelper.removeConversation(String.valueOf(info.objecId));   //删除会话
            RongIMHelper.clearMessages(String.valueOf(info.objecId)); //删除会话历史消息
            if (operationCallback != null) {
                // The callback is posted to the main handler because this method is also reached
                // from the push receiver and the IM receive listener.
                BaseApp.getInstance().getCore().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        operationCallback.onFriendRemoved(info.objecId);
                    }
                });
            }
        }
    }

    /**
     * 设置RongIM用户信息提供者
     */
    public static void initUserInfoProvider() {
        // Fixed entries are returned at once for "222" and "111". Any other id starts an
        // asynchronous lookup and returns null for now; the result arrives later through
        // refreshUserInfoCache.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                if ("222".equals(userId)) {
                    return new UserInfo("222", "", Uri.parse("http://images.example/common/avatar_apply.png"));
                } else if ("111".equals(userId)) {
                    return new UserInfo("111", "有画说官方小助手", Uri.parse("http://images.example/common/avatar_assistant.png"));
                } else {
                    UserApi.getUserInfo(userId, new Api.ApiListener<RongIMUserInfoResult>() {
                        @Override
                        public void onSuccess(RongIMUserInfoResult result, Object... params) {
                            if (result != null && result.user != null) {
                                Uri uri ;
                                // A blank avatar URL becomes Uri.EMPTY instead of being parsed.
                                if (StringUtils.isBlank(result.user.getAvatarUrl())) {
                                    uri = Uri.EMPTY;
                                } else {
                                    uri = Uri.parse(result.user.getAvatarUrl());
                                }
                                UserInfo userInfo = new UserInfo(result.user.getUserId(), result.user.getNickName(), uri);
                                RongIM.getInstance().refreshUserInfoCache(userInfo);
                            }
                        }

                        @Override
                        public void onError(int code, String msg, Object... params) {

                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }
                    });
                }
                return null;
            }
        }, true);

    }

    public static void replaceExtensionModule() {
        // Swaps the first DefaultExtensionModule found for a PluginExtensionModule, and changes
        // nothing if the list is null or holds no such module. Since PluginExtensionModule is
        // itself a DefaultExtensionModule, a second call replaces it with a new instance.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        if (moduleList != null) {
            IExtensionModule defaultModule = null;
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new PluginExtensionModule());
            }

        }
    }

    public static void setConversationTop(Conversation.ConversationType conversationType, String targetId) {
        RongIM.getInstance().setConversationToTop(conversationType, targetId, true, null);
    }

    public static void initConversationListListener() {
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
                // A portrait tap on "222" is consumed with no action, and other taps keep the SDK
                // default.
                if ("222".equals(targetId)) {   // add friend
                    return true;
                }
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
                return false;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                // Tapping the "222" conversation opens the application list instead of a chat.
                if (uiConversation != null && "222".equals(uiConversation.getConversationTargetId())) {
                    openApplyFriendList(context);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                return false;
            }
        });

    }

    public static void openApplyFriendList(Context context) {
        Intent intent = new Intent(context, ApplyFriendListActivity.class);
        // NEW_TASK lets this start from a context that is not an Activity, such as the push
        // receiver's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Opening the list marks the "222" conversation as read.
        RongIMHelper.clearUnreadStatus(Conversation.ConversationType.PRIVATE,"222");
    }

    public static void pinSystemConversations() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null && conversations.size() > 0) {

                    for (Conversation conversation : conversations) {
                        // Conversations that are already pinned are skipped, and a failed list
                        // fetch is ignored.
                        if (!conversation.isTop()) {
                            RongIMHelper.pinIfSystemConversation(conversation.getTargetId());
                        }
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

    }

    public static void pinIfSystemConversation(String targetId) {
        // "222" is pinned as a PRIVATE conversation and "111" as a SYSTEM one; any other id is
        // left alone.
        if ("222".equals(targetId)) {
            // add friend
            setConversationTop(Conversation.ConversationType.PRIVATE, targetId);
        }

        if ("111".equals(targetId)) {
            setConversationTop(Conversation.ConversationType.SYSTEM, targetId);
        }
    }

    public static void removeConversation(String targetId) {
        if (RongIM.getInstance() != null) {
            // Both this method and clearMessages always use PRIVATE, and both do nothing while
            // RongIM has no instance.
            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, null);
        }
    }

    public static void clearMessages(String targetId) {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, targetId, null);
        }
    }

    public static void logout() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().logout();
        }
    }

    public static void disconnect() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect();
        }
    }

    public static void clearUnreadStatus(Conversation.ConversationType conversationType, String targetId) {
        if (RongIM.getInstance() != null) {
            // The result callbacks are empty, so both success and failure are ignored.
            RongIM.getInstance().clearMessagesUnreadStatus(conversationType,targetId, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }
}
