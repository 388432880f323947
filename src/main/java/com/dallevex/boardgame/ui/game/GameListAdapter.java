/*
 * RecyclerView adapter for the game's list of ListItems, where each item's type picks both a
 * layout and a binding. Type 0 is a card image, 1 plain text, 2 a voice clip, 4 styled text and 5
 * an empty card slot; unknown types get the text layout. Items are kept in the adapter's own list.
 * addItem and updateCard notify the RecyclerView, while addItems and clearItems do not. Image
 * clicks, voice clicks and addItem report to the ItemListener, which must be set before any of
 * these happens.
 */
package com.dallevex.boardgame.ui.game;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ItemCard;
import com.jy.base.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    /**
     * Null until setListener is called; click handlers and addItem use it without a null check.
     */
    ItemListener listener;
    private List<ListItem> items = new ArrayList<>();
    private boolean smallImages;
    private final Context context;

    /**
     * The given items are added to the adapter's own list, so later changes to the caller's list
     * do not reach the adapter.
     */
    public GameListAdapter(Context ctx, List<ListItem> items, boolean smallImages) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.smallImages = smallImages;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry or a position past the end is reported as type 1, the plain text layout.
        if (items != null && position < items.size()) {
            ListItem item = items.get(position);
            return item == null ? 1 : item.type;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // Types 0 and 5 share the image layouts, with smallImages choosing the small variant;
        // types 1 and 4 and any other value use the text layout.
        switch (viewType) {
            case 0:
                layoutId = smallImages ? R.layout.game_common_list_item_image_small : R.layout.game_common_list_item_image;
                break;
            case 1:
                layoutId = R.layout.game_common_list_item_text;
                break;
            case 2:
                layoutId = R.layout.game_common_list_item_voice;
                break;
            case 4:
                layoutId = R.layout.game_common_list_item_text;
                break;
            case 5:
                layoutId = smallImages ? R.layout.game_common_list_item_image_small : R.layout.game_common_list_item_image;
                break;
            default:
                layoutId = R.layout.game_common_list_item_text;
                break;
        }
        return new ItemViewHolder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);

    }

    public void bindItemViewHolder(final ItemViewHolder holder, final int position) {
        // A null item is left unbound, so a recycled holder keeps whatever it last showed.
        final ListItem item = items.get(position);
        if (item != null) {
            switch (getItemViewType(position)) {
                case 2:
                    // A recycled voice row may still run its playing animation; it is stopped and
                    // the icon reset to the static frame.
                    Drawable iconDrawable = holder.voiceIcon.getDrawable();
                    if (iconDrawable != null && iconDrawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) iconDrawable).stop();
                    }
                    holder.voiceIcon.setImageResource(R.drawable.describe_story_voice_icon_3);

                    holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onVoiceClicked(item.voiceUrl, item.voiceDuration);
                        }
                    });

                    // The duration in milliseconds is rounded up to whole seconds. 1500 gives
                    // ceil(1.5) = 2, shown as "2＂".
                    holder.voiceText.setText(String.format("%d＂", (int) Math.ceil((float) item.voiceDuration / 1000.0)));
                    ImageLoader.loadCroppedImage(context, item.avatarUrl, holder.profileImage, R.drawable.user_profile_default);
                    break;
                case 0:
                    // With no image URL, the background and image are left as they are. The click
                    // listener is still set and passes the null URL on.
                    if (item.imageUrl != null) {
                        holder.cardImage.setBackgroundResource(R.drawable.game_commited_card_bg);
                        ImageLoader.loadImage(context, item.imageUrl, holder.cardImage, R.drawable.card_load_error);
                    }
                    holder.cardImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClicked(item.imageUrl);
                        }
                    });
                    break;
                case 1:
                    holder.contentText.setText(item.text);
                    break;
                case 4:
                    holder.contentText.setText(item.styledText);
                    break;
                case 5:
                    // An empty slot shows only its placeholder background with the bitmap cleared.
                    // Its click is forwarded only once a URL has been set.
                    holder.cardImage.setBackgroundResource(R.drawable.drag_card_dest_rect);
                    holder.cardImage.setImageBitmap(null);
                    holder.cardImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (item.imageUrl != null) {
                                listener.onItemClicked(item.imageUrl);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void addItem(ListItem item) {
        // A new voice item replaces a voice item at the end of the list.
        if (item.type == 2) {
            // Only one trailing voice item is kept. With [text, voice] and a new voice item, index
            // 1 is removed and reported as removed at 1 (the size after removal), then the new
            // item is appended at index 1.
            if (items.size() > 0 && items.get(items.size() - 1).type == 2) {
                items.remove(items.size() - 1);
                notifyItemRemoved(items.size());
            }
        }
        items.add(item);
        notifyItemInserted(getItemCount() - 1);
        // onItemAdded fires on every add, so listener must already be set.
        listener.onItemAdded();
    }

    /**
     * No change notification is sent, so the RecyclerView shows these items only after something
     * else notifies it.
     */
    public void addItems(List<ListItem> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Only the first type-5 slot is filled: it becomes a type-0 card with the card's URL and is
     * rebound. A null card changes nothing.
     */
    public void updateCard(ItemCard card) {
        if (card != null) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                ListItem item = items.get(i);
                if (item != null && item.type == 5) {
                    item.type = 0;
                    item.imageUrl = card.cardUrl;
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Each layout contains only some of these ids, so the fields for views a layout lacks are
     * null. Binding reads only the fields that match the item's type.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView cardImage;

        public TextView contentText;

        public ImageView profileImage;

        public View voiceLayout;
        public ImageView voiceIcon;
        public TextView voiceText;

        public ItemViewHolder(View view) {
            super(view);
            cardImage = (ImageView) view.findViewById(R.id.card);

            contentText = (TextView) view.findViewById(R.id.content);

            profileImage = (ImageView) view.findViewById(R.id.profile);

            voiceLayout = view.findViewById(R.id.voice_layout);
            voiceIcon = (ImageView) view.findViewById(R.id.voice_icon);
            voiceText = (TextView) view.findViewById(R.id.voice_text);
        }
    }

    public interface ItemListener {

        void onItemClicked(String imgUrl);

        void onVoiceClicked(String url, long length);

        void onItemAdded();
    }
}
