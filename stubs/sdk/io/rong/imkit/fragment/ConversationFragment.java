// Stand-in for the RongCloud IMKit SDK (not served): the chat fragment, plain views: the messages of one conversation and an input with a send button.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.Locale;

/**
 * Each row shows only the sender's name and the text, or the content's class name in brackets, and
 * the whole list is rebuilt on every change of the client's data; unlike the SDK's chat fragment
 * there is no extension board, so registered plugins and other message kinds are never offered.
 */
public class ConversationFragment extends Fragment {
    private Uri uri;
    private ScrollView scroll;
    private LinearLayout list;
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** rong://<package>/<...>/<type>?targetId=<id> */
    public void setUri(Uri uri) {
        this.uri = uri;
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        RongIMClient.init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout input = new LinearLayout(context);
        final EditText edit = new EditText(context);
        input.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString();
                if (uri != null && text.trim().length() > 0) {
                    RongIMClient.getInstance().sendMessage(type(), uri.getQueryParameter("targetId"), TextMessage.obtain(text), null, null);
                    edit.setText("");
                }
            }
        });
        input.addView(send);
        root.addView(input);
        RongIMClient.getInstance().addChangeListener(refresher);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeChangeListener(refresher);
        list = null;
        super.onDestroyView();
    }

    private Conversation.ConversationType type() {
        return Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
    }

    /** Shows the messages; the shown conversation counts as read. */
    private void refresh() {
        if (list == null || uri == null) {
            return;
        }
        String targetId = uri.getQueryParameter("targetId");
        RongIMClient client = RongIMClient.getInstance();
        for (Conversation c : client.getConversationList()) {
            if (c.getConversationType() == type() && c.getTargetId().equals(targetId) && c.getUnreadMessageCount() > 0) {
                client.clearMessagesUnreadStatus(type(), targetId, null);
            }
        }
        list.removeAllViews();
        for (Message message : client.getHistoryMessages(type(), targetId)) {
            TextView row = new TextView(list.getContext());
            row.setPadding(16, 8, 16, 8);
            row.setText(nameOf(message.getSenderUserId()) + ": " + textOf(message.getContent()));
            list.addView(row);
        }
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public static String nameOf(String userId) {
        UserInfo info = RongIM.getInstance().getUserInfo(userId);
        return info != null && info.getName() != null && info.getName().length() > 0 ? info.getName() : userId;
    }

    static String textOf(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        return content == null ? "" : "[" + content.getClass().getSimpleName() + "]";
    }
}
