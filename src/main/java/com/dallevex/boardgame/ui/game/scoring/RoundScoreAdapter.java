/*
 * Shows a ranked list of player scores, one row per ItemPlayerScore, with an avatar, the name, a
 * rank badge or number, and the score. The row whose playerId equals the id given at construction
 * gets an extra icon and a visible background. The list is kept by reference, and a null list
 * yields no rows.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ItemPlayerScore;
import com.jy.base.util.ImageLoader;

import java.util.List;

public class RoundScoreAdapter extends RecyclerView.Adapter<RoundScoreAdapter.ScoreViewHolder> {

    private final Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<ItemPlayerScore> scores;
    private final LayoutInflater inflater;

    /**
     * Compared with each score's playerId to choose the row that gets the icon and the visible
     * background.
     */
    private long myPlayerId;

    public RoundScoreAdapter(Context context, List<ItemPlayerScore> scores, long myPlayerId) {
        this.context = context;
        this.scores = scores;
        this.myPlayerId = myPlayerId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.game_result_item, parent, false);
        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder holder, int position) {
        ItemPlayerScore score = scores.get(position);
        // A null entry leaves the recycled row showing whatever it was last bound to.
        if (score != null) {
            ImageLoader.loadCroppedImage(context, score.avatarUrl,
                    holder.avatar, R.drawable.user_profile_default);
            // Setting an empty text for a missing name stops a recycled row from keeping the
            // previous player's name.
            if (!TextUtils.isEmpty(score.playerName)) {
                holder.nameText.setText(score.playerName);
            } else {
                holder.nameText.setText("");
            }

            // Ranks 1 to 3 get an image badge with no text. Any other value, such as 7, is written
            // as "7" on a transparent background. Each branch sets both the text and the
            // background, so a reused row loses the other style.
            switch (score.sortNum) {
                case 1:
                    holder.rankText.setText("");
                    holder.rankText.setBackgroundResource(R.drawable.game_yhs_rank_list_1);
                    break;
                case 2:
                    holder.rankText.setText("");
                    holder.rankText.setBackgroundResource(R.drawable.game_yhs_rank_list_2);
                    break;
                case 3:
                    holder.rankText.setText("");
                    holder.rankText.setBackgroundResource(R.drawable.game_yhs_rank_list_3);
                    break;
                default:
                    holder.rankText.setText(String.valueOf(score.sortNum));
                    holder.rankText.setBackgroundColor(context.getResources()
                            .getColor(android.R.color.transparent));
                    break;
            }

            if (score.playerId == myPlayerId) {
                // setCompoundDrawables draws using the drawable's bounds, so the bounds are first
                // set to its minimum size.
                Drawable meIcon = context.getResources().getDrawable(R.drawable.user_10_icon_me);
                meIcon.setBounds(0, 0, meIcon.getMinimumWidth(), meIcon.getMinimumHeight());
                holder.nameText.setCompoundDrawables(null, null, meIcon, null);
                holder.background.setVisibility(View.VISIBLE);
            } else {
                // The icon and the background are reset for other players because holders are
                // reused between rows.
                holder.nameText.setCompoundDrawables(null, null, null, null);
                holder.background.setVisibility(View.GONE);
            }

            holder.scoreText.setText(String.valueOf(score.gameScore));
        }
    }

    @Override
    public int getItemCount() {
        return scores == null ? 0 : scores.size();
    }

    public static class ScoreViewHolder extends RecyclerView.ViewHolder {

        public View background;
        public TextView rankText;
        public ImageView avatar;
        public TextView nameText;
        public TextView scoreText;

        /**
         * Looks up each child view once, so binding does not search the view tree again.
         */
        public ScoreViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.v_bg);
            rankText = (TextView) itemView.findViewById(R.id.tv_rank);
            avatar = (ImageView) itemView.findViewById(R.id.iv_profile);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
        }
    }
}
