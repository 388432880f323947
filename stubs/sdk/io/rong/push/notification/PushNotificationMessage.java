// Stand-in for the RongCloud push SDK (not served): a push for a user who is offline (disconnected, not logged out), sent by the stand-in IM store with the sender's name (the chat's title when it is tapped).
package io.rong.push.notification;

import io.rong.imlib.model.Conversation;

import java.io.Serializable;

public class PushNotificationMessage implements Serializable {
    final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderName;
    final String pushContent;
    private final String pushData;

    public PushNotificationMessage(Conversation.ConversationType conversationType, String targetId, String senderName, String pushContent, String pushData) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderName = senderName;
        this.pushContent = pushContent;
        this.pushData = pushData;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getPushData() {
        return pushData;
    }
}
