/*
 * Shows recommended users below fixed header rows. With the header enabled there is an empty-state
 * row at position 0 and a refresh row at position 1; otherwise there is only the refresh row.
 * headerCount tracks how many header rows there are, and both getItemCount and the
 * position-to-index mapping use it. Add buttons call sendFriendRequest and the refresh row calls
 * loadRecommendFriends on the shared FriendManager; setFriends and markAdded apply the results.
 */
package com.dallevex.boardgame.ui.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.util.UiUtils;

import java.util.List;

public class RecommendFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_ITEM = 2;

    private boolean showHeader;
    /**
     * Number of rows before the first recommendation: 1 by default, 2 after
     * setHeaderEnabled(true).
     */
    private int headerCount = 1;
    private Context context;
    private LayoutInflater inflater;
    private FriendManager presenter;
    /**
     * Held by reference and may be null; a null list still shows the header rows.
     */
    private List<ContactInfo> friends;

    public RecommendFriendAdapter(Context ctx,
                                  FriendManager presenter,
                                  List<ContactInfo> friends) {
        this.context = ctx;
        this.presenter = presenter;
        this.friends = friends;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than the two header types gets a recommendation row.
        switch (viewType) {
            case TYPE_EMPTY:
                holder = new EmptyViewHolder(inflater.inflate(R.layout.recommend_friend_item_empty, viewGroup, false));
                break;
            case TYPE_REFRESH:
                holder = new RefreshViewHolder(inflater.inflate(R.layout.recommend_friend_item_refresh, viewGroup, false));
                break;
            default:
                holder = new SearchViewHolder(inflater.inflate(R.layout.item_search_friend, viewGroup, false));
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With the header on, positions 0 and 1 are headers; without it only position 0 is. Either
        // way, recommendations start at headerCount.
        if (showHeader) {
            switch (position) {
                case 0:
                    return TYPE_EMPTY;
                case 1:
                    return TYPE_REFRESH;
            }
        } else {
            if (position == 0) {
                return TYPE_REFRESH;
            }
        }

        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder searchHolder, int position) {
        // Header rows need no binding; their content comes from their layouts and from
        // RefreshViewHolder's listener.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_EMPTY:
            case TYPE_REFRESH:
                break;
            default:
                SearchViewHolder holder = (SearchViewHolder) searchHolder;
                // The adapter position minus headerCount gives the list index, e.g. position 2
                // with the header on is friends[0].
                final ContactInfo info = friends.get(position - headerCount);
                // Joining with an empty string shows a null nickname as the text "null" instead of
                // failing.
                holder.nameView.setText("" + info.nickName);
                if (TextUtils.isEmpty(info.signature)) {
                    holder.signatureView.setText("这家伙很能说，什么也没写下");
                } else {
                    holder.signatureView.setText(info.signature);
                }

                UiUtils.loadImage(context, info.avatarUrl, holder.photoView);

                UiUtils.addPressScaleEffect(holder.addButton);

                // The listener is replaced on every bind, so it always sends the request for the
                // contact now shown in this row.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.sendFriendRequest(info.userId);
                    }
                });

                // isAdded, set by markAdded, decides whether the add button or the added label is
                // visible.
                if (info.isAdded) {
                    holder.addButton.setVisibility(View.GONE);
                    holder.addedView.setVisibility(View.VISIBLE);
                } else {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.addedView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Header rows are counted even without data, e.g. 5 recommendations with the header on
        // give 7 rows.
        return friends == null ? headerCount : friends.size() + headerCount;
    }

    public void setFriends(List<ContactInfo> friends) {
        // Only swaps the reference; the caller must then call notifyDataSetChanged, as
        // FriendListFragment does.
        this.friends = friends;
    }

    /**
     * Flags every entry with this userId and redraws its row at headerCount plus its index, e.g.
     * index 3 with the header on redraws position 5.
     */
    public void markAdded(long userId) {
        if (null != friends && friends.size() >= 1) {
            final int size = friends.size();
            for (int i = 0; i < size; i++) {
                ContactInfo info = friends.get(i);
                if (info.userId == userId) {
                    info.isAdded = true;

                    if (headerCount + i < getItemCount()) {
                        notifyItemChanged(headerCount + i);
                    }
                }
            }
        }
    }

    /**
     * Passing false leaves headerCount unchanged. The fragment calls this before setAdapter, so
     * the counts are right from the first layout.
     */
    public void setHeaderEnabled(boolean showHeader) {
        this.showHeader = showHeader;
        if (showHeader) {
           headerCount = 2;
        }
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        public Button addButton;
        public ImageView photoView;
        public TextView nameView;
        public TextView signatureView;
        public TextView addedView;
        public SearchViewHolder(View itemView) {
            super(itemView);
            addButton = (Button) itemView.findViewById(R.id.btn_add_friend);
            photoView = (ImageView) itemView.findViewById(R.id.img_friend_photo);
            nameView = (TextView) itemView.findViewById(R.id.txt_user_name);
            signatureView = (TextView) itemView.findViewById(R.id.txt_user_signature);
            addedView = (TextView) itemView.findViewById(R.id.txt_has_added);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Not static, so the refresh button can reach presenter.
     */
    class RefreshViewHolder extends RecyclerView.ViewHolder {

        public RefreshViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.loadRecommendFriends();
                }
            });
        }
    }
}
