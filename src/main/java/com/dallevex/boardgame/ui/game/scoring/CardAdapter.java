/*
 * Shows a list of cards as images in a RecyclerView, choosing the small or normal item layout
 * once, at construction, from compact.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ItemCard;
import com.jy.base.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The hand row: one card image per card, the small item layout when compact.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    private Context context;
    private List<ItemCard> cards;
    private boolean compact;

    public CardAdapter(Context context, List<ItemCard> cards, boolean compact) {
        this.context = context;
        this.cards = cards;
        this.compact = compact;
    }

    public void setCards(List<ItemCard> cards) {
        // A null list becomes empty, and the whole list is redrawn.
        this.cards = cards != null ? cards : new ArrayList<ItemCard>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain an ImageView with id card, since ViewHolder looks it up in
        // either one.
        return new ViewHolder(LayoutInflater.from(context).inflate(compact
                ? R.layout.game_common_list_item_image_small : R.layout.game_common_list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The same card_load_error drawable fills both fallback arguments of
        // ImageLoader.loadImage.
        ImageLoader.loadImage(context, cards.get(position).cardUrl, holder.cardImage,
                R.drawable.card_load_error, R.drawable.card_load_error);
    }

    @Override
    public int getItemCount() {
        // The constructor stores cards as given, so null is possible here and counts as no items.
        return cards == null ? 0 : cards.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cardImage;

        public ViewHolder(View itemView) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.card);
        }
    }
}
