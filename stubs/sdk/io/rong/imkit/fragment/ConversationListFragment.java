// Stand-in for the RongCloud IMKit SDK (not served): the conversation list fragment, plain views: a row per conversation (name, latest message, unread count); a tap opens the chat.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Only the presence of a type's query parameter matters here: its value is ignored, so no type is
 * folded into one aggregated row as the SDK does for a true value, and portrait clicks never reach
 * the behaviour listener because rows have no portrait.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private LinearLayout list;
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** rong://<package>/conversationList?<type name>=<aggregated>...: the types listed are shown. */
    public void setUri(Uri uri) {
        this.uri = uri;
        refresh();
    }

    public void onRestoreUI() {
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        RongIMClient.init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        RongIMClient.getInstance().addChangeListener(refresher);
        refresh();
        return scroll;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeChangeListener(refresher);
        list = null;
        super.onDestroyView();
    }

    private void refresh() {
        if (list == null) {
            return;
        }
        list.removeAllViews();
        for (final Conversation c : RongIMClient.getInstance().getConversationList()) {
            if (uri != null && uri.getQueryParameter(c.getConversationType().getName()) == null) {
                continue;
            }
            final String title = ConversationFragment.nameOf(c.getTargetId());
            TextView row = new TextView(list.getContext());
            row.setPadding(16, 16, 16, 16);
            row.setText(title + "\n" + ConversationFragment.textOf(c.getLatestMessage())
                    + (c.getUnreadMessageCount() > 0 ? "  (" + c.getUnreadMessageCount() + ")" : ""));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    if (listener == null || !listener.onConversationClick(v.getContext(), v, new UIConversation(c))) {
                        RongIM.getInstance().startConversation(v.getContext(), c.getConversationType(), c.getTargetId(), title);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    return listener != null && listener.onConversationLongClick(v.getContext(), v, new UIConversation(c));
                }
            });
            list.addView(row);
        }
    }
}
