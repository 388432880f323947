/*
 * Lists incoming friend requests, with an agree button on each one not yet handled. setItems
 * appends a page or replaces the list, then redraws everything. Tapping agree creates a one-off
 * FriendManager and calls addFriend with the contact's relationId and 1. When it reports
 * onFriendAdded, the contact is marked dealed and the row swaps its button for the added label.
 */
package com.dallevex.boardgame.ui.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.ui.widget.FooterLoadAdapter;
import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.BaseApp;
import com.jy.base.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ApplyFriendAdapter extends FooterLoadAdapter{

    /**
     * Never reassigned, so it is never null; setItems changes it in place.
     */
    private List<ContactInfo> items = new ArrayList<>();

    public ApplyFriendAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ApplyViewHolder(inflater.inflate(R.layout.item_apply_friend, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (null != viewHolder) {
            final ApplyViewHolder itemHolder = (ApplyViewHolder) viewHolder;
            itemHolder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the request rows; nothing from FooterLoadAdapter is added.
        return items == null ? 0 : items.size();
    }

    /**
     * clear true replaces the list with newItems and false appends them, e.g. 10 held plus a page
     * of 10 gives 20. A null newItems with clear true empties the list.
     */
    public void setItems(boolean clear, List<ContactInfo> newItems) {
        if (clear) {
            items.clear();
        }
        if (null != newItems) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    class ApplyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView agreeButton;
        public TextView addedView;

        public ImageView headView;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
            agreeButton = (TextView) itemView.findViewById(R.id.agree);
            headView = (ImageView) itemView.findViewById(R.id.head);
            addedView = (TextView) itemView.findViewById(R.id.txt_has_added);

            UiUtils.addPressScaleEffect(agreeButton);
        }

        public void bind(final ContactInfo info) {
            ImageLoader.loadCroppedImage(BaseApp.getInstance(), info.avatarUrl, headView);
            titleView.setText(info.nickName);
            contentView.setText(info.nickName + "申请添加你为好友");
            // dealed == 1 marks a handled request: the added label shows instead of the agree
            // button.
            addedView.setVisibility(info.dealed == 1 ? View.VISIBLE : View.GONE);
            agreeButton.setVisibility(info.dealed == 1 ? View.GONE : View.VISIBLE);

            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures info and this holder's views. On success it sets
                    // info.dealed, so later binds also show the request as handled.
                    FriendManager friendManager = new FriendManager(new FriendManager.FriendListener() {
                        @Override
                        public void onFriendAdded(ContactInfo contact) {
                            info.dealed = 1;
                            addedView.setVisibility(View.VISIBLE);
                            agreeButton.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean isAttached() {
                            // Reports the adapter as attached while it holds any items.
                            return items != null && items.size() > 0;
                        }
                    });
                    friendManager.addFriend(info, info.relationId, 1);
                }
            });
        }
    }
}
