/*
 * Runs the card grid of a voting round. Before the reveal, each card offers a vote button; taps
 * collect card ids in selectedCardIds and pass them to VoteListener, as one id in single-vote mode
 * (voteMode 1) or as one or two ids in the other mode. recordVotes attaches voters to cards as
 * votes arrive. showRoundResult copies the final voters from the round result, switches to the
 * revealed view with voter avatars, and rebinds the cards one by one every 500 ms so that each
 * card's submitter label appears in turn. The adapter writes votedPlayer and playerId into the
 * ItemCard objects it is given. Per-round state is cleared only by startRound, resetSelection and
 * clearVotedCards.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ItemCard;
import com.dallevex.boardgame.api.entity.ItemPlayer;
import com.dallevex.boardgame.api.entity.ItemPlayerRoundScore;
import com.dallevex.boardgame.api.entity.RouteResultRoundOver;
import com.jy.base.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.VoteViewHolder> {
    /**
     * Cards in display order; null means no rows.
     */
    private List<ItemCard> cards;
    /**
     * Ids of cards this player has already voted for. Their buttons stay hidden until
     * resetSelection or clearVotedCards. Duplicates make no difference because only membership is
     * checked.
     */
    private List<Long> votedCardIds = new ArrayList<>();
    /**
     * The pick being built. This same list object is handed to onVoteSubmitted.
     */
    private List<Long> selectedCardIds = new ArrayList<>();
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Handler() attaches to the looper of the thread that constructs the adapter, and the reveal
     * timer posts its rebinds through it.
     */
    private Handler handler = new Handler();

    private int voteMode; // 1：单选，2：多选
    /**
     * Compared with the submitter's playerId to choose the talker styling.
     */
    private long currentPlayerId;
    private RouteResultRoundOver roundResult;
    /**
     * Set only by showRoundResult; the submitter lookup and the labels happen only while it is
     * true.
     */
    private boolean roundOver;
    /**
     * Switches binding from vote buttons to voter avatars.
     */
    private boolean revealed;
    /**
     * Position the reveal timer rebinds next. Submitter labels show only for positions up to it.
     */
    private int notifyPosition;
    /**
     * Picks the smaller layout, which is used only in two-vote mode.
     */
    private boolean compactMode;
    /**
     * While true, every vote button is hidden, even on cards not yet voted for.
     */
    private boolean voteLocked;

    public VoteAdapter(Context context, List<ItemCard> cards, boolean compactMode) {
        this.cards = cards;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.compactMode = compactMode;
    }

    /**
     * Sets the round's cards and mode, and drops the selection and the previous result.
     * votedCardIds and revealed are left as they are, and nothing is notified, so the views change
     * only on the next notify.
     */
    public void startRound(List<ItemCard> cards, int voteMode) {
        this.voteMode = voteMode;
        this.roundOver = false;
        this.notifyPosition = 0;

        this.selectedCardIds.clear();
        this.roundResult = null;
        this.cards = cards;
    }

    /**
     * Empties the grid's data and the selection without notifying.
     */
    public void clearCards() {
        cards = null;
        selectedCardIds.clear();
    }

    /**
     * The added id hides that card's button on its next bind; nothing is notified here.
     */
    public void addVotedCard(ItemCard card) {
        if (card != null) {
            votedCardIds.add(card.cardId);
        }
    }

    /**
     * Null entries are skipped, and a null or empty list adds nothing.
     */
    public void addVotedCards(List<ItemCard> cardList) {
        if (cardList != null && cardList.size() >= 1) {
            for (ItemCard card : cardList) {
                if (card != null) {
                    votedCardIds.add(card.cardId);
                }
            }
        }
    }

    public void addVotedCardId(Long cardId) {
        if (cardId != null) {
            votedCardIds.add(cardId);
        }
    }

    public void clearVotedCards() {
        votedCardIds.clear();
    }

    public void setRevealed(boolean value) {
        revealed = value;
    }

    /**
     * Hides every vote button (the teller, a player who has voted, a rejoin past the vote).
     */
    public void setVoteLocked(boolean locked) {
        voteLocked = locked;
        notifyDataSetChanged();
    }

    /**
     * Drops the voted cards, the reveal and the current selection for the next round.
     */
    public void resetSelection() {
        votedCardIds.clear();
        revealed = false;
        selectedCardIds.clear();
    }

    /**
     * For each card, the loop replaces votedPlayer with the voters of the first discard carrying
     * the same id, overwriting what recordVotes added. Cards with no match keep their voters.
     */
    public void showRoundResult(boolean isOver, RouteResultRoundOver result) {
        try {
            notifyPosition = 0;
            revealed = true;
            roundOver = isOver;
            roundResult = result;

            if (result != null) {
                for (ItemCard card : cards) {
                    boolean found = false;

                    for (int i = 0, size = result.players.size(); i < size; ++i) {
                        ItemPlayerRoundScore roundScore = result.players.get(i);
                        if (roundScore != null && roundScore.discardInfos != null && roundScore.discardInfos.size() > 0) {
                            for (int j = 0, size2 = roundScore.discardInfos.size(); j < size2; ++j) {
                                ItemPlayerRoundScore.ItemDisCard disCard = roundScore.discardInfos.get(j);
                                if (card.cardId == disCard.discardId) {
                                    found = true;
                                    card.votedPlayer = disCard.votedPlayers;
                                    break;
                                }
                            }

                            if (found) {
                                break;
                            }
                        }
                    }

                }
            }
            // The Timer runs its ticks on its own thread every 500 ms starting now, and each tick
            // only posts the adapter notification to the handler. With four cards, and each post
            // running before the next tick, positions 0 to 3 are rebound at 0, 500, 1000 and 1500
            // ms, and the tick at 2000 ms cancels the timer.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (notifyPosition < getItemCount()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The post-increment passes the current position and then advances
                                // notifyPosition, so when the row binds, notifyPosition already
                                // covers it.
                                notifyItemChanged(notifyPosition++);
                            }
                        });
                    } else {
                        timer.cancel();
                    }
                }
            };
            timer.schedule(task, 0, 500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adds the player to votedPlayer on each card whose id is listed, creating the list on first
     * use; only the first card with a matching id is updated. Single-vote mode appends without a
     * duplicate check. Otherwise a player already present by playerId is skipped, so sending ids
     * 10 and 12 for player 7 and then 10 again leaves player 7 once on each card.
     */
    public void recordVotes(final ItemPlayer player, List<Long> votedCards) {
        try {
            if (player != null && votedCards != null && votedCards.size() >= 1) {
                for (Long votedCardId : votedCards) {
                    for (ItemCard card : cards) {
                        if (votedCardId.longValue() == card.cardId) {
                            if (card.votedPlayer == null) {
                                card.votedPlayer = new ArrayList<>();
                            }

                            if (voteMode == 1) {
                                // 单选一次性把votedPlayer设置好即可
                                card.votedPlayer.add(player);
                            } else {
                                // 双选的情况，持续添加votedPlayer
                                boolean found = false;
                                for (ItemPlayer votedPlayer : card.votedPlayer) {
                                    if (votedPlayer.playerId == player.playerId) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    card.votedPlayer.add(player);
                                }
                            }

                            break;
                        }
                    }
                }

                // One full notify after every id is processed. Nothing is notified when the player
                // or the list is missing or empty.
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Lets a player in two-vote mode send a single selection. With zero or two selected cards,
     * or once a vote went through (locked), nothing happens. The listener must already be set.
     */
    public void submitVote() {
        // The live selectedCardIds list is what gets handed over.
        if (voteMode == 2 && !voteLocked) {
            if (selectedCardIds.size() == 1) {
                listener.onVoteSubmitted(selectedCardIds);
            }
        }
    }

    public void setCurrentPlayerId(long currentPlayerId) {
        this.currentPlayerId = currentPlayerId;
    }

    @Override
    public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is fixed when a holder is created, and holders are reused across the single
        // view type, so changing voteMode or compactMode later does not re-inflate existing
        // holders.
        View view = inflater.inflate(voteMode == 1
                ? R.layout.game_vote_item
                : (compactMode ? R.layout.game_10_vote_item_small : R.layout.game_10_vote_item)
                , parent, false);
        return new VoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VoteViewHolder holder, final int position) {
        try {
            final ItemCard card = cards.get(position);
            // Decides which revealed layout is used and whether the more-arrow styling applies.
            final int voterCount = card.votedPlayer == null ? 0 : card.votedPlayer.size();

            if (card != null && card.cardUrl != null) {
                ImageLoader.loadImage(context, card.cardUrl, holder.cardImage, R.drawable.card_load_error, R.drawable.card_load_error);
                // Tapping the card image reports its URL. Without a URL, the listener left by a
                // recycled row is removed.
                holder.cardImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCardClicked(card.cardUrl);
                    }
                });
            } else {
                holder.cardImage.setOnClickListener(null);
            }

            ItemPlayerRoundScore playerTmp = null;

            // Searches the result for the player whose discards include this card. It records that
            // player's id on the card and keeps the score entry for the labels and onMoreClicked;
            // the first match ends both loops.
            if (roundOver && roundResult != null && roundResult.players != null && roundResult.players.size() > 0) {
                final int size = roundResult.players.size();

                for (int i = 0; i < size; ++i) {
                    ItemPlayerRoundScore player = roundResult.players.get(i);
                    if (player != null && player.discardInfos != null) {
                        boolean found = false;
                        final int cnt = player.discardInfos.size();
                        for (int j = 0; j < cnt; ++j) {
                            ItemPlayerRoundScore.ItemDisCard disCard = player.discardInfos.get(j);
                            if (card.cardId == disCard.discardId) {
                                found = true;
                                card.playerId = player.playerId;
                                playerTmp = player;
                                break;
                            }
                        }

                        if (found) {
                            break;
                        }
                    }
                }
            }

            // Final copy so that the click listener below can capture it.
            final ItemPlayerRoundScore player = playerTmp;

            // Before the reveal there are no avatars, no count and no empty marker; only the vote
            // button shows, and only while the card is still open to this player.
            if (!revealed) {
                holder.avatar1.setVisibility(View.GONE);
                holder.avatar2.setVisibility(View.GONE);
                holder.avatar3.setVisibility(View.GONE);

                holder.moreText.setVisibility(View.GONE);
                holder.noVoteView.setVisibility(View.GONE);

                boolean voted = false;
                for (int i = 0, size = votedCardIds.size(); i < size; ++i) {
                    if (votedCardIds.get(i) == card.cardId) {
                        voted = true;
                        break;
                    }
                }

                if (voted || voteLocked) {
                    holder.voteButton.setVisibility(View.GONE);
                } else {
                    holder.voteButton.setVisibility(View.VISIBLE);

                    // In two-vote mode with one card picked, that card's button takes the label
                    // for sending it alone, and every other card keeps the vote label.
                    if (voteMode == 2 && selectedCardIds.size() == 1) {
                        if (selectedCardIds.get(0) == card.cardId) {
                            holder.voteButton.setText("单选");
                        } else {
                            holder.voteButton.setText("投票");
                        }
                    } else {
                        holder.voteButton.setText("投票");
                    }

                    holder.voteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // onVoteClicked is called on every tap, before the selection
                            // changes.
                            listener.onVoteClicked();

                            // Single-vote mode submits on the first tap and ignores later ones.
                            // Two-vote mode submits when the second card is added, and ignores
                            // taps once two are held; a tap on the picked card ("单选") sends it
                            // alone.
                            if (voteMode == 1) {
                                if (selectedCardIds.isEmpty()) {
                                    selectedCardIds.add(card.cardId);
                                    listener.onVoteSubmitted(selectedCardIds);
                                }
                            } else if (selectedCardIds.contains(card.cardId)) {
                                submitVote();
                            } else {
                                if (selectedCardIds.size() != 2) {
                                    selectedCardIds.add(card.cardId);
                                    if (selectedCardIds.size() == 2) {
                                        listener.onVoteSubmitted(selectedCardIds);
                                    }

                                    // The label is set directly on this holder because the tap
                                    // does not notify; other rows keep their labels until they are
                                    // rebound.
                                    if (selectedCardIds.size() == 1) {
                                        holder.voteButton.setText("单选");
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // After the reveal the button goes and all avatars are shown, then trimmed by the
                // voter count.
                holder.voteButton.setVisibility(View.GONE);

                holder.avatar1.setVisibility(View.VISIBLE);
                holder.avatar2.setVisibility(View.VISIBLE);
                holder.avatar3.setVisibility(View.VISIBLE);

                holder.moreText.setVisibility(View.GONE);
                holder.noVoteView.setVisibility(View.GONE);

                // Up to three voters get one avatar each. With more, such as five, the first two
                // avatars load, the third is hidden, and moreText shows the count 5 through its
                // format and opens the full list on tap.
                switch (voterCount) {
                    case 0:
                        holder.avatar1.setVisibility(View.GONE);
                        holder.avatar2.setVisibility(View.GONE);
                        holder.avatar3.setVisibility(View.GONE);
                        holder.noVoteView.setVisibility(View.VISIBLE);
                        break;
                    case 1: {
                        loadAvatar(holder.avatar1, card.votedPlayer.get(0).avatarUrl);
                        holder.avatar2.setVisibility(View.GONE);
                        holder.avatar3.setVisibility(View.GONE);
                    }
                    break;
                    case 2: {
                        loadAvatar(holder.avatar1, card.votedPlayer.get(0).avatarUrl);
                        loadAvatar(holder.avatar2, card.votedPlayer.get(1).avatarUrl);
                        holder.avatar3.setVisibility(View.GONE);
                    }
                    break;
                    case 3: {
                        loadAvatar(holder.avatar1, card.votedPlayer.get(0).avatarUrl);
                        loadAvatar(holder.avatar2, card.votedPlayer.get(1).avatarUrl);
                        loadAvatar(holder.avatar3, card.votedPlayer.get(2).avatarUrl);
                    }
                    break;
                    default: {
                        loadAvatar(holder.avatar1, card.votedPlayer.get(0).avatarUrl);
                        loadAvatar(holder.avatar2, card.votedPlayer.get(1).avatarUrl);
                        holder.avatar3.setVisibility(View.GONE);

                        holder.moreText.setVisibility(View.VISIBLE);
                        holder.moreText.setText(String.format("%d人", voterCount));
                        holder.moreText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int[] location = new int[2];
                                holder.cardImage.getLocationOnScreen(location);
                                // Passes the card image's screen position, the card, and the
                                // submitter's score entry, which is null when the round is not
                                // over or no submitter matched.
                                listener.onMoreClicked(location[0], location[1], card, player);
                            }
                        });
                    }
                    break;
                }
            }

            // Only rows that the reveal timer has reached get a submitter label, which makes the
            // labels appear card by card.
            if (roundOver && (notifyPosition >= position)) {
                holder.submitterText.setVisibility(View.VISIBLE);
                if (player != null && player.playerId == currentPlayerId) {
                    // Called on every bind of such a row, so the listener hears it once per bound
                    // card rather than once per round.
                    listener.onTalkerChanged(true);

                    // Talker styling applies when the current player submitted this card. The
                    // arrow under moreText is set only when more than three voters bring up the
                    // count.
                    holder.backgroundView.setBackgroundColor(0xFFF34A4A);
                    holder.submitterText.setTextColor(0xFFFEFEFE);
                    holder.submitterText.setText("说书人");
                    holder.submitterText.setBackgroundResource(R.drawable.game_vote_pos_talker);
                    if (voterCount > 3) {
                        holder.moreText.setTextColor(0xFFFEFEFE);

                        Drawable drawable = context.getResources().getDrawable(R.drawable.game_vote_more_arror);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.moreText.setCompoundDrawables(null, null, null, drawable);
                    }
                } else {
                    listener.onTalkerChanged(false);

                    holder.backgroundView.setBackgroundColor(0xFFFFFFFF);
                    holder.submitterText.setTextColor(0xFF4D555B);
                    // Shows the submitter's seat number, or 0 when no submitter was found.
                    holder.submitterText.setText(String.format("%d号", player == null ? 0 : player.seatNum));
                    holder.submitterText.setBackgroundResource(R.drawable.game_vote_pos_nor);
                    if (voterCount > 3) {
                        holder.moreText.setTextColor(0xFF475560);

                        Drawable drawable = context.getResources().getDrawable(R.drawable.game_vote_more_arror1);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.moreText.setCompoundDrawables(null, null, null, drawable);
                    }
                }
            } else {
                // Resets styling that a recycled row may carry over from a finished round.
                holder.backgroundView.setBackgroundColor(0xFFFFFFFF);
                holder.submitterText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a cropped voter avatar, passing the default profile drawable.
     */
    private void loadAvatar(final ImageView imageView, String url) {
        ImageLoader.loadCroppedImage(context, url, imageView, R.drawable.user_profile_default);
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    public static class VoteViewHolder extends RecyclerView.ViewHolder {
        public ImageView cardImage;
        public TextView voteButton;
        public View noVoteView;

        public View backgroundView;
        public ImageView avatar1;
        public ImageView avatar2;
        public ImageView avatar3;
        public TextView moreText;
        public TextView submitterText;

        /**
         * Looks up the cell's views once per inflate. The same ids are used whichever layout
         * onCreateViewHolder chose.
         */
        public VoteViewHolder(View itemView) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.vote_card);
            voteButton = (TextView) itemView.findViewById(R.id.vote_btn);
            noVoteView = itemView.findViewById(R.id.no_vote);

            backgroundView = itemView.findViewById(R.id.game_vote_bg_view);

            avatar1 = (ImageView) itemView.findViewById(R.id.game_vote_iv_user_1);
            avatar2 = (ImageView) itemView.findViewById(R.id.game_vote_iv_user_2);
            avatar3 = (ImageView) itemView.findViewById(R.id.game_vote_iv_user_3);

            moreText = (TextView) itemView.findViewById(R.id.game_vote_tv_more);
            submitterText = (TextView) itemView.findViewById(R.id.card_submitter);
        }
    }

    /**
     * Callbacks are invoked without a null check, so the listener has to be set before cells are
     * tapped or a finished round is bound.
     */
    public void setListener(VoteListener listener) {
        this.listener = listener;
    }

    /**
     * onVoteSubmitted receives the adapter's own selection list, which later taps, startRound and
     * resetSelection change. onMoreClicked gets screen pixel coordinates.
     */
    public interface VoteListener {
        void onCardClicked(String resourceUrl);

        void onVoteSubmitted(List<Long> selectedCardIds);

        void onVoteClicked();

        void onMoreClicked(int x, int y, ItemCard card, ItemPlayerRoundScore round);

        void onTalkerChanged(boolean isMe);
    }

    VoteListener listener;
}
