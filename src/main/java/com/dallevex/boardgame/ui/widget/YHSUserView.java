/*
 * A player seat widget set up entirely from XML attributes, for a 6-player table or a larger one
 * (any other count uses the 10-player resources). init reads the position type, seat index and
 * player count from userStyle, and picks one of six seat layouts from the position and the player
 * count. It then binds the shared icons through bindViews, sets the avatar background for the
 * seat, adds the layout as a child and installs a click handler. The show and hide methods then
 * switch icons, score text and backgrounds using the same position and player-count pair, so those
 * fields must keep the values init read.
 */
package com.dallevex.boardgame.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.jy.base.util.LogUtils;

public class YHSUserView extends BaseUserView{
    /**
     * A PositionType.type value, read from the first userStyle attribute: 0 LEFT, 1 RIGHT, 2 VOTE6
     * or 3 VOTE9.
     */
    public int position;
    /**
     * The seat number, read from the second attribute; values 1 to 10 pick a seat background, and
     * the number is passed to click listeners.
     */
    public int seatIndex;
    /**
     * Read from the third attribute, with a default of 6. Only 6 is tested for, so every other
     * value selects the 10-player resources.
     */
    public int playerCount;
    private boolean flag;
    /**
     * Bound in init from tv_score; the score methods and clearUser need it to be non-null.
     */
    public TextView scoreText;

    /**
     * Kept separate from the base clickListener because it takes a different interface; the click
     * handler in init checks only this field and the context.
     */
    protected UserClickListener clickListener2;

    /**
     * The type values are compared with position; VOTE6 is used by the 6-player layouts and VOTE9
     * by the others.
     */
    public enum PositionType {
        LEFT(0), RIGHT(1), VOTE6(2), VOTE9(3);

        public final int type;

        PositionType(int t) {
            type = t;
        }
    }

    public interface UserClickListener {
        void onUserClick(View view, int position, int seatIndex);
    }

    /**
     * Overloads the base setter by parameter type, so the listener's interface decides which field
     * gets set.
     */
    public void setOnUserViewClickListener(UserClickListener l) {
        clickListener2 = l;
    }

    public YHSUserView(Context context) {
        this(context, null);
    }

    public YHSUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here; this one and the four-argument one both run
     * init.
     */
    public YHSUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public YHSUserView(Context context, AttributeSet attrs, int defStyle,
                       int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes nothing is inflated and every view field stays null, so the other
        // methods need this view to be declared in XML.
        if (attrs == null)
            return;
        // Stored for the click handler, which falls back to the context as a listener.
        this.context = context;

        TypedArray a = null;
        try {
            a = this.context.obtainStyledAttributes(attrs,
                    R.styleable.userStyle);
            // Values are read by index, in userStyle's attribute order. If reading throws, the
            // remaining fields keep Java defaults, so a read that fails entirely gives position 0
            // and playerCount 0, which selects the 10-player left layout.
            position = a.getInt(0, 0);
            seatIndex = a.getInt(1, 0);
            playerCount = a.getInt(2, 6);
            flag = a.getBoolean(3, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (a != null) {
                // Recycled in finally so the TypedArray is released whether reading succeeded or
                // not.
                a.recycle();
            }
        }

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layoutID = 0;
        // For example, playerCount 6 with position 2 selects the 6-player vote layout, while
        // playerCount 10 with position 2 matches nothing.
        if (playerCount == 6) {
            if (position == PositionType.LEFT.type)
                layoutID = R.layout.user_left_layout;
            else if (position == PositionType.RIGHT.type)
                layoutID = R.layout.user_right_layout;
            else if (position == PositionType.VOTE6.type) {
                layoutID = R.layout.user_6_vote_layout;
            }
        } else {
            if (position == PositionType.LEFT.type) {
                layoutID = R.layout.user_10_left_layout;
            } else if (position == PositionType.RIGHT.type) {
                layoutID = R.layout.user_10_right_layout;
            } else if (position == PositionType.VOTE9.type) {
                layoutID = R.layout.user_10_vote_layout;
            }
        }

        // Generated resource IDs are positive, so 0 means no layout matched; the view is then left
        // empty, with null fields and no click handler.
        if (layoutID <= 0) {
            LogUtils.logger.error("YHSUserView init exception!");
            return;
        }

        View view = inflater.inflate(layoutID, null);

        // trusteeIcon is bound only through this call.
        super.bindViews(view);

        scoreText = (TextView) view.findViewById(R.id.tv_score);

        avatarView = (ImageView) view.findViewById(R.id.iv_profile);
        voiceIcon = (ImageView) view.findViewById(R.id.iv_voice);
        avatarBg = view.findViewById(R.id.user_profile_bg);
        meIcon = (ImageView) view.findViewById(R.id.iv_me);
        statusIcon = (ImageView) view.findViewById(R.id.iv_status);
        actionStatusIcon = (ImageView) view.findViewById(R.id.iv_action_status);
        scoreText = (TextView) view.findViewById(R.id.tv_score);
        // Seats 1 to 6 each have three backgrounds: vote-9, vote-6, or a side seat chosen by
        // player count. Seats 7 to 9 have only a vote-9 and a 10-player side background. Any other
        // index keeps the layout's own background.
        switch (seatIndex) {
            case 1:
                // For example, seat 1 gets the vote background in the 10-player vote layout and
                // the 6-player side background in a 6-player left layout.
                if (position == PositionType.VOTE9.type) {
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg1);
                } else if (position == PositionType.VOTE6.type) {
                    avatarBg.setBackgroundResource(R.drawable.game_yhs_user_vote_profile_bg1);
                } else {
                    avatarBg.setBackgroundResource(playerCount == 6 ? R.drawable.user_profile_bg1 : R.drawable.user_10_profile_bg1);
                }
                break;
            case 2:
                if (position == PositionType.VOTE9.type) {
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg2);
                } else if (position == PositionType.VOTE6.type) {
                    avatarBg.setBackgroundResource(R.drawable.game_yhs_user_vote_profile_bg2);
                } else {
                    avatarBg.setBackgroundResource(playerCount == 6 ? R.drawable.user_profile_bg2 : R.drawable.user_10_profile_bg2);
                }
                break;
            case 3:
                if (position == PositionType.VOTE9.type) {
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg3);
                } else if (position == PositionType.VOTE6.type) {
                    avatarBg.setBackgroundResource(R.drawable.game_yhs_user_vote_profile_bg3);
                } else {
                    avatarBg.setBackgroundResource(playerCount == 6 ? R.drawable.user_profile_bg3 : R.drawable.user_10_profile_bg3);
                }
                break;
            case 4:
                if (position == PositionType.VOTE9.type) {
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg4);
                } else if (position == PositionType.VOTE6.type) {
                    avatarBg.setBackgroundResource(R.drawable.game_yhs_user_vote_profile_bg4);
                } else {
                    avatarBg.setBackgroundResource(playerCount == 6 ? R.drawable.user_profile_bg4 : R.drawable.user_10_profile_bg4);
                }
                break;
            case 5:
                if (position == PositionType.VOTE9.type) {
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg5);
                } else if (position == PositionType.VOTE6.type) {
                    avatarBg.setBackgroundResource(R.drawable.game_yhs_user_vote_profile_bg5);
                } else {
                    avatarBg.setBackgroundResource(playerCount == 6 ? R.drawable.user_profile_bg5 : R.drawable.user_10_profile_bg5);
                }
                break;
            case 6:
                if (position == PositionType.VOTE9.type) {
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg6);
                } else if (position == PositionType.VOTE6.type) {
                    avatarBg.setBackgroundResource(R.drawable.game_yhs_user_vote_profile_bg6);
                } else {
                    avatarBg.setBackgroundResource(playerCount == 6 ? R.drawable.user_profile_bg6 : R.drawable.user_10_profile_bg6);
                }
                break;
            case 7:
                if (position == PositionType.VOTE9.type) {
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg7);
                } else {
                    avatarBg.setBackgroundResource(R.drawable.user_10_profile_bg7);
                }
                break;
            case 8:
                if (position == PositionType.VOTE9.type) {
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg8);
                } else {
                    avatarBg.setBackgroundResource(R.drawable.user_10_profile_bg8);
                }
                break;
            case 9:
                if (position == PositionType.VOTE9.type) {
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg9);
                } else {
                    avatarBg.setBackgroundResource(R.drawable.user_10_profile_bg9);
                }
                break;
            case 10:
                // Seat 10 also replaces the avatar image with a lock drawable, in both the vote
                // and the side layouts.
                if (position == PositionType.VOTE9.type) {
                    avatarView.setImageResource(R.drawable.lock);
                    avatarBg.setBackgroundResource(R.drawable.user_profile_vote_bg10);
                } else {
                    avatarView.setImageResource(R.drawable.user_10_lockd);
                    avatarBg.setBackgroundResource(R.drawable.user_10_profile_bg10);
                }
                break;
            default:
                break;
        }
        // The layout was inflated without a parent, so it is attached here.
        addView(view);

        // The listener is set on this whole view, so a tap anywhere on the seat triggers it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vote seats ignore taps. Other seats go to clickListener2, or else to the context
                // if it implements UserClickListener; otherwise nothing happens.
                if (position != PositionType.VOTE6.type
                        && position != PositionType.VOTE9.type) {
                    if (clickListener2 != null)
                        clickListener2.onUserClick(v, position,
                                seatIndex);
                    else if (YHSUserView.this.context instanceof UserClickListener)
                        ((UserClickListener) YHSUserView.this.context).onUserClick(v,
                                position, seatIndex);
                }
            }
        });
    }



    /**
     * Shows the prepared image on the action-status icon, or hides that icon; the image is set
     * only when the icon is shown.
     */
    public void setPrepareState(boolean isPrepared) {
        if (isPrepared) {
            actionStatusIcon.setImageResource(R.drawable.game_prepared);
            actionStatusIcon.setVisibility(VISIBLE);
        } else {
            actionStatusIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * Hides both status icons and leaves the avatar, score and me icon as they are.
     */
    public void hideStatus() {
        actionStatusIcon.setVisibility(INVISIBLE);
        statusIcon.setVisibility(INVISIBLE);
    }

    /**
     * Has the same effect as setPrepareState(true).
     */
    public void showPrepared() {
        actionStatusIcon.setImageResource(R.drawable.game_prepared);
        actionStatusIcon.setVisibility(VISIBLE);
    }

    /**
     * Unlike showStorytelling, this ignores vote positions and always uses the side-seat image
     * chosen by player count.
     */
    public void showStorytellingIcon() {
        statusIcon.setVisibility(VISIBLE);
        statusIcon.setImageResource(playerCount == 6 ? R.drawable.user_6_icon_storytelling : R.drawable.user_10_icon_storytelling);
    }

    /**
     * Resets the seat to its empty look: every icon and the score are hidden and the avatar is set
     * to the empty drawable, while the avatar background is kept.
     */
    public void clearUser() {
        meIcon.setVisibility(INVISIBLE);
        actionStatusIcon.setVisibility(INVISIBLE);
        statusIcon.setVisibility(INVISIBLE);
        avatarView.setImageResource(R.drawable.user_profile_empty);
        voiceIcon.setVisibility(INVISIBLE);
        scoreText.setVisibility(INVISIBLE);
        trusteeIcon.setVisibility(INVISIBLE);
    }

    /**
     * A best score gets white text on a best background; any other score gets a fixed non-white
     * color on a plain background. Both are chosen by position and, for side seats, by player
     * count as well. A position outside 0 to 3 keeps the current style.
     */
    public void showScore(Typeface typeface, int score, boolean showPlus, boolean isBest) {
        if (position == PositionType.VOTE6.type) {
            if (isBest) {
                scoreText.setBackgroundResource(R.drawable.game_yhs_6_round_score_best_bg);
                scoreText.setTextColor(0xFFFFFFFF);
            } else {
                scoreText.setBackgroundResource(R.drawable.game_yhs_6_round_score_bg);
                scoreText.setTextColor(0xFF8B3925);
            }
        } else if (position == PositionType.VOTE9.type) {
            if (isBest) {
                scoreText.setTextColor(0xFFFFFFFF);
                scoreText.setBackgroundResource(R.drawable.user_score_best_vote);
            } else {
                scoreText.setBackgroundResource(R.drawable.user_score_vote);
                scoreText.setTextColor(0xFF8B3925);
            }
        } else if (position == PositionType.LEFT.type) {
            if (playerCount == 6) {
                if (isBest) {
                    scoreText.setTextColor(0xFFFFFFFF);
                    scoreText.setBackgroundResource(R.drawable.user_score_best_left);
                } else {
                    scoreText.setBackgroundResource(R.drawable.user_score_left);
                    scoreText.setTextColor(0xFF8B3925);
                }
            } else {
                if (isBest) {
                    scoreText.setTextColor(0xFFFFFFFF);
                    scoreText.setBackgroundResource(R.drawable.user_10_score_best_left);
                } else {
                    scoreText.setBackgroundResource(R.drawable.user_10_score_left);
                    scoreText.setTextColor(0xFF8B3925);
                }
            }
        } else if (position == PositionType.RIGHT.type) {
            if (playerCount == 6) {
                if (isBest) {
                    scoreText.setTextColor(0xFFFFFFFF);
                    scoreText.setBackgroundResource(R.drawable.user_score_best_right);
                } else {
                    scoreText.setBackgroundResource(R.drawable.user_score_right);
                    scoreText.setTextColor(0xFF8B3925);
                }
            } else {
                if (isBest) {
                    scoreText.setTextColor(0xFFFFFFFF);
                    scoreText.setBackgroundResource(R.drawable.user_10_score_best_right);
                } else {
                    scoreText.setBackgroundResource(R.drawable.user_10_score_right);
                    scoreText.setTextColor(0xFF8B3925);
                }
            }
        }
        // A null typeface keeps the one already set.
        if (typeface != null) {
            scoreText.setTypeface(typeface);
        }
        // With showPlus, a score of 3 shows as +3; without it, as 3.
        if (showPlus) {
            scoreText.setText(String.format("+%s", score));
        } else {
            scoreText.setText(String.valueOf(score));
        }
        scoreText.setVisibility(VISIBLE);
    }

    public void hideScore() {
        scoreText.setVisibility(INVISIBLE);
    }

    /**
     * The owner image depends only on player count, not on position.
     */
    public void showOwnerIcon() {
        statusIcon.setImageResource(playerCount == 6 ? R.drawable.user_6_icon_owner : R.drawable.user_10_icon_owner);
        statusIcon.setVisibility(VISIBLE);
    }

    /**
     * Vote positions get their own storytelling images, and other positions use the side image
     * chosen by player count. The icon is made visible after its image is set.
     */
    public void showStorytelling() {
        if (position == PositionType.VOTE6.type) {
            statusIcon.setImageResource(R.drawable.user_6_vote_icon_storytelling);
        } else if (position == PositionType.VOTE9.type) {
            statusIcon.setImageResource(R.drawable.user_10_vote_icon_storytelling);
        } else {
            statusIcon.setImageResource(playerCount == 6 ? R.drawable.user_6_icon_storytelling : R.drawable.user_10_icon_storytelling);
        }
        statusIcon.setVisibility(VISIBLE);
    }
}
