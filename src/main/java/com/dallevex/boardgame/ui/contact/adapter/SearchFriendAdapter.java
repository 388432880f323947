/*
 * Shows friend search results, each with an add button, on top of FooterLoadAdapter's footer
 * handling. Rows map one to one onto friends, with no header offset. The base class creates and
 * binds its own footer rows, and every other row is a result. Add taps call sendFriendRequest on
 * the shared FriendManager, and markAdded flags a user and redraws that row.
 */
package com.dallevex.boardgame.ui.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.ui.widget.FooterLoadAdapter;
import com.dallevex.boardgame.util.UiUtils;

import java.util.List;

public class SearchFriendAdapter extends FooterLoadAdapter{

    private Context context;
    private FriendManager presenter;
    private List<ContactInfo> friends;

    public SearchFriendAdapter(Context ctx,
                               FriendManager presenter,
                               List<ContactInfo> friends) {
        super(ctx);
        this.context = ctx;
        this.presenter = presenter;
        this.friends = friends;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A non-null holder from the base class is used as is; null means the type is a result
        // row.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(viewGroup, viewType);
        if (null == holder) {
            final View view = inflater.inflate(R.layout.item_search_friend, viewGroup, false);

            return new SearchFriendViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder searchHolder, int position) {
        // Rows that the base class binds as footer end the binding here.
        if (bindFooter(searchHolder, position)) {
            return;
        }

        SearchFriendViewHolder holder = (SearchFriendViewHolder) searchHolder;
        // The position is the list index directly, because no header rows come before the results.
        final ContactInfo info = friends.get(position);
        holder.nameView.setText("" + info.nickName);
        if (TextUtils.isEmpty(info.signature)) {
            holder.signatureView.setText("这家伙很能说，什么也没写下");
        } else {
            holder.signatureView.setText("" + info.signature);
        }

        UiUtils.loadImage(context, info.avatarUrl, holder.photoView);

        UiUtils.addPressScaleEffect(holder.addButton);

        // The listener is replaced on every bind, so it always targets the contact now shown in
        // this row.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.sendFriendRequest(info.userId);
            }
        });

        // isAdded, set by markAdded, decides whether the add button or the added label is visible.
        if (info.isAdded) {
            holder.addButton.setVisibility(View.GONE);
            holder.addedView.setVisibility(View.VISIBLE);
        } else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addedView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // No results means no rows at all, footer included. Otherwise the count is the results
        // plus the base class count, e.g. 5 results with a base count of 1 give 6.
        return  (friends != null && friends.size() > 0) ? friends.size() + super.getItemCount() : 0;
    }

    public void markAdded(long userId) {
        if (null != friends && friends.size() >= 1) {
            final int size = friends.size();
            for (int i = 0; i < size; i++) {
                ContactInfo info = friends.get(i);
                // Each matching entry is flagged, and its row, at the same position as its index,
                // is redrawn.
                if (info.userId == userId && i < getItemCount()) {
                    info.isAdded = true;
                    notifyItemChanged(i);
                }
            }
        }
    }

    static class SearchFriendViewHolder extends RecyclerView.ViewHolder {
        public Button addButton;
        public ImageView photoView;
        public TextView nameView;
        public TextView signatureView;
        public TextView addedView;
        public SearchFriendViewHolder(View itemView) {
            super(itemView);
            addButton = (Button) itemView.findViewById(R.id.btn_add_friend);
            photoView = (ImageView) itemView.findViewById(R.id.img_friend_photo);
            nameView = (TextView) itemView.findViewById(R.id.txt_user_name);
            signatureView = (TextView) itemView.findViewById(R.id.txt_user_signature);
            addedView = (TextView) itemView.findViewById(R.id.txt_has_added);
        }
    }

}
