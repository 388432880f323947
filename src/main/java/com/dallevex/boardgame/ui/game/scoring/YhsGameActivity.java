/*
 * Runs the client side of a voice-described card guessing game. It holds the room's players, the
 * local hand and the round state, and redraws the seats, the hand, the desk and the vote grid as
 * server events arrive. Each GameRouteListener callback wraps its payload in a Message with a
 * numeric code and sends it to msgHandler, whose dispatchMessage switch applies the change in
 * arrival order. User actions such as dragging a card, committing from the pager, voting and the
 * buttons call GameRoomModule, and the server's answers return through the same callbacks. A
 * reconnect runs restoreRoomData to rebuild fields and then restoreGameStage to redraw the current
 * stage.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.BoardGameApp;
import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ItemCard;
import com.dallevex.boardgame.api.entity.ItemPlayer;
import com.dallevex.boardgame.api.entity.ItemPlayerRoundScore;
import com.dallevex.boardgame.api.entity.ItemPlayerScore;
import com.dallevex.boardgame.api.entity.MsgEntity;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.ResultCodeMsg;
import com.dallevex.boardgame.api.entity.ResultEnterRoom;
import com.dallevex.boardgame.api.entity.RoleChangeResult;
import com.dallevex.boardgame.api.entity.RouteResultCard;
import com.dallevex.boardgame.api.entity.RouteResultCountDown;
import com.dallevex.boardgame.api.entity.RouteResultGameOver;
import com.dallevex.boardgame.api.entity.RouteResultPlayer;
import com.dallevex.boardgame.api.entity.RouteResultPlayerIn;
import com.dallevex.boardgame.api.entity.RouteResultPlyaerVoted;
import com.dallevex.boardgame.api.entity.RouteResultPublicMsg;
import com.dallevex.boardgame.api.entity.RouteResultRandomDiscard;
import com.dallevex.boardgame.api.entity.RouteResultReEnterRoom;
import com.dallevex.boardgame.api.entity.RouteResultRoundOver;
import com.dallevex.boardgame.api.entity.RouteResultTeller;
import com.dallevex.boardgame.api.entity.RouteResultTellerVoiceEnd;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.network.GameConnection;
import com.dallevex.boardgame.network.GameRoomModule;
import com.dallevex.boardgame.network.GameRouteListener;
import com.dallevex.boardgame.ui.audio.BackgroundMusicController;
import com.dallevex.boardgame.ui.audio.SoundEffectController;
import com.dallevex.boardgame.ui.audio.VoiceController;
import com.dallevex.boardgame.ui.game.DanmakuHelper;
import com.dallevex.boardgame.ui.game.GuideOverlay;
import com.dallevex.boardgame.ui.game.GameViewController;
import com.dallevex.boardgame.ui.game.ListItem;
import com.dallevex.boardgame.ui.login.LoginManager;
import com.dallevex.boardgame.ui.widget.BottomDialog;
import com.dallevex.boardgame.ui.widget.ScalePageTransformer;
import com.dallevex.boardgame.ui.widget.SystemView;
import com.dallevex.boardgame.ui.widget.VoiceView;
import com.dallevex.boardgame.ui.widget.YHSUserView;
import com.dallevex.boardgame.util.Constant;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.util.UiUtils;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.boardgame.util.base64.Base64Util;
import com.jy.base.BaseApp;
import com.jy.base.ui.BaseActivity;
import com.jy.base.util.Analytics;
import com.jy.base.util.DisplayUtils;
import com.jy.base.util.ImageLoader;
import com.jy.base.util.KeyboardUtils;
import com.jy.base.util.LogUtils;
import com.jy.base.util.StringUtils;
import com.jy.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as click listener, server route listener, voice view callback and seat click listener at
 * once; subclasses supply the room type and the vote-detail layout through the two abstract
 * methods at the end.
 */
public abstract class YhsGameActivity extends BaseActivity implements View.OnClickListener, GameRouteListener,
        VoiceView.VoiceCallback, YHSUserView.UserClickListener {

    /**
     * Room id taken from the enter or re-enter result; it is sent with the GameRoomModule calls
     * below and shown on the bulletin board and in the settings dialog.
     */
    protected long roomId;
    /**
     * Read once in onCreate and handed to the card list padding and to both adapters, so all of
     * them size themselves the same way.
     */
    protected boolean smallScreen;
    /**
     * Created in onStateSwitched when state 2 is reached; the delayed guide runnables dereference
     * it, so they rely on that state switch having happened first.
     */
    protected GuideOverlay guideManager;
    /**
     * Loaded from PrefsHelper in onCreate and cleared in onGameEnd; together with the room type
     * and room9Enabled it decides whether any guide is drawn.
     */
    protected boolean guideEnabled;
    /**
     * Taken from the room_9_enabled intent extra; when true, isGuideAvailable returns false and no
     * guide is shown.
     */
    protected boolean room9Enabled;
    /**
     * The entry in players whose id equals the stored user id, set in onCreate or restoreRoomData;
     * it is dereferenced throughout, so the room data must contain the local user.
     */
    protected ItemPlayer selfPlayer;
    protected TextView countDownText;
    /**
     * Container of the countdown digits; stopCountDown keeps it visible during a game and hides it
     * only while waiting, while the digits themselves are hidden in both cases.
     */
    protected TextView countDownView;
    /**
     * Player id of the room owner; compared with selfPlayer to decide who sees the match button
     * and the owner-change and kick items in the player menu.
     */
    protected long ownerId;
    /**
     * True once the room is matching or was entered without the isCreate extra; while it is false
     * the owner is offered the match button.
     */
    protected boolean roomMatch;
    /**
     * Fetched in onStepDone and released in onDestroy after this activity is removed as its
     * listener; every server request in this class goes through it.
     */
    protected GameRoomModule gameApi;
    /**
     * One-based round number. Messages 1 and resetRoomState set it to 1, message 10 adds one after
     * each round, and restoreRoomData copies the server's value. refreshScoreboard draws scores
     * only from round 2, and buildVoteResultText labels the finished round as roundIndex - 1.
     */
    protected int roundIndex = 1;


    /**
     * 当前游戏阶段
     */
    protected Constant.GameState gameState = Constant.GameState.PREPARE;

    /**
     * voteView and userLayout are shown alternately: voting and the round result use voteView,
     * every other stage uses userLayout with the seats.
     */
    protected View voteView;
    protected View userLayout;
    protected TextView bulletinText;
    protected TextView prepareBtn;
    protected ProgressBar sendProgress;
    protected TextView matchBtn;
    protected RecyclerView voteList;
    /**
     * Holds the table cards during voting, the votes recorded, the lock that blocks the local vote
     * and the round result; created in initViews.
     */
    private VoteAdapter voteAdapter;
    /**
     * Seated players keyed by seat number starting at 1. Entries with player id 0 are never added,
     * and the join, leave and kick messages add or remove entries by seat.
     */
    protected Map<Integer, ItemPlayer> players = new HashMap<>();

    /**
     * Seconds left in the server countdown, decremented by onTick; getMaxRecordDuration also uses
     * it to cap how long a voice recording may run.
     */
    private int countDown;
    /**
     * Key of the running countdown from onCountDown; onTick uses it to submit the vote
     * automatically when an onListenerVoting countdown ends and to skip the five-second sound for
     * onRoundResultShow.
     */
    private String countDownKey;
    /**
     * The window's content FrameLayout; the player menu, card pager, vote detail and overlay are
     * added to it as floating layers above the layout.
     */
    protected FrameLayout contentView;
    /**
     * Each floating layer field is non-null only while its view is attached to contentView; every
     * removal sets it back to null, which is what onBackPressed and the show methods test.
     */
    protected View playerMenuView;
    protected View voteDetailView;
    /**
     * Teller of the current round, from message 3 or rebuilt by restoreRoomData; message 10 copies
     * it to lastTeller and clears it.
     */
    protected RouteResultTeller teller;
    /**
     * Teller of the finished round; buildVoteResultText tags that player's line with it.
     */
    protected RouteResultTeller lastTeller;
    protected View overlayView;
    protected View cardPagerView;
    /**
     * The hand is drawn by cardAdapter and dragged through dragCallback; both get the cards list,
     * so whenever cards is replaced or edited, both setCards calls are repeated to keep the two on
     * the same data.
     */
    protected CardDragCallback dragCallback;
    protected CardRecyclerView cardList;
    protected CardAdapter cardAdapter;
    /**
     * The local hand: message 1 and restoreRoomData replace it, messages 13, 104 and 105 edit it.
     */
    protected List<ItemCard> cards = new ArrayList<>();
    /**
     * Card last picked by drag or pager and passed to commitCard; messages 104 and 105 take it out
     * of the hand when the server answers, and message 2 clears it for the next round.
     */
    protected ItemCard selectedCard;
    protected DanmakuHelper danmakuManager;
    protected VoiceView voiceView;
    protected GameViewController deskView;

    /**
     * Static, so one instance is shared by every activity of this class; it carries the delayed
     * guide, sound and setVoiceEnable posts, and onDestroy clears all its pending work.
     */
    protected static Handler mainHandler = new Handler();

    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the activity;
     * every route callback hands its payload here under a numeric code, which keeps the view
     * changes in one switch and in arrival order.
     */
    protected Handler msgHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Messages still queued while the activity finishes are dropped, so no view is touched
            // after finish().
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Message 0 comes from onGameEnd and returns the room to its waiting layout.
                case 0: {
                    // 一局游戏结束
                    dismissDiscardGuide();
                    gameState = Constant.GameState.PREPARE;
                    // The desk background swaps between a waiting drawable here and a playing
                    // drawable set in message 1 and restoreGameStage.
                    bottomBg.setImageResource(R.drawable.desk_decorative_bg);
                    resetRoomState();
                }
                break;
                // Message 1 comes from onGameStarted with the dealt hand.
                case 1: {
                    // 游戏开始
                    if (playerMenuView != null) {
                        contentView.removeView(playerMenuView);
                        playerMenuView = null;
                    }
                    // Starting values for a new game: round counter back to 1, exit button hidden,
                    // all seat badges and scores cleared and the ready button hidden.
                    roundIndex = 1;
                    gameState = Constant.GameState.PLAYING;
                    gameBack.setVisibility(View.GONE);
                    bottomBg.setImageResource(R.drawable.desk_nor_bg);
                    for (YHSUserView userView : seatViews.values()) {
                        userView.hideStatus();
                        userView.hideScore();
                    }
                    prepareBtn.setVisibility(View.GONE);
                    RouteResultCard obj = (RouteResultCard) msg.obj;
                    // A missing payload or card list keeps the previous hand; otherwise the server
                    // list becomes the hand and both the adapter and the drag callback are pointed
                    // at it.
                    if (obj != null && obj.cards != null) {
                        cards = obj.cards;
                        dragCallback.setCards(cards);
                        cardAdapter.setCards(cards);
                    }
                    // Running totals restart at zero; message 9 later fills them from each
                    // player's gameScore.
                    for (ItemPlayer player : players.values()) {
                        player.score = 0;
                    }
                }
                break;
                // Message 2 comes from onRoundStarted; the teller of the round arrives separately
                // as message 3.
                case 2: {
                    // 新的一轮游戏开始
                    gameState = Constant.GameState.PLAYING;
                    selectedCard = null;
                    // gameState was set to PLAYING just above, so this test compares PLAYING with
                    // PREPARE; the match button hides for an owner of an unmatched room.
                    if (!roomMatch && ownerId == selfPlayer.playerId
                            && gameState.state != Constant.GameState.PREPARE.state) {
                        matchBtn.setVisibility(View.GONE);
                    }
                    // Redraws the running totals, which shows nothing in round 1, and empties the
                    // desk for the new round.
                    refreshScoreboard();
                    deskView.clearCards();
                }
                break;
                // Message 3 comes from onTellerStart; teller is stored before the sounds and
                // before enterDiscardPhase read it.
                case 3: {
                    // 说书人阶段开始
                    dismissDiscardGuide();
                    teller = (RouteResultTeller) msg.obj;
                    // Round one plays an opening sequence: the teller hears the game start, then
                    // the commit-card tip after 2300 ms, while others hear the listener tip. Later
                    // rounds play the new-round tip for the teller or for everyone else.
                    if (roundIndex == 1) {
                        if (teller != null && teller.tellePlayerId == selfPlayer.playerId) {
                            soundEffect.playSound(SoundEffectController.SOUND_GAME_START);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    soundEffect.playSound(SoundEffectController.SOUND_TELLER_COMMIT_CARD);
                                }
                            }, 2300);
                        } else {
                            soundEffect.playSound(SoundEffectController.SOUND_ENTER_GAME_TIP_LISTENER);
                        }
                    } else {
                        if (teller != null && teller.tellePlayerId == selfPlayer.playerId) {
                            soundEffect.playSound(SoundEffectController.SOUND_NEW_ROUND_TELLER_TIP);
                        } else {
                            soundEffect.playSound(SoundEffectController.SOUND_NEW_ROUND_LISTENER_TIP);
                        }
                    }
                    enterDiscardPhase();
                }
                break;
                case 4: {
                    // 说话人说话结束
                    handleTellerVoiceEnd();
                }
                break;
                // Message 5 comes from onListenerDiscardStarted, when listeners start choosing a
                // card that fits the teller's description.
                case 5: {
                    // 等待其他玩家提交卡牌
                    dismissDiscardGuide();
                    // Every seat except the teller's shows the committing badge until message 107
                    // reports that player's card.
                    for (ItemPlayer player : players.values()) {
                        YHSUserView userView = seatViews.get(player.seatNum);
                        if (userView != null && teller != null && player.playerId != teller.tellePlayerId) {
                            userView.actionStatusIcon
                                    .setImageResource(R.drawable.game_card_committing);
                            userView.actionStatusIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    // Listeners get the commit button, a replay hint and the press guide; after
                    // 6000 ms those hints are hidden and, if no card has been picked yet, the
                    // submit hint and drag guide replace them.
                    if (teller != null && teller.tellePlayerId != selfPlayer.playerId) {
                        bulletinText.setText("请提交与说书人描述最接近的牌");
                        View commitBtn = findViewById(R.id.commit_card_btn);
                        if (commitBtn != null) {
                            commitBtn.setEnabled(true);
                        }
                        showTipAtCard("点击这里可以再听一遍");
                        showVoteGuide();
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                guideManager.hideTip();
                                guideManager.hidePressHand();

                                if (selectedCard == null) {
                                    showTipAtCard("提交一张与描述接近的卡牌");
                                    showDiscardGuide();
                                }
                            }
                        }, 6000);
                    } else {
                        // The teller only waits; the desk is cleared when selectedCard is null, so
                        // a card the teller already placed stays visible.
                        bulletinText.setText("请等待其他玩家选择卡牌");
                        if (selectedCard == null) {
                            deskView.clearCards();
                        }
                    }
                }
                break;
                // Message 6 comes from onPlaybackProgress; at 100 percent or more the desk's voice
                // animation stops.
                case 6: {
                    // 播放进度更新
                    int progress = msg.arg1;
                    if (progress >= 100) {
                        stopVoicePlayback();
                    }
                }
                break;
                // Message 8 comes from onListenerVoting with the table cards; any playing voice
                // stops and the vote grid replaces the seat area.
                case 8: {
                    dismissDiscardGuide();
                    voicePlayer.stopPlayback();
                    // 投票阶段开始
                    gameState = Constant.GameState.VOTE;

                    bulletinText.setText("请选择与说书人描述最接近的牌");
                    userLayout.setVisibility(View.GONE);
                    voteView.setVisibility(View.VISIBLE);
                    deskView.showList();

                    // startRound loads the table cards with the room type into the vote grid,
                    // which is then redrawn.
                    if (msg.obj != null) {
                        RouteResultCard obj = (RouteResultCard) msg.obj;
                        voteAdapter.startRound(obj.cards, getRoomType());
                        voteAdapter.notifyDataSetChanged();
                    }

                    // Each vote seat shows the avatar; the teller gets the storyteller mark and
                    // everyone else the committing badge until message 106 reports a vote. Robots
                    // get the trustee mark instead of the self mark.
                    for (ItemPlayer player : players.values()) {
                        YHSUserView userView = voteSeatViews.get(player.seatNum);
                        if (userView != null) {
                            userView.voiceIcon.setVisibility(View.GONE);
                            userView.loadAvatar(player.avatarUrl);
                            if (teller != null && teller.tellePlayerId == player.playerId) {
                                userView.showStorytelling();
                            } else {
                                userView.statusIcon.setVisibility(View.INVISIBLE);
                                userView.actionStatusIcon
                                        .setImageResource(R.drawable.game_card_committing);
                                userView.actionStatusIcon.setVisibility(View.VISIBLE);
                            }

                            if (player.isRobot == 1) {
                                userView.showTrustee();
                            } else {
                                userView.setMeVisible(player.playerId == selfPlayer.playerId);
                            }
                        }
                    }
                }
                break;
                // Message 9 comes from onRoundOver with per-player round scores; roundOver is kept
                // for the result grid and for the vote summary shown at the next teller phase.
                case 9: {
                    // 所有人投票完毕，游戏阶段结束
                    dismissDiscardGuide();
                    bulletinText.setText("所有人投票完毕，现在公布投票结果");
                    voiceView.setLabel("按住说话", TextView.BufferType.NORMAL);
                    setVoiceEnable(true);
                    voiceView.setInputEnable(true);
                    voicePlayer.setState(VoiceController.STATE_VOICE_READY);

                    voteAdapter.resetSelection();

                    roundOver = (RouteResultRoundOver) msg.obj;
                    voteAdapter.showRoundResult(true, roundOver);

                    // Two passes: the first finds the top round score and how many players share
                    // it, the second shows every score and highlights one only when the top is
                    // unique. Example: scores 3, 5, 5 give maxScore 5 and maxNumber 2, so none is
                    // highlighted; scores 5, 5, 6 end with maxScore 6 and maxNumber 1, because a
                    // higher score resets the count, so only the 6 is highlighted.
                    if (roundOver != null && roundOver.players != null && roundOver.players.size() > 0) {
                        int maxScore = -1;
                        int maxNumber = 0;
                        for (ItemPlayerRoundScore isc : roundOver.players) {
                            if (isc == null) {
                                continue;
                            }
                            if (isc.roundScore > maxScore) {
                                maxScore = isc.roundScore;
                                maxNumber = 1;
                            } else if (isc.roundScore == maxScore) {
                                maxNumber++;
                            }

                        }

                        for (ItemPlayerRoundScore isc : roundOver.players) {
                            if (isc == null) {
                                continue;
                            }
                            YHSUserView userView = voteSeatViews.get(isc.seatNum);
                            ItemPlayer itemPlayer = players.get(isc.seatNum);

                            if (itemPlayer != null) {
                                // gameScore is the running total that refreshScoreboard shows
                                // later; roundScore is what the vote seat shows now.
                                itemPlayer.score = isc.gameScore;
                            }
                            if (userView != null) {
                                userView.actionStatusIcon.setVisibility(View.INVISIBLE);
                                userView.showScore(typeface, isc.roundScore, true,
                                        maxNumber == 1 && maxScore == isc.roundScore);
                            }
                        }


                    }

                    // The committing badges on the hidden seat area are cleared too, since that
                    // area comes back at message 10.
                    for (ItemPlayer player : players.values()) {
                        YHSUserView userView = seatViews.get(player.seatNum);
                        if (userView != null) {
                            userView.actionStatusIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
                // Message 10 comes from onRoundEnd; it closes the round and brings the seat area
                // back for the next teller.
                case 10: {
                    // 本轮结束
                    roundIndex++;
                    // lastTeller keeps the finished round's teller for buildVoteResultText, which
                    // runs when the next teller is announced.
                    lastTeller = teller;
                    // Only the teller's voice view entered teller mode in enterDiscardPhase, so
                    // only that view leaves it here.
                    if (teller != null && selfPlayer.playerId == teller.tellePlayerId) {
                        voiceView.exitTellerMode();
                    }
                    teller = null;

                    for (YHSUserView userView : voteSeatViews.values()) {
                        userView.hideStatus();
                        userView.hideScore();
                    }

                    for (YHSUserView userView : seatViews.values()) {
                        userView.hideStatus();
                    }

                    if (voteDetailView != null) {
                        contentView.removeView(voteDetailView);
                        voteDetailView = null;
                    }

                    // The vote grid is emptied and unlocked so the next round's message 8 starts
                    // from a clean grid.
                    voteAdapter.resetSelection();
                    voteAdapter.clearCards();
                    voteAdapter.setVoteLocked(false);
                    voteAdapter.notifyDataSetChanged();

                    voteView.setVisibility(View.GONE);
                    userLayout.setVisibility(View.VISIBLE);
                }
                break;
                // Message 11 comes from onGameOver. roundOver is dropped so the first round of the
                // next game shows no vote summary from this one.
                case 11: {
                    // 游戏结算
                    stopCountDown();
                    roundOver = null;
                    if (msg.obj != null) {
                        RouteResultGameOver obj = (RouteResultGameOver) msg.obj;
                        showGameResult(obj.players);
                    }
                }
                break;
                // Message 13 comes from onRandomDiscard, which has already stopped the countdown:
                // the server chose cards for this player.
                case 13: {
                    // 系统随机弃牌
                    RouteResultRandomDiscard randomDiscard = (RouteResultRandomDiscard) msg.obj;
                    // Each discarded id removes the first hand card with that id and marks the id
                    // in the vote grid, then the new cards are appended. Example: hand ids 1, 2, 3
                    // with discard id 2 and appended card 8 leave 1, 3, 8. Nothing changes unless
                    // both lists are present.
                    if (randomDiscard.appendCards != null && randomDiscard.disCardIds != null) {
                        // Matches are gathered in a set and removed after the loops, so the hand
                        // is not changed while it is being iterated.
                        Set<ItemCard> removeSet = new HashSet<>();
                        for (Long disCardId : randomDiscard.disCardIds) {
                            for (ItemCard card : cards) {
                                if (card == null) {
                                    continue;
                                }
                                if (card.cardId == disCardId) {
                                    removeSet.add(card);
                                    voteAdapter.addVotedCardId(disCardId);
                                    break;
                                }
                            }
                        }
                        cards.removeAll(removeSet);
                        cards.addAll(randomDiscard.appendCards);
                        dragCallback.setCards(cards);
                        cardAdapter.setCards(cards);
                        // The choice has been made for the player, so the hand, the big-card pager
                        // and the overlay are closed.
                        cardList.setVisibility(View.GONE);

                        if (cardPagerView != null) {
                            contentView.removeView(cardPagerView);
                            cardPagerView = null;
                        }
                        if (overlayView != null) {
                            contentView.removeView(overlayView);
                            overlayView = null;
                        }
                    }
                    prepareBtn.setVisibility(View.GONE);

                }
                break;
                // Message 14 comes from onRoleChanged; role 2 means trusteeship and is stored as
                // isRobot 1, any other role as 0.
                case 14: {
                    // 变更托管状态
                    RoleChangeResult roleChangeResult = (RoleChangeResult) msg.obj;
                    // Valid seats run from 1 to seatViews.size(); a null payload or a seat outside
                    // that range only produces an analytics event that names the cause.
                    if (roleChangeResult != null && roleChangeResult.seatNum > 0 && roleChangeResult.seatNum <= seatViews.size()) {
                        final ItemPlayer player = players.get(roleChangeResult.seatNum);
                        if (player != null) {
                            player.isRobot = roleChangeResult.role == 2 ? 1 : 0;
                        }
                        updateSeatRole(roleChangeResult.playerId, roleChangeResult.seatNum, roleChangeResult.role == 2);

                    } else {
                        try {
                            StringBuilder arg = new StringBuilder().append("roomId:").append(roomId)
                                    .append(",");
                            if (roleChangeResult == null) {
                                arg.append("roleChangeResult==null");
                            } else if (roleChangeResult.seatNum < 1 || roleChangeResult.seatNum > seatViews.size()) {
                                arg.append("seat is error (")
                                        .append(roleChangeResult.seatNum)
                                        .append(") but roomType is ")
                                        .append(getRoomType());
                            }
                            Analytics.reportEventWithKeyValue(YhsGameActivity.this,
                                    "dev_role_change", "msg", arg.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
                // Message 100 comes from onPlayerIn; seats outside 1 to seatViews.size() are
                // ignored.
                case 100: {
                    // 玩家加入房间
                    if (msg.obj != null) {
                        RouteResultPlayerIn obj = (RouteResultPlayerIn) msg.obj;
                        if (obj == null || obj.player == null || obj.player.seatNum <= 0 || obj.player.seatNum > seatViews.size()) {
                            return;
                        }
                        players.remove(obj.player.seatNum);
                        players.put(obj.player.seatNum, obj.player);
                        // Any seat in range has a view, because bindSeatViews numbers the views
                        // from 1 up to their count.
                        YHSUserView userView = seatViews.get(obj.player.seatNum);
                        userView.loadAvatar(obj.player.avatarUrl);
                    }

                }
                break;
                // Message 101 comes from onPlayerOut; the entry is removed by seat even when out
                // of range, but a view is cleared only for a seat in range.
                case 101: {
                    // 玩家离开房间
                    RouteResultPlayer obj = (RouteResultPlayer) msg.obj;
                    if (obj != null) {
                        players.remove(obj.seatNum);
                        if (obj.seatNum > 0 && obj.seatNum <= seatViews.size()) {
                            YHSUserView userView = seatViews.get(obj.seatNum);
                            userView.clearUser();
                        }

                    }
                }
                break;
                // Message 102 comes from onPlayerKicked. If the local player is the one kicked,
                // the countdown stops and the activity finishes; otherwise a toast names the
                // player, or the seat number when the name is null, and the seat is emptied.
                case 102: {
                    // 玩家被踢出房间
                    RouteResultPlayer obj = (RouteResultPlayer) msg.obj;
                    if (obj != null) {
                        if (obj.playerId == selfPlayer.playerId) {
                            // 自己被踢出
                            Toast.makeText(getApplicationContext(),
                                    "你已被踢出房间！", Toast.LENGTH_SHORT).show();
                            stopCountDown();
                            finish();
                            return;
                        }
                        ItemPlayer player = players.get(obj.seatNum);
                        if (player != null) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    String.format(
                                            "%s已被踢出房间!",
                                            player.playerName == null ? String.valueOf(player.seatNum)
                                                    : player.playerName),
                                    Toast.LENGTH_SHORT).show();
                        }
                        YHSUserView userView = seatViews.get(obj.seatNum);
                        if (userView != null) {
                            userView.clearUser();
                        }
                        players.remove(obj.seatNum);
                    }
                }
                break;
                // Message 103 comes from onPlayerReady and needs a positive player id and a seat
                // in range before the ready mark is shown.
                case 103: {
                    // 玩家准备就绪
                    RouteResultPlayer obj = (RouteResultPlayer) msg.obj;
                    if (obj != null && obj.playerId > 0 && obj.seatNum > 0 && obj.seatNum <= seatViews.size()) {
                        YHSUserView userView = seatViews.get(obj.seatNum);
                        userView.showPrepared();
                    }

                }
                break;
                // Message 104 comes from onTellerDiscardResult: the card returned by the server
                // replaces the teller's selectedCard in the hand.
                case 104: {
                    // 说书人提交的牌改为更换后的卡牌
                    cards.remove(selectedCard);
                    ItemCard taggedCard = (ItemCard) msg.obj;
                    cards.add(taggedCard);
                    dragCallback.setCards(cards);
                    cardAdapter.setCards(cards);
                }
                break;
                // Message 105 comes from onListenerDiscardResult with replacement cards.
                // selectedCard must still be the submitted card here, because it is moved to the
                // vote grid and out of the hand before the new cards are added.
                case 105: {
                    // 玩家提交卡牌
                    voteAdapter.addVotedCard(selectedCard);
                    cards.remove(selectedCard);
                    // 从服务端获取到新的牌
                    List<ItemCard> obj = (List<ItemCard>) msg.obj;
                    if (obj != null && obj.size() > 0) {
                        cards.addAll(obj);
                        dragCallback.setCards(cards);
                        cardAdapter.setCards(cards);
                    }
                }
                break;
                // Message 106 comes from onPlayerVoted: the vote sound plays, that seat's
                // committing badge goes away and the voter is recorded against the card ids.
                case 106: {
                    // 玩家投票
                    RouteResultPlyaerVoted obj = (RouteResultPlyaerVoted) msg.obj;
                    if (obj != null) {
                        soundEffect.playSound(SoundEffectController.SOUND_VOTE);
                        YHSUserView userView = voteSeatViews.get(obj.seatNum);
                        if (userView != null) {
                            userView.actionStatusIcon.setVisibility(View.INVISIBLE);
                        }

                        voteAdapter
                                .recordVotes(players.get(obj.seatNum), obj.cardIds);
                    }
                }
                break;
                // Message 107 comes from onListenerDiscard, which filters null payloads, and marks
                // the seat as having committed its card.
                case 107: {
                    // 玩家已提交卡牌
                    RouteResultPlayer obj = (RouteResultPlayer) msg.obj;
                    YHSUserView userView = seatViews.get(obj.seatNum);
                    if (userView != null) {
                        userView.actionStatusIcon.setVisibility(View.VISIBLE);
                        userView.actionStatusIcon.setImageResource(R.drawable.game_has_committed);
                    }
                }
                break;
                // Message 108 comes from onOwnerChanged. The owner and match flag are stored, the
                // match button appears for a new local owner of an unmatched waiting room, and the
                // owner icon moves by hiding every seat's status icon and showing it on the new
                // owner's seat.
                case 108: {
                    // 房主变更
                    RouteResultPlayer obj = (RouteResultPlayer) msg.obj;
                    if (obj != null) {
                        ownerId = obj.playerId;
                        roomMatch = obj.isRoomMatch;
                        if (!roomMatch && gameState.state == Constant.GameState.PREPARE.state
                                && ownerId == selfPlayer.playerId) {
                            matchBtn.setVisibility(View.VISIBLE);
                        }
                        for (YHSUserView userView : seatViews.values()) {
                            userView.statusIcon.setVisibility(View.INVISIBLE);
                        }
                        YHSUserView userView = seatViews.get(obj.seatNum);
                        if (userView != null) {
                            userView.showOwnerIcon();
                        }
                    }
                }
                break;
                // Message 109 comes from onSendStoryResult on success; the pending recording has
                // been delivered, so its path is dropped.
                case 109: {
                    // 语音发送成功
                    prepareBtn.setVisibility(View.GONE);
                    pendingVoicePath = null;
                }
                break;
                // Message 110 comes from onVoteResult on success and locks the vote grid so the
                // local player cannot vote again.
                case 110: {
                    // 投票成功
                    voteAdapter.setVoteLocked(true);
                    voteAdapter.notifyDataSetChanged();
                }
                break;
                // Message 111 comes from onMatchResult on success; the room is now matching, so
                // the match button goes away.
                case 111: {
                    roomMatch = true;
                    matchBtn.setVisibility(View.GONE);
                }
                break;
                // Message 112 comes from onReadyResult on success and shows the local ready mark
                // only when the local seat is in range.
                case 112: {
                    ResultCodeMsg obj = (ResultCodeMsg) msg.obj;
                    if (obj != null && obj.isOk() && selfPlayer != null && selfPlayer.seatNum > 0 && selfPlayer.seatNum <= seatViews.size()) {
                        YHSUserView userView = seatViews.get(selfPlayer.seatNum);
                        userView.showPrepared();
                        prepareBtn.setVisibility(View.GONE);
                    }
                }
                break;
                // Message 113 comes from onPlayerVoicing. During VOTE the seat area is hidden, so
                // the speaker icon goes on the vote seat; otherwise it goes on the regular seat.
                // Message 114 undoes it the same way.
                case 113: {
                    //玩家正在说话
                    RouteResultPlayer obj = (RouteResultPlayer) msg.obj;
                    if (obj != null) {
                        if (gameState.state == Constant.GameState.VOTE.state) {
                            //投票页面
                            YHSUserView userView = voteSeatViews.get(obj.seatNum);
                            if (userView != null) {
                                userView.voiceIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //房间页面
                            YHSUserView userView = seatViews.get(obj.seatNum);
                            if (userView != null) {
                                userView.voiceIcon.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
                break;
                case 114: {
                    //玩家停止说话
                    RouteResultPlayer obj = (RouteResultPlayer) msg.obj;
                    if (obj != null) {
                        if (gameState.state == Constant.GameState.VOTE.state) {
                            //投票页面
                            YHSUserView userView = voteSeatViews.get(obj.seatNum);
                            if (userView != null) {
                                userView.voiceIcon.setVisibility(View.GONE);
                            }
                        } else {
                            //房间页面
                            YHSUserView userView = seatViews.get(obj.seatNum);
                            if (userView != null) {
                                userView.voiceIcon.setVisibility(View.GONE);
                            }
                        }

                    }
                }
                break;
                // Message 115 comes from onOwnerChangeResult after the local owner hands the room
                // over, so the match button is hidden while waiting.
                case 115: {
                    //房主变更成功
                    if (!roomMatch && gameState.state == Constant.GameState.PREPARE.state) {
                        matchBtn.setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };


    /**
     * Shows the trustee mark on both the seat view and the vote seat view, or the self mark when
     * the player is the local one. When a view is missing for the seat, the null dereference is
     * caught and the seat, room type and flag are reported to analytics.
     */
    private void updateSeatRole(long playerId, int seatNum, boolean isTrustee) {
        try{
            YHSUserView userView = seatViews.get(seatNum);
            YHSUserView voteSeatView = voteSeatViews.get(seatNum);
            if (isTrustee) {
                userView.showTrustee();
                voteSeatView.showTrustee();
            } else {
                userView.setMeVisible(selfPlayer.playerId == playerId);
                voteSeatView.setMeVisible(selfPlayer.playerId == playerId);
            }
        }catch (Exception e){
            try {
                StringBuilder arg = new StringBuilder().append("roomId:").append(roomId)
                        .append(",");
                arg.append("seat is error (")
                        .append(seatNum)
                        .append(") but roomType is ")
                        .append(getRoomType()).append(", isTrustee:").append(isTrustee);
                Analytics.reportEventWithKeyValue(YhsGameActivity.this,
                        "dev_role_change", "param", arg.toString());
            } catch (Exception ee) {
                e.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * 刷新游戏得分
     */
    private void refreshScoreboard() {
        // Nothing is drawn in round 1. From round 2 on, running totals are shown and the leader is
        // highlighted only when unique, as in message 9: totals 4, 7, 7 highlight nothing, totals
        // 4, 7, 2 highlight the 7. maxScore starts at -1, so a table of all-zero scores counts as
        // a shared top.
        if (roundIndex > 1) {
            int maxScore = -1;
            int maxNumber = 0;
            for (ItemPlayer player : players.values()) {
                if (maxScore < player.score) {
                    maxScore = player.score;
                    maxNumber = 1;
                } else if (maxScore == player.score) {
                    maxNumber++;
                }
            }
            for (ItemPlayer player : players.values()) {
                YHSUserView userView = seatViews.get(player.seatNum);
                if (userView != null) {
                    userView.showScore(typeface, player.score, false, maxNumber == 1 && maxScore == player.score);
                    // Speaker icons are cleared and the trustee or self mark is drawn again for
                    // each seat.
                    userView.voiceIcon.setVisibility(View.GONE);
                    if (player.isRobot == 1) {
                        userView.showTrustee();
                    } else {
                        userView.setMeVisible(selfPlayer.playerId == player.playerId);
                    }
                }
            }

        }
    }

    /**
     * Puts every field and view used during a game back to the waiting layout. It runs at game end
     * through message 0 and when a reconnect lands outside stages 1 to 4.
     */
    private void resetRoomState() {
        // 重置房间状态
        gameState = Constant.GameState.PREPARE;
        roundIndex = 1;

        pendingVoicePath = null;
        voiceSent = false;

        bulletinText.setText("房间号：" + roomId);
        prepareBtn.setText("准备游戏");

        // gameState is already PREPARE when stopCountDown runs, so the whole countdown container
        // is hidden and not only its digits.
        stopCountDown();
        gameBack.setVisibility(View.VISIBLE);

        // Only the owner of a room that is not matching gets the match button back.
        if (ownerId == selfPlayer.playerId && !roomMatch) {
            matchBtn.setVisibility(View.VISIBLE);
        }
        prepareBtn.setEnabled(true);
        prepareBtn.setVisibility(View.VISIBLE);

        voteView.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);

        for (YHSUserView userView : seatViews.values()) {
            userView.hideStatus();
            userView.hideScore();
        }

        // Totals restart at zero, and the owner icon is drawn again because hideStatus cleared
        // every seat above.
        for (ItemPlayer player : players.values()) {
            player.score = 0;
            if (ownerId == player.playerId) {
                YHSUserView userView = seatViews.get(player.seatNum);
                userView.showOwnerIcon();
            }
        }

        deskView.clearCards();
        deskView.showList();

        cardAdapter.setCards(null);
        cardList.setVisibility(View.GONE);

        voicePlayer.setState(VoiceController.STATE_VOICE_READY);
        setVoiceEnable(true);
        voiceView.setInputEnable(true);
        voiceView.setLabel("按住说话", TextView.BufferType.NORMAL);
    }

    @Override
    public void onTick() {
        // countDown-- tests the old value, so a countdown started at 10 shows 9 down to 0 and
        // stops on the following tick, eleven ticks in all. On stop, an onListenerVoting countdown
        // in room type 2 submits the current vote selection.
        if (countDown-- <= 0) {
            if (countDownKey != null && "onListenerVoting".equals(countDownKey)) {
                if (getRoomType() == 2) {
                    voteAdapter.submitVote();
                }
            }
            stopCountDown();
        } else {
            // At one second left, a teller with a recording not yet sent uploads it with the
            // chosen card id, or 0 when none is chosen; voiceSent stops a second upload from here
            // or from onVoiceRecorded.
            if (countDown == 1) {
                if (teller != null && selfPlayer.playerId == teller.tellePlayerId
                        && pendingVoicePath != null && !voiceSent) {
                    voicePlayer.uploadVoice(selectedCard == null ? 0 : selectedCard.cardId, pendingVoicePath);
                    voiceSent = true;
                }
            }
            // The five-second warning plays in every countdown except the round result display.
            if (countDown == 5 && !"onRoundResultShow".equals(countDownKey)) {
                soundEffect.playSound(SoundEffectController.SOUND_COUNT_DOWN_5S);
            }
            countDownText.setText(String.valueOf(countDown));
        }
    }

    private void setVoiceEnable(final boolean enabled) {
        // Posted to mainHandler, so it runs after the current work and reads teller at that later
        // moment. Enabled input uses one text color for the teller and another for everyone else;
        // disabled input uses a third.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                voiceView.setVoiceEnable(enabled);
                if (enabled) {
                    if (teller != null && selfPlayer.playerId == teller.tellePlayerId) {
                        voiceView.setTextColor(0xffffffff);
                    } else {
                        voiceView.setTextColor(0xff763d35);
                    }
                } else {
                    voiceView.setTextColor(0xff686f73);
                }
            }
        });
    }

    /**
     * 进入弃牌阶段
     */
    private void enterDiscardPhase() {
        // Runs when a teller is announced: the seat area and the hand come back, the vote grid
        // learns whose card belongs to the teller, and only the teller's seat keeps the
        // storytelling icon.
        voteView.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);

        deskView.showList();

        cardList.setVisibility(View.VISIBLE);

        dragCallback.setCards(cards);
        cardAdapter.setCards(cards);

        // 0 is passed when no teller is known.
        voteAdapter.setCurrentPlayerId(teller == null ? 0 : teller.tellePlayerId);

        for (YHSUserView userView : seatViews.values()) {
            userView.hideStatus();
        }

        // The icon is skipped when the teller has no seat number above 0, which happens after
        // restoreRoomData found no seated teller.
        if (teller != null && teller.seatNum > 0) {
            YHSUserView userView = seatViews.get(teller.seatNum);
            userView.showStorytellingIcon();
        }

        // The teller cannot vote, must drag a card before speaking and gets a type 5 desk item,
        // the same type handleTellerVoiceEnd later adds for listeners.
        if (teller != null && teller.tellePlayerId == selfPlayer.playerId) {
            // 提示当前轮为本人的牌
            voteAdapter.setVoteLocked(true);

            prepareBtn.setText("确定");
            prepareBtn.setEnabled(false);
            prepareBtn.setVisibility(View.GONE);
            voiceView.enterTellerMode();
            voiceView.setLabel("请拖动卡牌提交", TextView.BufferType.NORMAL);
            // If the voice button is still held, the server is told speaking ended, because voice
            // input is disabled a few lines below.
            if (voiceView.isPressed()) {
                // if the voice view is being pressed when entering discard phrase
                gameApi.voiced(selfPlayer.playerId, roomId);
            }
            setVoiceEnable(false);

            bulletinText.setText("请提交一张卡牌，并用语音描述它");
            ListItem item = new ListItem();
            item.type = 5;
            deskView.addCardData(item);
            View commitBtn = findViewById(R.id.commit_card_btn);
            if (commitBtn != null) {
                commitBtn.setEnabled(true);
            }
            showTipAtCard("选择一张你想要描述的卡牌");
            showDiscardGuide();
        } else {
            // 提示当前轮为他人的牌
            voteAdapter.setVoteLocked(false);

            voicePlayer.setState(VoiceController.STATE_VOICE_READY);
            prepareBtn.setText("确定");
            prepareBtn.setEnabled(false);
            prepareBtn.setVisibility(View.GONE);
            bulletinText.setText("请等待说书人提交卡牌");

            voiceView.setLabel("按住说话", TextView.BufferType.NORMAL);
            setVoiceEnable(true);

            ListItem item = new ListItem();
            SpannableStringBuilder text = buildVoteResultText();
            if (text != null) {
                item.type = 4;
                item.styledText = text;
                deskView.addCardData(item);
            }
        }
    }

    /**
     * 构建上轮投票结果
     */
    protected SpannableStringBuilder buildVoteResultText() {
        // Builds a header for round roundIndex - 1, then one line per player whose cards got at
        // least one vote: the owner's seat, a teller tag when it matches lastTeller, an arrow
        // image and the voter seats joined by commas. Example: seat 2 voted by seats 1 and 4 gives
        // details " 1,4,", trimmed to " 1,4", and the line "2  " with the arrow drawn over its
        // last space, then " 1,4". Returns null when there is no round result.
        SpannableStringBuilder text = null;
        if (roundOver != null && roundOver.players != null
                && roundOver.players.size() >= 1) {
            text = new SpannableStringBuilder("第");
            text.append(String.valueOf(roundIndex - 1));
            text.append("轮投票结果:");
            for (ItemPlayerRoundScore score : roundOver.players) {
                if (score == null || score.discardInfos == null
                        || score.discardInfos.size() < 1) {
                    continue;
                }
                StringBuilder details = null;
                for (ItemPlayerRoundScore.ItemDisCard disCard : score.discardInfos) {
                    if (disCard == null || disCard.votedPlayers == null
                            || disCard.votedPlayers.size() < 1) {
                        continue;
                    }
                    for (ItemPlayer player : disCard.votedPlayers) {
                        if (player == null) {
                            continue;
                        }
                        if (details == null) {
                            details = new StringBuilder(" ");
                            details.append(player.seatNum);
                        } else {
                            details.append(player.seatNum);
                        }

                        details.append(",");
                    }
                }
                // A player whose cards got no votes leaves details null and gets no line.
                if (details != null && details.length() > 0) {
                    text.append("\n");
                    if (lastTeller != null && lastTeller.tellePlayerId == score.playerId) {
                        text.append(String.valueOf(score.seatNum));
                        text.append("(说书人)  ");
                    } else {
                        text.append(String.format("%d  ", score.seatNum));
                    }

                    // The span covers the last appended character, the second trailing space, and
                    // draws the arrow image over it.
                    text.setSpan(new ImageSpan(this, R.drawable.vote_arrow),
                            text.length() -1, text.length(),
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The final character dropped here is the trailing comma left by the voter
                    // loop.
                    text.append(details.subSequence(0, details.length() - 1));
                }
            }
        }
        return text;
    }

    /**
     * 处理说书人说话结束
     */
    private void handleTellerVoiceEnd() {
        // The teller's description is over, so the pending path and sent flag are reset for the
        // next round.
        pendingVoicePath = null;
        voiceSent = false;

        // Listeners get a type 5 desk item plus the teller's voice item with the teller's avatar,
        // and the description plays at once. The teller instead has voice input locked while
        // listeners choose.
        if (tellerVoiceEnd.playerId != selfPlayer.playerId) {
            List<ListItem> list = new ArrayList<ListItem>();
            ListItem item = new ListItem();
            item.type = 5;
            list.add(item);

            ListItem voiceItem = new ListItem();
            voiceItem.type = 2;
            voiceItem.voiceUrl = tellerVoiceEnd.voiceUrl;
            voiceItem.voiceDuration = tellerVoiceEnd.voiceDuration;
            if (teller != null) {
                ItemPlayer player = players.get(teller.seatNum);
                if (player != null) {
                    voiceItem.avatarUrl = player.avatarUrl;
                }
            }
            list.add(voiceItem);

            deskView.setCardList(list);
            setVoiceEnable(true);
            playVoice(tellerVoiceEnd.voiceUrl, tellerVoiceEnd.voiceDuration);
        } else {
            voicePlayer.setState(VoiceController.STATE_VOICE_READY);

            voiceView.setLabel("暂时不能说话", TextView.BufferType.NORMAL);
            setVoiceEnable(false);
            voiceView.setInputEnable(false);
            prepareBtn.setVisibility(View.GONE);
            guideManager.hideTip();
            guideManager.hideTapHand();
        }
    }

    private void playVoice(String path, long duration) {
        LogUtils.logger.debug("playVoice " + path);
        // Empty paths and non-positive durations are skipped without playing anything.
        if (TextUtils.isEmpty(path) || duration <= 0) {
            return;
        }
        voicePlayer.playVoice(path);
    }

    /**
     * 停止播放语音
     */
    private void stopVoicePlayback() {
        deskView.stopVoiceAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no live GameConnection the activity closes before any other setup.
        if (!GameConnection.getInstance().isConnected()) {
            finish();
            return;
        }
        final Window window = getWindow();
        int flags = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        window.setSoftInputMode(flags);

        // requestWindowFeature only works before content is added to the window, so the title
        // removal and fullscreen flags are set here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        room9Enabled = getIntent().getBooleanExtra("room_9_enabled", false);

        // A normal entry brings a ResultEnterRoom under "result"; a reconnect brings a
        // RouteResultReEnterRoom under "result_re_enter_room", whose fields are rebuilt here and
        // whose views are redrawn later in onStateSwitched.
        ResultEnterRoom obj = (ResultEnterRoom) bundle.get("result");

        if (obj != null) {
            List<ItemPlayer> list = obj.players;
            roomId = obj.roomId;
            ownerId = obj.ownerId;

            if (list != null && list.size() > 0) {
                for (ItemPlayer player : list) {
                    // Player id 0 marks an empty seat and is skipped; the local player is the
                    // entry whose id matches the stored user id.
                    if (player.playerId != 0) {
                        players.put(player.seatNum, player);
                        if (player.playerId == UserPrefs.getUserIdAsLong()) {
                            selfPlayer = player;
                        }
                    }

                }
            }
        } else {
            RouteResultReEnterRoom reEnterRoom = (RouteResultReEnterRoom) bundle
                    .get("result_re_enter_room");
            if (reEnterRoom != null) {
                restoreRoomData(reEnterRoom);
            }
        }

        // The number font is loaded here for the countdown digits and the score drawing done
        // through showScore.
        typeface = Typeface.createFromAsset(getAssets(), "game_num_font.ttf");
        smallScreen = DisplayUtils.isSmallScreen();
        guideEnabled = PrefsHelper.getGameGuide(YhsGameActivity.this, 1);
        Analytics.reportEventWithKeyValue(YhsGameActivity.this, "dev_enter_room", "roomType", String.valueOf(getRoomType()));
    }

    private void restoreRoomData(RouteResultReEnterRoom resultReEnterRoom) {
        // Rebuilds fields from reconnect data without touching seat views. Open floating layers
        // are closed first, then the room, owner, round, players, hand and teller are copied;
        // restoreGameStage redraws the views afterwards.
        if (resultReEnterRoom == null || resultReEnterRoom.baseData == null) {
            return;
        }

        if (contentView != null) {
            if (playerMenuView != null) {
                contentView.removeView(playerMenuView);
                playerMenuView = null;
            }
            if (cardPagerView != null) {
                contentView.removeView(cardPagerView);
                cardPagerView = null;
            }
            if (overlayView != null) {
                contentView.removeView(overlayView);
                overlayView = null;
            }

            if (voteDetailView != null) {
                contentView.removeView(voteDetailView);
                voteDetailView = null;
            }
        }

        roomId = resultReEnterRoom.baseData.roomId;
        ownerId = resultReEnterRoom.baseData.ownerId;
        roundIndex = resultReEnterRoom.baseData.currRoundId;

        List<ItemPlayer> list = resultReEnterRoom.baseData.players;

        // players is cleared only when the server sent a non-empty list, so an empty list keeps
        // the previous seats.
        if (list != null && list.size() > 0) {
            players.clear();
            for (ItemPlayer player : list) {
                if (player == null) {
                    continue;
                }
                if (player.playerId != 0) {
                    players.put(player.seatNum, player);
                    if (player.playerId == UserPrefs.getUserIdAsLong()) {
                        selfPlayer = player;
                    }
                }
            }
        }

        cards = resultReEnterRoom.baseData.cards;
        // The teller is rebuilt from its player id alone; its seat is found among the seated
        // players and stays unset when that id is not seated.
        teller = new RouteResultTeller();
        teller.tellePlayerId = resultReEnterRoom.baseData.tellerPlayerId;

        for (ItemPlayer player : players.values()) {
            if (player == null) {
                continue;
            }
            if (player.playerId == resultReEnterRoom.baseData.tellerPlayerId) {
                teller.seatNum = player.seatNum;
            }
        }
    }

    private void restoreGameStage(final RouteResultReEnterRoom reEnterRoom) {
        // Two runnables are posted in order on the same handler, so the common setup below
        // finishes before the stage runnable runs. Stages 1 to 4 are describe, submit, vote and
        // vote finished; any other value is treated as waiting.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (guideManager != null) {
                    dismissDiscardGuide();
                }
                if (isFinishing()) {
                    return;
                }

                if (reEnterRoom == null || reEnterRoom.baseData == null) {
                    return;
                }

                roomMatch = reEnterRoom.baseData.isRoomMatch;

                for (ItemPlayer itemPlayer : players.values()) {
                    if (itemPlayer == null) {
                        continue;
                    }
                    // Trustee and self marks are redrawn on both seat sets from each player's
                    // isRobot flag.
                    updateSeatRole(itemPlayer.playerId, itemPlayer.seatNum, itemPlayer.isRobot == 1);
                }

                // Stages outside 1 to 4 leave the game in PREPARE and skip the hand and vote grid
                // setup.
                if (reEnterRoom.baseData.currGameStage > 4
                        || reEnterRoom.baseData.currGameStage <= 0) {
                    gameState = Constant.GameState.PREPARE;
                } else {
                    cardAdapter.setCards(cards);
                    voteAdapter.setCurrentPlayerId(reEnterRoom.baseData.tellerPlayerId);
                    // discardInfos holds the cards this player already submitted;
                    // allPlayerDiscardInfo, when present, fills the vote grid with the table
                    // cards.
                    if (reEnterRoom.baseData.discardInfos != null
                            && reEnterRoom.baseData.discardInfos
                            .size() > 0) {
                        voteAdapter.addVotedCards(reEnterRoom.baseData.discardInfos);


                    }
                    if (reEnterRoom.baseData.allPlayerDiscardInfo != null) {
                        voteAdapter.startRound(reEnterRoom.baseData.allPlayerDiscardInfo, getRoomType());
                    }

                    // In stages 1 and 2 the teller is marked on the seat area; from stage 3 on it
                    // is marked on the vote seats.
                    if (reEnterRoom.baseData.currGameStage < 3) {
                        for (YHSUserView userView : seatViews.values()) {
                            if (userView == null) {
                                continue;
                            }
                            userView.statusIcon.setVisibility(View.INVISIBLE);
                        }
                        if (teller != null && teller.seatNum > 0) {
                            YHSUserView userView = seatViews.get(teller.seatNum);
                            userView.showStorytellingIcon();
                        }
                    } else {
                        if (reEnterRoom.baseData.currGameStage >= 3) {
                            if (teller != null && teller.seatNum > 0) {
                                YHSUserView userView = voteSeatViews.get(teller.seatNum);
                                userView.showStorytelling();
                            }
                        }
                    }

                    gameBack.setVisibility(View.GONE);
                    countDownView.setVisibility(View.VISIBLE);
                    bottomBg.setImageResource(R.drawable.desk_nor_bg);

                    if (selfPlayer.playerId == teller.tellePlayerId) {
                        voiceView.enterTellerMode();
                    } else {
                        voiceView.exitTellerMode();
                    }
                }

                // The desk is emptied here; the stage runnable posted next refills it.
                if (deskView != null) {
                    deskView.clearCards();
                }
                voiceView.setInputEnable(true);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (reEnterRoom == null || reEnterRoom.baseData == null) {
                    return;
                }

                switch (reEnterRoom.baseData.currGameStage) {
                    case 1: {
                        // 描述卡牌阶段
                        gameState = Constant.GameState.PLAYING;
                        voteView.setVisibility(View.GONE);
                        userLayout.setVisibility(View.VISIBLE);
                        deskView.showList();

                        refreshScoreboard();
                        // A teller who already submitted a card gets it back as selectedCard, so a
                        // later upload carries its id, plus the send button and the desk items for
                        // the card and any recorded description. A teller who has not submitted
                        // gets the hand back for dragging, as in enterDiscardPhase.
                        if (teller != null && teller.tellePlayerId == selfPlayer.playerId) {
                            // 提示当前轮为本人的牌
                            voteAdapter.setVoteLocked(true);

                            prepareBtn.setText("确定");
                            prepareBtn.setEnabled(false);
                            bulletinText.setText("请提交一张卡牌，并用语音描述它");
                            if (reEnterRoom.baseData.discardInfos != null
                                    && reEnterRoom.baseData.discardInfos
                                    .size() > 0) {
                                // 已提交卡牌
                                voicePlayer.setState(VoiceController.STATE_VOICE_DESC);
                                prepareBtn.setVisibility(View.VISIBLE);
                                voiceView.setLabel("按住描述卡牌", TextView.BufferType.NORMAL);
                                setVoiceEnable(true);
                                cardList.setVisibility(View.GONE);
                                List<ListItem> cardList = new ArrayList<ListItem>();

                                ListItem voiceListItem = new ListItem();
                                voiceListItem.type = 0;
                                ItemCard discardCard = reEnterRoom.baseData.discardInfos.get(0);
                                if (discardCard != null) {
                                    selectedCard = discardCard;
                                    voiceListItem.imageUrl = discardCard.cardUrl;
                                }
                                cardList.add(voiceListItem);

                                if (!TextUtils.isEmpty(reEnterRoom.baseData.voiceUrl)
                                        && reEnterRoom.baseData.voiceDuration > 0) {
                                    ListItem item = new ListItem();
                                    item.type = 2;
                                    item.voiceUrl = reEnterRoom.baseData.voiceUrl;
                                    item.voiceDuration = reEnterRoom.baseData.voiceDuration;
                                    if (teller != null) {
                                        ItemPlayer player = players.get(teller.seatNum);
                                        if (player != null) {
                                            item.avatarUrl = player.avatarUrl;
                                        }
                                    }
                                    cardList.add(item);
                                }

                                deskView.setCardList(cardList);
                            } else {
                                // 尚未提交卡牌
                                prepareBtn.setVisibility(View.GONE);
                                voiceView.setLabel("请拖动卡牌提交", TextView.BufferType.NORMAL);
                                setVoiceEnable(false);
                                cardList.setVisibility(View.VISIBLE);

                                ListItem listItem = new ListItem();
                                listItem.type = 5;
                                deskView.addCardData(listItem);

                                View commitBtn = findViewById(R.id.commit_card_btn);
                                if (commitBtn != null) {
                                    commitBtn.setEnabled(true);
                                }
                            }
                        } else {
                            // 提示当前轮为他人的牌
                            voteAdapter.setVoteLocked(false);

                            // Listeners wait for the teller as in enterDiscardPhase, but without
                            // the previous round's summary.
                            voicePlayer.setState(VoiceController.STATE_VOICE_READY);
                            prepareBtn.setText("确定");
                            prepareBtn.setEnabled(false);
                            prepareBtn.setVisibility(View.GONE);
                            cardList.setVisibility(View.VISIBLE);
                            bulletinText.setText("请等待说书人提交卡牌");

                            voiceView.setLabel("按住说话", TextView.BufferType.NORMAL);
                            setVoiceEnable(true);
                        }
                        voteAdapter.notifyDataSetChanged();
                    }
                    break;
                    case 2: {
                        // 提交卡牌阶段
                        gameState = Constant.GameState.PLAYING;
                        voteView.setVisibility(View.GONE);
                        userLayout.setVisibility(View.VISIBLE);
                        deskView.showList();

                        refreshScoreboard();
                        // In stage 2 the description is already done, so the teller's voice stays
                        // locked and only the submitted card and description are put back on the
                        // desk.
                        if (teller != null
                                && teller.tellePlayerId == selfPlayer.playerId) {
                            // 提示当前轮为本人的牌
                            voicePlayer.setState(VoiceController.STATE_VOICE_DESC);
                            voteAdapter.setVoteLocked(true);
                            prepareBtn.setText("确定");
                            prepareBtn.setEnabled(false);
                            prepareBtn.setVisibility(View.GONE);
                            voiceView.setLabel("暂时不能说话", TextView.BufferType.NORMAL);
                            setVoiceEnable(false);

                            bulletinText.setText("请提交一张卡牌，并用语音描述它");
                            if (reEnterRoom.baseData.discardInfos != null
                                    && reEnterRoom.baseData.discardInfos
                                    .size() > 0) {
                                cardList.setVisibility(View.GONE);
                                List<ListItem> cardList = new ArrayList<ListItem>();
                                ListItem listItem = new ListItem();
                                listItem.type = 0;
                                ItemCard discardCard = reEnterRoom.baseData.discardInfos.get(0);
                                if (discardCard != null) {
                                    listItem.imageUrl = discardCard.cardUrl;
                                }
                                cardList.add(listItem);

                                if (!TextUtils.isEmpty(reEnterRoom.baseData.voiceUrl)
                                        && reEnterRoom.baseData.voiceDuration > 0) {
                                    ListItem item = new ListItem();
                                    item.type = 2;
                                    item.voiceUrl = reEnterRoom.baseData.voiceUrl;
                                    item.voiceDuration = reEnterRoom.baseData.voiceDuration;
                                    if (teller != null) {
                                        ItemPlayer player = players.get(teller.seatNum);
                                        if (player != null) {
                                            item.avatarUrl = player.avatarUrl;
                                        }
                                    }
                                    cardList.add(item);
                                }

                                deskView.setCardList(cardList);
                            }
                        } else {
                            cardList.setVisibility(View.VISIBLE);
                            // 提示当前轮为他人的牌
                            if (reEnterRoom.baseData.voteCardInfos != null
                                    && reEnterRoom.baseData.voteCardInfos
                                    .size() > 0) {
                                voteAdapter.setVoteLocked(true);
                            } else {
                                voteAdapter.setVoteLocked(false);
                            }
                            voicePlayer.setState(VoiceController.STATE_VOICE_READY);
                            prepareBtn.setText("确定");
                            prepareBtn.setEnabled(false);
                            prepareBtn.setVisibility(View.GONE);
                            bulletinText.setText("请提交与说书人描述最接近的牌");

                            voiceView.setLabel("按住说话", TextView.BufferType.NORMAL);
                            setVoiceEnable(true);

                            // Listeners get the same desk items handleTellerVoiceEnd builds, a
                            // type 5 item and the teller's description, with the avatar looked up
                            // in the reconnect player list.
                            List<ListItem> cardList = new ArrayList<ListItem>();
                            ListItem listItem = new ListItem();
                            listItem.type = 5;
                            cardList.add(listItem);

                            ListItem item = new ListItem();
                            item.type = 2;
                            item.voiceUrl = reEnterRoom.baseData.voiceUrl;
                            item.voiceDuration = reEnterRoom.baseData.voiceDuration;
                            if (teller != null) {
                                for (ItemPlayer player : reEnterRoom.baseData.players) {
                                    if (player == null) {
                                        continue;
                                    }
                                    if (player.playerId == reEnterRoom.baseData.tellerPlayerId) {
                                        item.avatarUrl = player.avatarUrl;
                                    }
                                }
                            }
                            cardList.add(item);
                            deskView.setCardList(cardList);

                            // Same committing badges as message 5.
                            for (ItemPlayer player : players.values()) {
                                YHSUserView userView = seatViews.get(player.seatNum);
                                if (userView != null && teller != null && player.playerId != teller.tellePlayerId) {
                                    userView.actionStatusIcon.setImageResource(R.drawable.game_card_committing);
                                    userView.actionStatusIcon.setVisibility(View.VISIBLE);
                                }
                            }

                            if (teller != null && teller.tellePlayerId != selfPlayer.playerId) {
                                View commitBtn = findViewById(R.id.commit_card_btn);
                                if (commitBtn != null) {
                                    commitBtn.setEnabled(true);
                                }
                            }
                        }
                        voteAdapter.notifyDataSetChanged();
                    }
                    break;
                    case 3: {
                        // 投票阶段
                        gameState = Constant.GameState.VOTE;
                        deskView.showList();

                        userLayout.setVisibility(View.GONE);
                        deskView.showList();

                        voteView.setVisibility(View.VISIBLE);
                        cardList.setVisibility(View.GONE);
                        prepareBtn.setVisibility(View.GONE);

                        for (ItemPlayer player : players.values()) {
                            YHSUserView userView = voteSeatViews.get(player.seatNum);
                            if (userView != null) {
                                userView.voiceIcon.setVisibility(View.GONE);
                                userView.loadAvatar(player.avatarUrl);
                                if (teller != null && teller.tellePlayerId == player.playerId) {
                                    userView.showStorytelling();
                                } else {
                                    userView.actionStatusIcon
                                            .setImageResource(R.drawable.game_card_committing);
                                    userView.actionStatusIcon.setVisibility(View.VISIBLE);
                                }
                                if (player.playerId == selfPlayer.playerId) {
                                    userView.meIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (reEnterRoom.baseData.voteCardInfos != null
                                && reEnterRoom.baseData.voteCardInfos.size() > 0) {
                            voteAdapter.setVoteLocked(true);
                        } else {
                            voteAdapter.setVoteLocked(false);
                        }
                        voicePlayer.setState(VoiceController.STATE_VOICE_READY);
                        if (teller != null && teller.tellePlayerId == selfPlayer.playerId) {
                            // 提示当前轮为本人的牌
                            voiceView.setInputEnable(false);
                            voteAdapter.setVoteLocked(true);
                            voiceView.setLabel("暂时不能说话", TextView.BufferType.NORMAL);
                            setVoiceEnable(false);
                        } else {
                            voiceView.setLabel("按住说话", TextView.BufferType.NORMAL);
                            setVoiceEnable(true);
                        }
                        voteAdapter.notifyDataSetChanged();
                    }
                    break;
                    case 4: {
                        // 投票阶段结束
                        cardList.setVisibility(View.GONE);
                        deskView.showList();

                        voteView.setVisibility(View.VISIBLE);
                        userLayout.setVisibility(View.GONE);

                        lastTeller = teller;
                        prepareBtn.setVisibility(View.GONE);

                        bulletinText.setText("所有人投票完毕，现在公布投票结果");
                        voiceView.setLabel("按住说话", TextView.BufferType.NORMAL);
                        setVoiceEnable(true);
                        voiceView.setInputEnable(true);
                        voicePlayer.setState(VoiceController.STATE_VOICE_READY);

                        roundOver = new RouteResultRoundOver();
                        roundOver.players = reEnterRoom.baseData.roundResults;
                        voteAdapter.notifyDataSetChanged();
                        voteAdapter.showRoundResult(true, roundOver);

                        // Same unique-top highlight rule as message 9.
                        if (roundOver != null && roundOver.players != null
                                && roundOver.players.size() > 0) {
                            int maxScore = -1;
                            int maxNumber = 0;
                            for (ItemPlayerRoundScore isc : roundOver.players) {
                                if (isc == null) {
                                    continue;
                                }
                                if (isc.roundScore > maxScore) {
                                    maxScore = isc.roundScore;
                                    maxNumber = 1;
                                } else if (isc.roundScore == maxScore) {
                                    maxNumber++;
                                }

                            }

                            for (ItemPlayerRoundScore isc : roundOver.players) {
                                if (isc == null) {
                                    continue;
                                }
                                YHSUserView userView = voteSeatViews.get(isc.seatNum);
                                ItemPlayer itemPlayer = players.get(isc.seatNum);
                                if (itemPlayer != null) {
                                    userView.loadAvatar(itemPlayer.avatarUrl);
                                }
                                if (userView != null) {
                                    userView.actionStatusIcon.setVisibility(View.INVISIBLE);
                                    userView.showScore(typeface, isc.roundScore, true, maxNumber == 1 && maxScore == isc.roundScore);
                                }
                            }
                        }
                        for (ItemPlayer player : players.values()) {
                            YHSUserView userView = seatViews.get(player.seatNum);
                            if (userView != null) {
                                userView.actionStatusIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
                    // Waiting room: after the full reset, ready marks are redrawn from each
                    // player's ready flag, and the ready button hides when the local player is
                    // already ready.
                    default: {
                        resetRoomState();
                        for (ItemPlayer player : players.values()) {
                            if (player == null) {
                                continue;
                            }
                            YHSUserView userView = seatViews.get(player.seatNum);
                            if (player.ready == 1) {
                                userView.showPrepared();

                                if (player.playerId == selfPlayer.playerId) {
                                    prepareBtn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;
                }
                // Reached after every stage branch, the waiting default included; only the early
                // returns above skip the confirmation.
                gameApi.confirmReenterRoom(roomId);
            }
        });
    }

    // 底部弹窗
    @Override
    public void showInputDialog() {
        // Bottom sheet with a text field for bullet chat; the keyboard is hidden when it closes,
        // through both the dialog's dismiss listener and the content callback.
        final BottomDialog inputDialog = new BottomDialog(YhsGameActivity.this, R.layout.dialog_input_layout,
                R.style.Translucent_dialog, Gravity.BOTTOM, null);
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(YhsGameActivity.this);
            }
        });

        inputDialog.attachContent(new BottomDialog.DialogCallback() {

            EditText editText;

            @Override
            public void onDismiss() {
                KeyboardUtils.hideSoftInputFrom(editText);
            }

            @Override
            public void onContentCreated(View content) {
                editText = (EditText) content.findViewById(R.id.edit);
                editText.addTextChangedListener(new TextWatcher() {

                    private CharSequence previous;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // The text before each edit is kept so an edit that runs too long can be
                        // rolled back.
                        this.previous = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An edit that pushes the display length past 40 is reverted to the saved
                        // text and a toast explains the limit.
                        if (StringUtils.getDisplayLength(s) > 40) {
                            editText.setText(previous);
                            ToastUtils.showToast("弹幕最多支持20个汉字");
                        }
                    }
                });
                // The keyboard opens after a 200 ms delay.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showSoftInput(editText);
                    }
                }, 200);
                content.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The length test runs on the raw text; the message sent is trimmed and
                        // passed through StringUtils.removeWhitespace first.
                        if (editText.getText() != null && editText.getText().toString().length() >= 1) {
                            gameApi.sendChat(selfPlayer.playerId, roomId,
                                    StringUtils.removeWhitespace(editText.getText().toString().trim()));
                            inputDialog.dismiss();
                        } else {
                            ToastUtils.showToast("啥都没写下，请重新输入");
                        }
                    }
                });
            }
        });
        inputDialog.show();
    }

    private View gameBack;
    private ImageView bottomBg;
    protected Typeface typeface;

    /**
     * Looks up and wires the views. seatViews and typeface are read here, so the seat views must
     * already be bound and the font loaded before this runs.
     */
    protected void initViews() {
        // android.R.id.content is the FrameLayout that holds the activity layout, so views added
        // to it draw above that layout.
        contentView = (FrameLayout) getWindow().getDecorView().findViewById(
                android.R.id.content);
        voiceView = (VoiceView) findViewById(R.id.voice_view);
        voiceView.setVoiceCallback(this);

        gameBack = findViewById(R.id.game_back);
        bottomBg = (ImageView) findViewById(R.id.bottom_view_bg);
        countDownView = (TextView) findViewById(R.id.count_down);
        countDownText = (TextView) findViewById(R.id.count_down_txt);
        countDownText.setTypeface(typeface, Typeface.ITALIC);
        gameBack.setOnClickListener(this);
        findViewById(R.id.game_setting).setOnClickListener(this);
        // Immersive sticky mode is set only on devices with a navigation bar; hideSystemBars
        // reapplies it on each touch.
        if (UiUtils.hasNavigationBar(YhsGameActivity.this)) {
            systemView = (SystemView) findViewById(R.id.SV);
            systemView.setActivity(YhsGameActivity.this);
            systemView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            systemView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        matchBtn = (TextView) findViewById(R.id.game_match_btn);
        matchBtn.setOnClickListener(this);
        gameState = Constant.GameState.PREPARE;
        // The isCreate extra marks a room made by hand, which starts unmatched with the match
        // button shown; other rooms are reported as auto-created and start as matching. Both
        // events report the seat count as roomType.
        if (getIntent().getBooleanExtra("isCreate", false)) {
            Map<String, String> params = new HashMap<>();
            params.put("createType", "manual");
            params.put("roomType", String.valueOf(seatViews.size()));
            Analytics.reportEventWithMap(getApplicationContext(),
                    "yhs_create_room", params);
            roomMatch = false;
            matchBtn.setVisibility(View.VISIBLE);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("createType", "auto");
            params.put("roomType", String.valueOf(seatViews.size()));
            Analytics.reportEventWithMap(getApplicationContext(),
                    "yhs_create_room", params);
            roomMatch = true;
        }
        bulletinText = (TextView) findViewById(R.id.game_bulletin_board);
        bulletinText.setText("房间号：" + roomId);

        prepareBtn = (TextView) findViewById(R.id.game_prepare_btn);
        sendProgress = (ProgressBar) findViewById(R.id.send_progress);
        prepareBtn.setOnClickListener(this);
        userLayout = findViewById(R.id.user_layout);// 放置头像的区域

        voteView = findViewById(R.id.vote_view);

        // Seats present at entry get their self, owner, ready and avatar marks.
        if (players.size() > 0) {
            for (ItemPlayer player : players.values()) {
                if (player == null) {
                    continue;
                }
                YHSUserView userView = seatViews.get(player.seatNum);
                if (selfPlayer.playerId == player.playerId) {
                    userView.meIcon.setVisibility(View.VISIBLE);
                }
                if (ownerId == player.playerId) {
                    userView.showOwnerIcon();
                }
                if (player.ready == 1) {
                    userView.showPrepared();
                }
                userView.loadAvatar(player.avatarUrl);
            }
        }

        cardList = (CardRecyclerView) findViewById(R.id.card_list);
        cardList.setPaddingTop(smallScreen);
        // A single horizontal row for the hand.
        cardList.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL));
        cardList.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                outRect.left = UiUtils.dpToPx(YhsGameActivity.this, 3);
            }

        });

        // cardAdapter, dragCallback and voteAdapter all start on the same cards list object.
        cardAdapter = new CardAdapter(YhsGameActivity.this, cards, smallScreen);
        cardList.setAdapter(cardAdapter);
        dragCallback = new CardDragCallback(cardAdapter, cards);

        dragCallback.setDragListener(new CardDragCallback.DragListener() {

            @Override
            public boolean isInTarget(float x, float y) {
                // The drop point is shifted by the offsets recorded when the drag started before
                // it is tested against the desk target.
                return UiUtils.isPointInView(getDragTargetView(), x + touchOffsetX, y
                        + touchOffsetY);
            }

            @Override
            public void onDragCompleted() {
                // Is the selected card dragged to the right pos?
                if (selectedCard != null) {
                    // The card goes on the desk first; it is drawn into the target and committed
                    // only when getDragTargetView returns a view.
                    deskView.addCard(selectedCard);
                    ImageView imageView = getDragTargetView();
                    if (imageView != null) {
                        imageView.setBackgroundResource(R.drawable.game_commited_card_bg);
                        ImageLoader.loadImage(YhsGameActivity.this, selectedCard.cardUrl, imageView,
                                R.drawable.card_load_error, R.drawable.card_load_error);
                        commitCard(selectedCard);
                    }
                }
            }
        });
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(cardList);

        cardList.addOnItemTouchListener(new ItemGestureListener(YhsGameActivity.this,
                new ItemGestureListener.ItemGestureCallback() {

                    @Override
                    public void onItemClick(View view, int position) {
                        showCardPager(position);
                    }

                    @Override
                    public void onItemMoveStart(View view, int position,
                                                RecyclerView.ViewHolder vh, MotionEvent event) {
                        if (vh != null) {
                            // The card under the finger becomes selectedCard and remembers its
                            // index; the offsets are the touch point minus the card image's screen
                            // position.
                            selectedCard = cards.get(position);
                            if (selectedCard == null) {
                                return;
                            }
                            selectedCard.position = position;
                            CardAdapter.ViewHolder holder = (CardAdapter.ViewHolder) vh;
                            ImageView cardImage = holder.cardImage;
                            int[] location = new int[2];
                            cardImage.getLocationOnScreen(location);
                            int startX = location[0];
                            int startY = location[1];

                            touchOffsetX = event.getX() - startX;
                            touchOffsetY = event.getY() - startY;
                        }

                        dismissDiscardGuide();
                        // The drag is started through the ItemTouchHelper as soon as the move
                        // begins.
                        touchHelper.startDrag(vh);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }

                    @Override
                    public void onItemMoveEnd(View view, int position, RecyclerView.ViewHolder vh,
                                              MotionEvent event) {

                    }
                }));

        voteList = (RecyclerView) findViewById(R.id.card_vote_list);
        // Three-column grid for the table cards.
        voteList.setLayoutManager(new GridLayoutManager(YhsGameActivity.this, 3));
        voteList.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = UiUtils.dpToPx(YhsGameActivity.this, 5);
                outRect.bottom = UiUtils.dpToPx(YhsGameActivity.this, 10);
                outRect.right = UiUtils.dpToPx(YhsGameActivity.this, 5);
            }

        });

        voteAdapter = new VoteAdapter(YhsGameActivity.this, cards, smallScreen);
        voteAdapter.setListener(new VoteAdapter.VoteListener() {

            @Override
            public void onVoteSubmitted(List<Long> list) {
                if (list == null || list.size() < 1) {
                    return;
                }
                // Room type 1 votes for one card. Other types send two ids when exactly two are
                // chosen and otherwise the first one: [7, 9] sends {7, 9}, while [7] and [7, 9,
                // 11] both send {7}. An empty or null list sends nothing.
                if (getRoomType() == 1) {
                    gameApi.vote(selfPlayer.playerId, roomId,
                            new long[]{list.get(0)});
                } else {
                    if (list.size() == 2) {
                        long[] arr = new long[2];
                        arr[0] = list.get(0);
                        arr[1] = list.get(1);
                        gameApi.vote(selfPlayer.playerId, roomId, arr);
                    } else {
                        gameApi.vote(selfPlayer.playerId, roomId,
                                new long[]{list.get(0)});
                    }
                }
            }


            @Override
            public void onCardClicked(String path) {
                deskView.showBigImage(path);
            }

            @Override
            public void onVoteClicked() {
                soundEffect.playSound(SoundEffectController.SOUND_VOTE);
            }

            @Override
            public void onMoreClicked(int x, int y, ItemCard card, ItemPlayerRoundScore disCard) {
                showVoteDetail(x, y, card, disCard);
            }

            @Override
            public void onTalkerChanged(boolean talker) {
                if (talker) {
                    soundEffect.playSound(SoundEffectController.SOUND_FIRST_STEP);
                } else {
                    soundEffect.playSound(SoundEffectController.SOUND_SECOND_STEP);
                }
            }

        });

        voteList.setAdapter(voteAdapter);
    }

    ImageView resultIcon;


    @Override
    public void onUserClick(View v, int seatType, int seatNum) {
        // Empty seats and the local player's own seat open nothing; other seats open the menu at
        // the seat's screen position, with owner actions when the local player owns the room.
        if (players.get(seatNum) == null || players.get(seatNum).playerId == selfPlayer.playerId) {
            return;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        showPlayerMenu(seatType, seatNum, location[0], location[1], ownerId == selfPlayer.playerId);
    }

    private void showPlayerMenu(int seatType, int seatNum, int offsetX, int offsetY, boolean owner) {
        synchronized (YhsGameActivity.this) {
            // Only one menu exists at a time; an open one is removed first.
            if (playerMenuView != null) {
                contentView.removeView(playerMenuView);
                playerMenuView = null;
            }
            // Right-side seats use the right layout placed 165 dp left of the seat, others the
            // left layout 45 dp right of it; both sit 8 dp higher than the seat.
            int layout = seatType == YHSUserView.PositionType.RIGHT.type ? R.layout.game_menu_right : R.layout.game_menu_left;
            playerMenuView = deskView.showPopView(layout, seatType == YHSUserView.PositionType.RIGHT.type ? offsetX
                    - UiUtils.dpToPx(YhsGameActivity.this, 165) : offsetX + UiUtils
                    .dpToPx(YhsGameActivity.this, 45),
                    offsetY - UiUtils.dpToPx(YhsGameActivity.this, 8));

            final ItemPlayer player = players.get(seatNum);
            if (player != null) {
                View changeOwnerBtn = playerMenuView.findViewById(R.id.change_owner_btn);
                View kickOutBtn = playerMenuView.findViewById(R.id.kick_out_btn);
                View addFriend = playerMenuView.findViewById(R.id.btn_add_friend);
                UiUtils.addPressScaleEffect(addFriend);
                addFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The friend request goes out without a callback and the menu stays open.
                        FriendManager friendMgr = new FriendManager(null);
                        friendMgr.sendFriendRequest(player.playerId);
                    }
                });
                // Owner change and kick are offered only while waiting and only to the owner; each
                // closes the menu after sending its request.
                if (gameState.state == Constant.GameState.PREPARE.state) {
                    if (owner) {
                        changeOwnerBtn.setVisibility(View.VISIBLE);
                        kickOutBtn.setVisibility(View.VISIBLE);
                        UiUtils.addPressScaleEffect(changeOwnerBtn);
                        UiUtils.addPressScaleEffect(kickOutBtn);
                        changeOwnerBtn
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        gameApi.ownerChange(selfPlayer.playerId, roomId, player.playerId);
                                        contentView.removeView(playerMenuView);
                                        playerMenuView = null;
                                    }
                                });

                        kickOutBtn
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        gameApi.kickPlayer(roomId, player.playerId, selfPlayer.playerId);
                                        contentView.removeView(playerMenuView);
                                        playerMenuView = null;
                                    }
                                });
                    }
                }
                final View informView = playerMenuView.findViewById(R.id.yhs_inform);
                UiUtils.addPressScaleEffect(informView);
                informView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deskView.showInformDialog(player, roomId);
                        contentView.removeView(playerMenuView);
                        playerMenuView = null;
                    }
                });
                ImageView profile = (ImageView) playerMenuView
                        .findViewById(R.id.menu_profile);
                if (!TextUtils.isEmpty(player.avatarUrl)) {
                    ImageLoader.loadCroppedImage(YhsGameActivity.this, player.avatarUrl, profile,
                            R.drawable.user_profile_default);
                } else {
                    ImageLoader.loadResourceImage(YhsGameActivity.this,
                            R.drawable.user_profile_default, profile,
                            R.drawable.user_profile_default);
                }
                // The name and the gender icon are set only when a name exists; the ID and
                // signature below are always filled, with a default line for an empty signature.
                if (!TextUtils.isEmpty(player.playerName)) {
                    TextView name = (TextView) playerMenuView.findViewById(R.id.name);
                    name.setText(player.playerName);
                    Drawable levelDrawable = getResources().getDrawable(
                            player.sex == 1 ? R.drawable.boy : R.drawable.girl);
                    levelDrawable.setBounds(0, 0, levelDrawable.getMinimumWidth(),
                            levelDrawable.getMinimumHeight());
                    name.setCompoundDrawables(null, null, levelDrawable, null);
                }
                TextView id = ((TextView) playerMenuView.findViewById(R.id.user_id));
                id.setText(String.format("ID:%d", player.playerId));
                ((TextView) playerMenuView.findViewById(R.id.user_signature))
                        .setText(TextUtils.isEmpty(player.signature) ? "这家伙很能说，什么也没写下"
                                : player.signature);
            }

            // A tap anywhere on the menu's root closes it.
            playerMenuView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    contentView.removeView(playerMenuView);
                    playerMenuView = null;
                }

            });
        }
    }

    /**
     * 展示投票结果
     *
     * @param offsetX
     * @param offsetY
     * @param card
     */
    private void showVoteDetail(int offsetX, int offsetY, ItemCard card, ItemPlayerRoundScore score) {
        synchronized (YhsGameActivity.this) {
            // Replaces any open detail popup with one anchored 22 dp above and 4 dp left of the
            // tapped point, showing the card and its voters in a three-column avatar grid.
            if (voteDetailView != null) {
                contentView.removeView(voteDetailView);
                voteDetailView = null;
            }

            LayoutInflater flater = LayoutInflater.from(YhsGameActivity.this);

            voteDetailView = flater.inflate(getDetailLayoutId(), null);

            View wrapper = voteDetailView.findViewById(R.id.vote_detail_wrapper);

            // The cast requires vote_detail_wrapper's parent in the detail layout to be a
            // FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrapper
                    .getLayoutParams();
            params.topMargin = offsetY - UiUtils.dpToPx(YhsGameActivity.this, 22);
            params.leftMargin = offsetX - UiUtils.dpToPx(YhsGameActivity.this, 4);

            wrapper.setLayoutParams(params);

            // The teller's card gets one background color and every other card another.
            if (score != null && teller != null && score.playerId == teller.tellePlayerId) {
                wrapper.setBackgroundColor(0xfff34a4a);
            } else {
                wrapper.setBackgroundColor(0xffffffff);
            }


            ImageLoader.loadImage(YhsGameActivity.this, card.cardUrl,
                    (ImageView) voteDetailView.findViewById(R.id.vote_card),
                    R.drawable.card_load_error, R.drawable.card_load_error);

            voteDetailView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    contentView.removeView(voteDetailView);
                    voteDetailView = null;
                }
            });
            contentView.addView(voteDetailView, new RecyclerView.LayoutParams(-1, -1));
            RecyclerView list = (RecyclerView) voteDetailView
                    .findViewById(R.id.vote_card_detail_list);
            list.setLayoutManager(new GridLayoutManager(YhsGameActivity.this, 3));
            list.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = UiUtils.dpToPx(YhsGameActivity.this, 2);
                    outRect.top = UiUtils.dpToPx(YhsGameActivity.this, 2);
                }

            });
            list.setAdapter(new VoterAvatarAdapter(YhsGameActivity.this, card.votedPlayer));
        }
    }

    /**
     * 查看手牌的大图
     *
     * @param sel 选中的卡牌的位置
     */
    private void showCardPager(int sel) {
        synchronized (YhsGameActivity.this) {
            // Opens the full-screen pager of the hand at position sel; an open pager is replaced,
            // so at most one exists.
            if (cardPagerView != null) {
                contentView.removeView(cardPagerView);
                cardPagerView = null;
            }

            LayoutInflater flater = LayoutInflater.from(YhsGameActivity.this);

            cardPagerView = flater.inflate(R.layout.game_commit_view, null);

            final ViewPager pager = (ViewPager) cardPagerView.findViewById(R.id.card_viewpager);
            pager.setPageTransformer(true, new ScalePageTransformer());
            Button commitBtn = (Button) cardPagerView.findViewById(R.id.commit_card_btn);
            UiUtils.addPressScaleEffect(commitBtn);
            // The commit button is enabled only if the desk has a target view when the pager
            // opens; the click handler checks again before committing.
            if (getDragTargetView() != null) {
                commitBtn.setEnabled(true);
            } else {
                commitBtn.setEnabled(false);
            }
            commitBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageView imageView = getDragTargetView();
                    if (imageView != null) {
                        // The card on the current page becomes selectedCard, goes on the desk and
                        // into the target view and is committed, as a drag would do.
                        selectedCard = cards.get(pager.getCurrentItem());
                        selectedCard.position = pager.getCurrentItem();
                        deskView.addCard(selectedCard);
                        contentView.removeView(cardPagerView);
                        cardPagerView = null;
                        imageView.setBackgroundResource(R.drawable.game_commited_card_bg);
                        ImageLoader.loadImage(YhsGameActivity.this, selectedCard.cardUrl, imageView,
                                R.drawable.card_load_error, R.drawable.card_load_error);
                        if (selectedCard != null) {
                            commitCard(selectedCard);
                        }
                        dismissDiscardGuide();
                    }
                }
            });
            cardPagerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    contentView.removeView(cardPagerView);
                    cardPagerView = null;
                }
            });

            // The limit equals the hand size, so every page stays instantiated.
            pager.setOffscreenPageLimit(cards.size());
            pager.setAdapter(new PagerAdapter() {

                int sidePadding = UiUtils.dpToPx(YhsGameActivity.this, 11);
                int bottomPadding = UiUtils.dpToPx(YhsGameActivity.this, 15);
                // Pages are fixed 245 by 408 dp images with 11 dp side and top padding and 15 dp
                // bottom padding.
                int cardWidth = UiUtils.dpToPx(YhsGameActivity.this, 245);
                int cardHeight = UiUtils.dpToPx(YhsGameActivity.this, 408);

                @Override
                public int getCount() {
                    return cards.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView view = new ImageView(YhsGameActivity.this);
                    view.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setPadding(sidePadding, sidePadding, sidePadding, bottomPadding);
                    view.setBackgroundResource(R.drawable.commit_card_bg_big);

                    ImageLoader.loadImage(YhsGameActivity.this, cards.get(position).cardUrl, view,
                            R.drawable.card_load_error, R.drawable.card_load_error);
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((ImageView) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

            });

            pager.setCurrentItem(sel);
            contentView.addView(cardPagerView, new RecyclerView.LayoutParams(-1, -1));
        }
    }

    private void showGameResult(List<ItemPlayerScore> players) {
        // A null list shows nothing; otherwise a bottom sheet 285 dp high holds the content built
        // by GameResultCallback.
        if (players != null) {

            BottomDialog resultDialog = new BottomDialog(this, R.layout.game_result_layout,
                    R.style.cus_dialog_style,
                    UiUtils.dpToPx(this, 285));

            resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On close, a running frame animation in resultIcon is stopped and the system
                    // bars are hidden again.
                    if (resultIcon != null) {
                        final Drawable drawable = resultIcon.getDrawable();
                        if (drawable != null && drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).stop();
                        }
                    }
                    hideSystemBars();
                }
            });

            final GameResultCallback callback = new GameResultCallback(YhsGameActivity.this, players, resultDialog);
            resultDialog.attachContent(callback);
            resultDialog.show();
        }
    }


    private void loadAvatar(String avatar, ImageView iv, com.bumptech.glide.request.RequestListener listener) {
        // An empty url falls back to the default profile drawable; the listener is passed either
        // way and the view is made visible afterwards.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.loadImageWithListener(
                    YhsGameActivity.this,
                    avatar,
                    iv,
                    R.drawable.user_profile_default,
                    R.drawable.user_profile_default, listener);
        } else {
            ImageLoader.loadResourceImageWithListener(
                    YhsGameActivity.this,
                    R.drawable.user_profile_default,
                    iv, listener);
        }
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * 提交卡牌
     *
     * @param selectedCard 被选中的卡牌内容
     */
    private void commitCard(ItemCard selectedCard) {
        // A null card sends nothing and leaves the hand visible.
        if (selectedCard == null) {
            return;
        }
        // The teller's commit unlocks the description recording, shows the send button and guides
        // toward the voice button; the server's reply returns as message 104.
        if (teller != null && selfPlayer.playerId == teller.tellePlayerId) {
            // 说书人提交卡牌
            prepareBtn.setVisibility(View.VISIBLE);
            voiceView.setLabel("按住描述卡牌", TextView.BufferType.NORMAL);
            voicePlayer.setState(VoiceController.STATE_VOICE_DESC);
            setVoiceEnable(true);
            gameApi.tellerDiscard(selfPlayer.playerId, roomId, selectedCard.cardId);

            showTipAtCard("描述这张卡牌的一些信息，让部分人猜到你的卡牌");
            showVoiceGuide();
        } else {
            // 其他玩家提交卡牌
            dismissDiscardGuide();
            // A listener commits one card id; the reply with the replacement cards returns as
            // message 105.
            gameApi.listenerDiscard(selfPlayer.playerId, roomId,
                    new long[]{selectedCard.cardId});
        }
        cardList.setVisibility(View.GONE);
    }

    /**
     * 获取拖放的目标View。
     *
     * @return 拖放的目标View，或者空。
     */
    private ImageView getDragTargetView() {
        return deskView.getCardView();
    }

    /**
     * 处理事件的系统View，保证在有虚拟按键的手机上全屏，此View为虚拟按键的管理者
     */
    protected SystemView systemView;

    protected void bindSeatViews(YHSUserView... views) {
        // Seat numbers start at 1 in argument order, so seatViews.size() is the seat count the
        // range checks compare against.
        int pos = 1;
        for (YHSUserView userView : views) {
            seatViews.put(pos, userView);
            pos++;
        }
    }

    protected Map<Integer, YHSUserView> seatViews = new HashMap<>();
    protected Map<Integer, YHSUserView> voteSeatViews = new HashMap<>();

    protected void bindVoteViews(YHSUserView... views) {
        // Numbered the same way as bindSeatViews, so a seat number reaches the matching view in
        // both maps.
        int pos = 1;
        for (YHSUserView userView : views) {
            voteSeatViews.put(pos, userView);
            pos++;
        }
    }

    /**
     * 触摸时候的横坐标偏移量
     */
    protected float touchOffsetX;
    /**
     * 触摸时候的纵坐标偏移量
     */
    protected float touchOffsetY;
    /**
     * Last round's result from message 9 or a stage 4 reconnect; nulled at game over.
     */
    private RouteResultRoundOver roundOver;
    /**
     * Path of the latest recording not yet confirmed by the server; cleared by message 109, at the
     * end of the teller's description and on reset.
     */
    protected String pendingVoicePath;
    /**
     * Set once an upload of the pending recording has started, so the last tick and
     * onVoiceRecorded skip it; reset together with the path.
     */
    protected boolean voiceSent;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mainHandler is static, so removing all its callbacks also drops posts made by any other
        // instance.
        mainHandler.removeCallbacksAndMessages(null);
        msgHandler.removeCallbacksAndMessages(null);
        // The listener is removed before the module is closed and released.
        if (gameApi != null) {
            gameApi.removeListener(YhsGameActivity.this);
            gameApi.close();
            gameApi = null;
        }
        voicePlayer = null;
    }

    @Override
    public void onStateSwitched(int from, int to) {
        super.onStateSwitched(from, to);
        // State 2 is entered from onStepDone; the voice panel, bullet view and guide overlay are
        // built here, then a reconnect payload from the intent is redrawn through
        // restoreGameStage.
        if (to == 2) {
            initVoicePanel();
            danmakuManager = new DanmakuHelper(YhsGameActivity.this);
            danmakuManager.attachDanmakuView((master.flame.danmaku.controller.IDanmakuView) findViewById(R.id.danmaku));
            guideManager = new GuideOverlay(this);
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                RouteResultReEnterRoom reEnterRoom = (RouteResultReEnterRoom) bundle.get("result_re_enter_room");
                if (reEnterRoom != null) {
                    restoreGameStage(reEnterRoom);
                }
            }
        }
    }

    @Override
    public void onStepDone(int index, int from, int to) {
        // When from equals to, the room module is fetched and this activity registered as its
        // listener before switching to state 2; the music and effect controllers are fetched after
        // switchState returns.
        if (from == to) {
            gameApi = getModule(GameRoomModule.class);
            gameApi.addListener(YhsGameActivity.this);
            switchState(2);
            backgroundMusic = getController(
                    BackgroundMusicController.class, null);
            soundEffect = getController(SoundEffectController.class, null);
        }
    }

    protected BackgroundMusicController backgroundMusic;
    SoundEffectController soundEffect;

    protected VoiceController voicePlayer;

    protected void initVoicePanel() {
        Button voiceBtn = (Button) findViewById(R.id.game_voice_btn);
        // When no controller is registered, a new VoiceController is made with no client and no
        // ready state set; otherwise the existing one gets the client below and is set ready.
        voicePlayer = getController(VoiceController.class, voiceBtn);
        if (voicePlayer == null) {
            voicePlayer = new VoiceController(this, voiceBtn);
        } else {
            voicePlayer.setClient(new VoiceController.VoiceClient() {
                @Override
                public long getRoomId() {
                    return roomId;
                }

                @Override
                public ItemPlayer getPlayer() {
                    return selfPlayer;
                }

                @Override
                public int getSeatNum() {
                    // Reports the count of seated players.
                    return players.size();
                }

                @Override
                public long getMaxRecordDuration() {
                    // Recording may run one second less than the countdown, in line with the
                    // upload the last tick makes at countDown 1. Examples: countDown 8 allows 7000
                    // ms, countDown 1 allows 1000 ms, and a negative value gives 0.
                    int cd = countDown > 1 ? countDown - 1 : countDown;
                    return Math.max(0, cd * 1000);
                }

                @Override
                public void onVoiceRecorded(String path, long duration) {
                    // A finished recording enables the send button and becomes pending. When the
                    // countdown is already at 1 or below, the tick that uploads has passed, so it
                    // is uploaded here at once.
                    prepareBtn.setEnabled(true);
                    pendingVoicePath = path;
                    if (countDown <= 1 && !voiceSent) {
                        voicePlayer
                                .uploadVoice(selectedCard == null ? 0 : selectedCard.cardId, pendingVoicePath);
                        voiceSent = true;
                    }
                    ListItem item = new ListItem();
                    item.type = 2;
                    item.voiceUrl = path;
                    item.voiceDuration = duration;
                    if (teller != null) {
                        ItemPlayer player = players.get(teller.seatNum);
                        if (player != null) {
                            item.avatarUrl = player.avatarUrl;
                        }
                    }

                    // The recording is also placed on the desk as a voice item with the teller's
                    // avatar.
                    deskView.addCardData(item);
                }

                @Override
                public void onUploadProgress(String path, int progress) {

                }

                @Override
                public void onUploadResult(String path, String url, boolean success) {
                    // Success or failure, the send button and progress bar are hidden; only a
                    // failure shows a toast.
                    prepareBtn.setText("确定");
                    prepareBtn.setVisibility(View.GONE);
                    sendProgress.setVisibility(View.GONE);
                    if (!success) {
                        Toast.makeText(YhsGameActivity.this, "发送失败!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onVoicePlayStart(String path) {
                    LogUtils.logger.debug("onVoicePlayStart-path:" + path);
                    try {
                        deskView.startVoiceAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVoicePlayFailed(String path) {
                    try {
                        stopVoicePlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPlaybackProgress(String path, int progress) {
                    // Playback progress goes through msgHandler as message 6.
                    Message message = new Message();
                    message.what = 6;
                    message.arg1 = progress;
                    msgHandler.sendMessage(message);
                }

                @Override
                public void setTouchActive(int state, boolean activeState) {
                    try {
                        // Touching the voice button hides the tap guide. While PLAYING, the
                        // teller's own description is not reported as talking; in every other case
                        // start and stop are reported through voicing and voiced. Any exception
                        // here is caught and printed.
                        if (activeState) {
                            guideManager.hideTip();
                            guideManager.hideTapHand();
                        }

                        if (teller != null && teller.tellePlayerId == selfPlayer.playerId) {
                            if (gameState.state == Constant.GameState.PLAYING.state) {
                                return;
                            }
                        }
                        if (activeState) {
                            guideManager.hideTip();
                            guideManager.hideTapHand();
                            gameApi.voicing(selfPlayer.playerId, roomId);
                        } else {
                            gameApi.voiced(selfPlayer.playerId, roomId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            voicePlayer.setState(VoiceController.STATE_VOICE_READY);
        }
    }


    protected void hideSystemBars() {
        if (systemView != null) {
            // The two flags are written again only when one of them has been cleared;
            // dispatchTouchEvent calls this on every touch.
            int currentVisibility = systemView.getSystemUiVisibility();
            if (((currentVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                    || ((currentVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0)) {
                systemView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                systemView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        hideSystemBars();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_match_btn://开始匹配
                gameApi.startMatch(roomId, getRoomType());
                break;
            case R.id.game_prepare_btn://准备游戏
                // One button serves as ready while waiting and as send-description during a game;
                // sending shows progress, disables the button and marks voiceSent.
                if (gameState.state == Constant.GameState.PREPARE.state) {
                    gameApi.ready(selfPlayer.playerId, roomId);
                } else {
                    if (!TextUtils.isEmpty(pendingVoicePath)) {
                        prepareBtn.setEnabled(false);
                        prepareBtn.setText("发送中");
                        sendProgress.setVisibility(View.VISIBLE);
                        voicePlayer.uploadVoice(selectedCard == null ? 0 : selectedCard.cardId,
                                pendingVoicePath);
                        voiceSent = true;
                    }
                }
                break;
            case R.id.game_back://退出
                // Exit only sends the request; the activity finishes when onExitRoomResult
                // arrives.
                gameApi.exitRoom(roomId);
                break;
            case R.id.game_setting://设置界面
                if (((BaseApp) getApplication()).isDebug()) {
                    soundEffect.playSound(SoundEffectController.SOUND_VOTE);
                }
                final BottomDialog settingDialog = new BottomDialog(this,
                        R.layout.game_setting_dialog,
                        R.style.cus_dialog_style);
                settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideSystemBars();
                    }
                });
                settingDialog.attachContent(new BottomDialog.DialogCallback() {
                    @Override
                    public void onContentCreated(View content) {
                        // The direct exit item appears only for the "yydebug" channel and finishes
                        // without waiting for the server's answer.
                        if ("yydebug".equals(BoardGameApp.getInstance().getChannel())) {
                            content.findViewById(R.id.last_line_sep).setVisibility(View.VISIBLE);
                            View exit = content.findViewById(R.id.exit_room);
                            exit.setVisibility(View.VISIBLE);
                            UiUtils.addPressScaleEffect(exit);
                            exit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gameApi.exitRoom(roomId);
                                    settingDialog.dismiss();
                                    finish();
                                }
                            });
                        }
                        TextView roomIdView = (TextView) content.findViewById(R.id.room_id);
                        roomIdView.setText(String.format("房间号:%d", roomId));
                        SeekBar seekBar = (SeekBar) content.findViewById(R.id.sound_effect_seekbar);
                        seekBar.setMax(100);
                        // The effect volume from 0 to 1 maps to 0 to 100, rounded up, so 0.505
                        // shows 51; moving the bar writes progress divided by 100 back.
                        seekBar.setProgress((int) Math.ceil(soundEffect.getVolume() * 100.0F));
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                soundEffect.setVolume((float) ((float) progress / 100.0));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        View back = content.findViewById(R.id.game_rule);
                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setDialogListener(R.layout.dialog_game_rule, null);
                            }
                        });
                        View friendInvite = content.findViewById(R.id.invite_friend);
                        friendInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The share link carries the room id and the Base64 form of
                                    // the local avatar url.
                                    deskView.showShareDialog("我在有画说等你一起来玩", String.format("房间号：%d，我在有画说等你来玩！", roomId), String.format("/share/share_1.html?room=%d&profile=%s", roomId, Base64Util.encode(UserPrefs.getAvatarUrl())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                settingDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes one floating layer per press in this order; super is never called, so back does
        // not leave the game screen.
        if (playerMenuView != null) {
            contentView.removeView(playerMenuView);
            playerMenuView = null;
            return;
        }
        if (cardPagerView != null) {
            contentView.removeView(cardPagerView);
            cardPagerView = null;
            return;
        }
        if (overlayView != null) {
            contentView.removeView(overlayView);
            overlayView = null;
            return;
        }
        if (voteDetailView != null) {
            contentView.removeView(voteDetailView);
            voteDetailView = null;
            return;
        }
    }

    /**
     * Created in initViews around dragCallback; onItemMoveStart starts drags through it.
     */
    protected ItemTouchHelper touchHelper;

    protected void showTipAtCard(final String tip) {
        if (isGuideAvailable()) {
            // After 100 ms, if the hand has children laid out, the tip appears 41 dp above the
            // first visible card.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cardList.getChildCount() > 0) {
                        View view = cardList.getChildAt(0);
                        if (view != null) {
                            int[] screenLocation = UiUtils.getScreenLocation(view);
                            int x = screenLocation[0];
                            int y = screenLocation[1] - UiUtils.dpToPx(YhsGameActivity.this, 41);
                            guideManager.showTip(x, y, tip);
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * 显示把卡牌拖到桌面的引导手势
     */
    protected void showDiscardGuide() {
        if (isGuideAvailable()) {
            // Animates a swipe from the second visible card, so at least two must be laid out, to
            // the desk target; skipped when the desk has no target.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (cardList.getChildCount() > 1) {
                        View view = cardList.getChildAt(1);
                        if (view != null) {
                            int[] screenLocation = UiUtils.getScreenLocation(view);
                            // Start point: 20 dp left of the card's center and 30 dp below its
                            // top. End point: 20 dp left of the target's center and 80 dp above
                            // its bottom.
                            int startX = screenLocation[0] + view.getWidth() / 2 - UiUtils.dpToPx(YhsGameActivity.this, 20);
                            int startY = screenLocation[1] + UiUtils.dpToPx(YhsGameActivity.this, 30);

                            View dragTarget = deskView.getCardView();
                            LogUtils.logger.info("game-showDiscardGuide()-getDragDestView:" + dragTarget);
                            if (dragTarget != null) {
                                screenLocation = UiUtils.getScreenLocation(dragTarget);
                                int destX = screenLocation[0] + dragTarget.getWidth() / 2 - UiUtils.dpToPx(YhsGameActivity.this, 20);
                                int destY = screenLocation[1] + dragTarget.getHeight() - UiUtils.dpToPx(YhsGameActivity.this, 80);
                                guideManager.showSwipeHand(startX, startY, destX, destY, true);
                            }

                        }
                    }

                }
            }, 100);
        }
    }

    /**
     * Guides appear only in room type 1, while the guide preference is on and the 9-seat option is
     * off. onGameEnd turns the preference off after the first finished game.
     */
    private boolean isGuideAvailable() {
        return (getRoomType() == 1) && guideEnabled && !room9Enabled;
    }

    protected void showVoiceGuide() {
        if (isGuideAvailable()) {
            // Points a tap hand at the voice button after 100 ms.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideManager.showTapHand(findViewById(R.id.game_voice_btn));
                }
            }, 100);
        }
    }

    private void dismissDiscardGuide() {
        // Unlike the show methods this ignores isGuideAvailable; with the same 100 ms delay it
        // runs after any show posted before it, but a show posted later stays visible.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideManager.hideAll();
            }
        }, 100);
    }

    private void showVoteGuide() {
        if (isGuideAvailable()) {
            // The press hand sits at the voice layout's horizontal center, 32 dp above its bottom.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View voiceBtn = deskView.getVoiceLayout();
                    if (voiceBtn != null) {
                        int[] screenLocation = UiUtils.getScreenLocation(voiceBtn);
                        int x = screenLocation[0] + voiceBtn.getWidth() / 2;
                        int y = screenLocation[1] + voiceBtn.getHeight() - UiUtils.dpToPx(YhsGameActivity.this, 32);
                        guideManager.showPressHand(x, y);
                    }
                }
            }, 100);
        }
    }

    private void startCountDown(int seconds) {
        // The first value appears at once; onTick shows each later one.
        countDown = seconds;
        startTick(1.0f);
        countDownText.setText(String.valueOf(seconds));
        countDownText.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.VISIBLE);
    }

    private void stopCountDown() {
        // Zeroing countDown also makes getMaxRecordDuration return 0 and lets onVoiceRecorded
        // upload immediately.
        stopTick();
        countDown = 0;
        countDownText.setText("");
        if (gameState.state == Constant.GameState.PREPARE.state) {
            countDownView.setVisibility(View.GONE);
        } else {
            countDownView.setVisibility(View.VISIBLE);
        }
        countDownText.setVisibility(View.GONE);
    }

    /**
     * Set by onTellerVoiceEnd just before message 4, which reads this field because the message
     * carries no payload.
     */
    protected RouteResultTellerVoiceEnd tellerVoiceEnd;


    // -------------------------------GameRouteListener Start------------------------------
    @Override
    public void onPlayerIn(RouteResultPlayerIn obj) {
        // Each callback below logs, drops a null payload and forwards the rest to msgHandler under
        // a fixed code, so all view changes happen in dispatchMessage.
        LogUtils.logger.debug("onPlayerIn");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 100;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPlayerOut(RouteResultPlayer obj) {
        LogUtils.logger.debug("onPlayerOut");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 101;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPlayerReady(RouteResultPlayer obj) {
        LogUtils.logger.debug("onPlayerReady");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 103;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPlayerKicked(RouteResultPlayer obj) {
        LogUtils.logger.debug("onPlayerKicked");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 102;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onOwnerChanged(RouteResultPlayer obj) {
        LogUtils.logger.debug("onOwnerChanged");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 108;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPlayerDisconnected() {
        LogUtils.logger.debug("onPlayerDisconnected");
    }

    @Override
    public void onPlayerReconnected() {
        LogUtils.logger.debug("onPlayerReconnect");
    }

    @Override
    public void onExitRoomResult() {
        LogUtils.logger.debug("onRoomDestroyed");
        // Finishes directly, without going through msgHandler.
        finish();
    }

    @Override
    public void onGameStarted(RouteResultCard obj) {
        LogUtils.logger.debug("onGameStarted");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
            // The start event reports the seat count as roomType.
            Analytics.reportEventWithKeyValue(getApplicationContext(), "yhs_start_game",
                    "roomType", String.valueOf(seatViews.size()));
        }
    }

    @Override
    public void onGameOver(RouteResultGameOver obj) {
        LogUtils.logger.debug("onGameResulting");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 11;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onGameEnd() {
        LogUtils.logger.debug("onGameEnd");
        // Stores false in both the field and the saved guide flag before message 0 resets the
        // room.
        guideEnabled = false;
        PrefsHelper.setGameGuide(this, false, 1);
        msgHandler.sendEmptyMessage(0);
        Analytics.reportEventWithKeyValue(getApplicationContext(), "yhs_complete_game",
                "roomType", String.valueOf(seatViews.size()));
    }

    @Override
    public void onRoundStarted(RouteResultTeller teller_new) {
        LogUtils.logger.debug("onRoundStarted");
        msgHandler.sendEmptyMessage(2);

    }

    @Override
    public void onRoundOver(RouteResultRoundOver obj) {
        LogUtils.logger.debug("onRoundResulting");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 9;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRoundEnd() {
        LogUtils.logger.debug("onRoundEnd");
        msgHandler.sendEmptyMessage(10);
    }

    @Override
    public void onTellerStart(RouteResultTeller obj) {
        LogUtils.logger.debug("onStorytellerStarted");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onTellerVoiceEnd(RouteResultTellerVoiceEnd obj) {
        LogUtils.logger.debug("onStorytellerEnd");
        if (obj != null) {
            // Kept in a field because message 4 is sent empty.
            tellerVoiceEnd = obj;
            msgHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onListenerDiscardStarted() {
        LogUtils.logger.debug("onListenerDiscardStart");
        msgHandler.sendEmptyMessage(5);
    }

    @Override
    public void onListenerDiscard(RouteResultPlayer obj) {
        LogUtils.logger.debug("onListenerDiscard");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 107;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onListenerDiscardEnd() {
        LogUtils.logger.debug("onListenerDiscardEnd");
        msgHandler.sendEmptyMessage(7);
    }

    @Override
    public void onPlayerVoted(RouteResultPlyaerVoted obj) {
        LogUtils.logger.debug("onPlayerVoted");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 106;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onListenerVoting(RouteResultCard obj) {
        LogUtils.logger.debug("onListenerVoting" + android.os.Process.myTid());
        if (obj != null) {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onListenerVoted() {
        LogUtils.logger.debug("onListenerVoted");
    }

    @Override
    public void onPublicScreenMsg(RouteResultPublicMsg entity) {
        LogUtils.logger.debug("onPublicScreenMsg");
    }

    @Override
    public void onPlayerVoicing(RouteResultPlayer obj) {
        LogUtils.logger.debug("onPlayerVoicing");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 113;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPlayerVoiced(RouteResultPlayer obj) {
        LogUtils.logger.debug("onPlayerVoiced");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 114;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRandomDiscard(RouteResultRandomDiscard obj) {
        LogUtils.logger.debug("onRandomDiscard" + android.os.Process.myTid());
        // The countdown stops inside the callback, before message 13 is queued.
        stopCountDown();
        if (obj != null) {
            Message msg = new Message();
            msg.what = 13;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCountDown(RouteResultCountDown arg0) {
        LogUtils.logger.debug("onGameCountDown");
        if (arg0 != null) {
            // The key is stored before starting, so onTick sees the matching key when this
            // countdown ends.
            countDownKey = arg0.cdKey;
            startCountDown(arg0.cdTime);
        }
    }

    @Override
    public void onMatchResult(ResultCodeMsg obj) {
        LogUtils.logger.debug("respMatchStarted");
        if (obj != null && obj.isOk()) {
            msgHandler.sendEmptyMessage(111);
        }
    }

    @Override
    public void onKickResult(ResultCodeMsg obj) {
        LogUtils.logger.debug("respKickedSuccess");
    }

    @Override
    public void onReadyResult(ResultCodeMsg obj) {
        LogUtils.logger.debug("respReadySuccess");
        if (obj != null && obj.isOk()) {
            Message msg = new Message();
            msg.what = 112;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onTellerDiscardResult(ItemCard obj) {
        LogUtils.logger.debug("respTellerDiscard");
        if (obj != null) {
            Message msg = new Message();
            msg.what = 104;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onListenerDiscardResult(List<ItemCard> list) {
        LogUtils.logger.debug("respPlayerDiscard");
        // Only a non-empty replacement list is forwarded; with no cards returned, message 105 does
        // not run and selectedCard stays in the hand.
        if (list != null && list.size() > 0) {
            Message msg = new Message();
            msg.what = 105;
            msg.obj = list;
            msgHandler.sendMessage(msg);
        }

    }

    @Override
    public void onSendStoryResult(ResultCodeMsg obj) {
        LogUtils.logger.debug("respSendStory");
        if (obj != null && obj.isOk()) {
            msgHandler.sendEmptyMessage(109);
        }
    }

    @Override
    public void onVoteResult(ResultCodeMsg obj) {
        LogUtils.logger.debug("respVoteSuccess");
        if (obj != null && obj.isOk()) {
            msgHandler.sendEmptyMessage(110);
        }
    }

    @Override
    public void onOwnerChangeResult(ResultCodeMsg obj) {
        LogUtils.logger.debug("respOwnerChangeSuccess");
        if (obj != null && obj.isOk()) {
            msgHandler.sendEmptyMessage(115);
        }
    }

    @Override
    public void onDisconnected() {
        LogUtils.logger.debug("onDisconnected");
    }

    @Override
    public void onTimeoutKicked() {
        // Shows a toast that the account entered the game on another device, logs out and finishes
        // directly.
        Toast.makeText(this, "您已经在其他设备进入游戏", Toast.LENGTH_SHORT).show();
        LoginManager.getInstance().logout();
        finish();
    }

    @Override
    public void onRoleChanged(RoleChangeResult arg0) {
        LogUtils.logger.debug("onRoleChange result:" + arg0);

        if (arg0 != null) {
            Message msg = new Message();
            msg.what = 14;
            msg.obj = arg0;
            msgHandler.sendMessage(msg);
            Map<String, String> params = new HashMap<>();
            params.put("roomType", String.valueOf(seatViews.size()));
            // Analytics records role 2 as robot and any other role as man.
            params.put("truste", arg0.role == 2 ? "robot" : "man");
            Analytics.reportEventWithMap(getApplicationContext(), "yhs_truste", params);
        }

    }

    @Override
    public void onChatResult(ResultCodeMsg entity) {
        LogUtils.logger.debug("respSendChat entity:" + entity);
        if (entity != null && entity.isOk()) {
        }
    }


    @Override
    public void onChat(MsgEntity entity) {
        LogUtils.logger.debug("onChat entity:" + entity);
        if (entity != null) {
            // Chat and system bullets both go to the bullet view with the sender's avatar.
            danmakuManager.sendAvatarDanmaku(true, entity.avatarUrl, entity.content);
        }
    }

    @Override
    public void onSysDanmuMsg(MsgEntity entity) {
        LogUtils.logger.debug("onSysDanmuMsg entity:" + entity);
        if (entity != null) {
            danmakuManager.sendAvatarDanmaku(true, entity.avatarUrl, entity.content);
        }
    }

    @Override
    public void onCheckUser(ResultCheckUser resultCheckUser) {
        if (isFinishing()) {
            return;
        }
        // A positive room id means the user is still in a room: the reenter result is applied on
        // mainHandler, fields first and views second; otherwise the screen closes.
        if (resultCheckUser.roomId > 0) {
            gameApi.reenterRoom(resultCheckUser.roomId, new GameRoomModule.ReenterCallback() {
                @Override
                public void onReenter(final RouteResultReEnterRoom routeResult) {
                    if (routeResult != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                restoreRoomData(routeResult);
                                restoreGameStage(routeResult);
                            }
                        });
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Only 1 and 2 are tested here: 1 enables guides and single-card votes, any other value allows
     * two-card votes, and 2 also submits the vote when the voting countdown ends.
     */
    protected abstract int getRoomType();


    /**
     * Layout inflated by showVoteDetail; it must contain vote_detail_wrapper inside a FrameLayout,
     * vote_card and vote_card_detail_list.
     */
    protected abstract int getDetailLayoutId();

}
