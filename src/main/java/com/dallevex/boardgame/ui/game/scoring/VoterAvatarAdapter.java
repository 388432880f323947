/*
 * Shows one cropped avatar per player in a list, passing the default profile drawable for each. A
 * null list shows no rows.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ItemPlayer;
import com.jy.base.util.ImageLoader;

import java.util.List;

public class VoterAvatarAdapter extends RecyclerView.Adapter<VoterAvatarAdapter.AvatarViewHolder> {
    private List<ItemPlayer> players;
    private Context context;
    private final LayoutInflater inflater;

    public VoterAvatarAdapter(Context context, List<ItemPlayer> players) {
        this.players = players;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vote_detail_item, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        // A null entry is passed an empty URL string instead of being dereferenced.
        final ItemPlayer player = players.get(position);
        ImageLoader.loadCroppedImage(context, player == null ? "" : player.avatarUrl,
                holder.avatar, R.drawable.user_profile_default);
    }

    @Override
    public int getItemCount() {
        return players == null ? 0 : players.size();
    }

    public static class AvatarViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;

        /**
         * Finds the avatar view once per inflated row.
         */
        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.profile);
        }
    }
}
