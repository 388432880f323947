// Stand-in for the RongCloud IM client SDK (not served): the IM server in-process. One static store, shared by every client in the JVM, keeps each user's conversations and messages.
// The system notices the stand-in server keeps for a user (a friend request) come, while he is connected, as messages from "222".
package io.rong.imlib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONArray;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * All data sits in static maps for the life of the process, whereas the SDK keeps history in a
 * local database and on RongCloud's servers; every call, callback and listener runs synchronously
 * on the caller's thread, except notice delivery, which is posted to the main looper.
 */
public class RongIMClient {
    // per user: conversations, latest first; messages by owner/type/target
    private static final Map<String, List<Conversation>> conversations = new HashMap<>();
    private static final Map<String, List<Message>> messages = new HashMap<>();
    private static final List<RongIMClient> online = new ArrayList<>();
    // users disconnected without logging out: they get pushes
    private static final Set<String> pushUsers = new HashSet<>();
    private static Context appContext;
    private static final RongIMClient instance = new RongIMClient();

    private String userId;
    private Thread notices; // asks the stand-in server for the user's notices while he is connected
    private OnReceiveMessageListener receiveListener;
    private final List<Runnable> changeListeners = new ArrayList<>();

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Remembers the application context, which push broadcasts go through. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Tokens are "rong-<userId>", as the stand-in server's rongCloud/getToken hands them out. */
    public void connect(String token, ConnectCallback callback) {
        if (token == null || !token.startsWith("rong-") || token.length() == 5) {
            callback.onTokenIncorrect();
            return;
        }
        synchronized (online) {
            userId = token.substring(5);
            online.remove(this);
            online.add(this);
            pushUsers.remove(userId);
            if (notices == null && appContext != null) {
                notices = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchNotices();
                    }
                }, "rong-notices");
                notices.setDaemon(true);
                notices.start();
            }
        }
        callback.onSuccess(userId);
        notifyChanged();
    }

    /** keepPush: a disconnect (pushes still come) rather than a logout. */
    public void disconnect(boolean keepPush) {
        synchronized (online) {
            if (userId == null) {
                return;
            }
            online.remove(this);
            if (keepPush) {
                pushUsers.add(userId);
            } else {
                pushUsers.remove(userId);
            }
            userId = null;
        }
        notifyChanged();
    }

    /**
     * Once a second while a user is connected: GET http://<the app's api_host>/im/notices?token=rong-<id>
     * hands over the notices kept for him (a JSON array of texts), each delivered as a message from "222".
     */
    private void fetchNotices() {
        String host = appContext.getString(appContext.getResources().getIdentifier("api_host", "string", appContext.getPackageName()));
        while (true) {
            final String user;
            synchronized (online) {
                if (userId == null) {
                    notices = null;
                    return;
                }
                user = userId;
            }
            try (Scanner in = new Scanner(new URL("http://" + host + "/im/notices?token=rong-" + user).openStream(), "UTF-8")) {
                final JSONArray texts = new JSONArray(in.useDelimiter("\\A").next());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < texts.length(); i++) {
                            deliver("222", Conversation.ConversationType.PRIVATE, user, TextMessage.obtain(texts.optString(i)), null, null);
                        }
                    }
                });
            } catch (Exception e) {
                // the server is out of reach: asked again on the next round
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public String getCurrentUserId() {
        return userId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return userId != null ? ConnectionStatusListener.ConnectionStatus.CONNECTED
                : ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void addChangeListener(Runnable listener) {
        synchronized (changeListeners) {
            changeListeners.add(listener);
        }
    }

    public void removeChangeListener(Runnable listener) {
        synchronized (changeListeners) {
            changeListeners.remove(listener);
        }
    }

    /** Tells this client's views that its user's data changed. */
    public void notifyChanged() {
        List<Runnable> copy;
        synchronized (changeListeners) {
            copy = new ArrayList<>(changeListeners);
        }
        for (Runnable listener : copy) {
            listener.run();
        }
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        if (userId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else {
            callback.onSuccess(getConversationList());
        }
    }

    /** The connected user's conversations, pinned ones first, then latest first. */
    public List<Conversation> getConversationList() {
        List<Conversation> result = new ArrayList<>();
        synchronized (conversations) {
            List<Conversation> list = conversations.get(userId);
            if (list != null) {
                for (Conversation c : list) {
                    if (c.isTop()) result.add(c);
                }
                for (Conversation c : list) {
                    if (!c.isTop()) result.add(c);
                }
            }
        }
        return result;
    }

    /**
     * Returns the whole history of the connected user's conversation, oldest first, in one call,
     * where the SDK's form pages through it by oldest message id and count with a callback.
     */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        synchronized (conversations) {
            List<Message> list = messages.get(key(userId, type, targetId));
            return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
        }
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation c : getConversationList()) {
            for (Conversation.ConversationType type : types) {
                if (c.getConversationType() == type) count += c.getUnreadMessageCount();
            }
        }
        return count;
    }

    /**
     * Sends from the connected user to targetId: both users' conversations get it, the target's
     * unread count grows, the target's connected clients get it through their receive listener, and
     * a target who disconnected without logging out gets a push (pushContent shown, pushData passed).
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData) {
        // A failure shows only as a null result when no user is connected, with no send callback
        // as the SDK gives, and the message is stored even for a target who has never connected.
        return userId == null ? null : deliver(userId, type, targetId, content, pushContent, pushData);
    }

    private static Message deliver(String from, Conversation.ConversationType type, String targetId, MessageContent content,
                                   String pushContent, String pushData) {
        Message sent = new Message(type, targetId, from, content);
        Message received = new Message(type, from, from, content);
        List<RongIMClient> receivers = new ArrayList<>();
        List<RongIMClient> senders = new ArrayList<>();
        boolean push;
        synchronized (conversations) {
            store(from, sent, false);
            store(targetId, received, true);
        }
        synchronized (online) {
            for (RongIMClient client : online) {
                if (targetId.equals(client.userId)) receivers.add(client);
                else if (from.equals(client.userId)) senders.add(client);
            }
            push = receivers.isEmpty() && pushUsers.contains(targetId) && appContext != null;
        }
        for (RongIMClient client : receivers) {
            // left is always 0 because each message is handed over alone, whereas the SDK passes
            // the count of messages still to come.
            if (client.receiveListener != null) client.receiveListener.onReceived(received, 0);
            client.notifyChanged();
        }
        for (RongIMClient client : senders) {
            client.notifyChanged();
        }
        if (push) {
            if (pushContent == null && content instanceof TextMessage) {
                pushContent = ((TextMessage) content).getContent();
            }
            // The push is a broadcast inside this app's own package on this device, not a
            // notification routed by RongCloud's push service to the target's device.
            Intent intent = new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(appContext.getPackageName())
                    .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new PushNotificationMessage(type, from, ConversationFragment.nameOf(from), pushContent, pushData));
            appContext.sendBroadcast(intent);
        }
        return sent;
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top, ResultCallback<Boolean> callback) {
        Conversation c = find(type, targetId);
        if (c != null) c.setTop(top);
        finish(c != null, callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation c = find(type, targetId);
        synchronized (conversations) {
            if (c != null) conversations.get(userId).remove(c);
        }
        finish(c != null, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation c = find(type, targetId);
        synchronized (conversations) {
            messages.remove(key(userId, type, targetId));
            if (c != null) {
                c.setLatestMessage(null);
                c.setUnreadMessageCount(0);
            }
        }
        finish(c != null, callback);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation c = find(type, targetId);
        if (c != null) c.setUnreadMessageCount(0);
        finish(c != null, callback);
    }

    private void finish(boolean done, ResultCallback<Boolean> callback) {
        if (userId == null) {
            if (callback != null) callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        if (done) notifyChanged();
        if (callback != null) callback.onSuccess(done);
    }

    private Conversation find(Conversation.ConversationType type, String targetId) {
        synchronized (conversations) {
            List<Conversation> list = conversations.get(userId);
            if (list != null) {
                for (Conversation c : list) {
                    if (c.getConversationType() == type && c.getTargetId().equals(targetId)) return c;
                }
            }
            return null;
        }
    }

    private static void store(String owner, Message message, boolean unread) {
        List<Conversation> list = conversations.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(owner, list);
        }
        Conversation conversation = null;
        for (Conversation c : list) {
            if (c.getConversationType() == message.getConversationType() && c.getTargetId().equals(message.getTargetId())) {
                conversation = c;
            }
        }
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
        }
        list.remove(conversation);
        list.add(0, conversation);
        conversation.setLatestMessage(message.getContent());
        if (unread) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        String key = key(owner, message.getConversationType(), message.getTargetId());
        List<Message> history = messages.get(key);
        if (history == null) {
            history = new ArrayList<>();
            messages.put(key, history);
        }
        history.add(message);
    }

    private static String key(String owner, Conversation.ConversationType type, String targetId) {
        return owner + "/" + type.getName() + "/" + targetId;
    }

    public enum ErrorCode {
        /**
         * Only this one code exists here, against the many of the SDK's error enum.
         */
        NOT_CONNECTED(-1);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        /**
         * Only two states exist here; the SDK's enum also has states such as connecting, network
         * unavailable and kicked offline by another client.
         */
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED
        }
    }
}
