/*
 * Holds the child views shared by a player seat widget (the avatar, its background, and the voice,
 * me, status, action-status and trustee icons) and the calls that change them. The base
 * constructors inflate nothing. A subclass inflates its seat layout and passes the root to
 * bindViews, which fills the fields by resource ID. Every other method here uses those fields, so
 * bindViews must run first.
 */
package com.dallevex.boardgame.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallevex.boardgame.R;
import com.jy.base.util.ImageLoader;

public class BaseUserView extends RelativeLayout{

    public ImageView avatarView;
    public ImageView voiceIcon;
    public View avatarBg;
    public ImageView meIcon;
    public ImageView statusIcon;
    public ImageView actionStatusIcon;
    public ImageView trusteeIcon;  // 托管状态图标


    public interface BaseClickListener {
    }

    /**
     * Set only through setOnUserViewClickListener; the interface declares no methods.
     */
    protected BaseClickListener clickListener;

    /**
     * The base constructors leave this unset, so a subclass has to assign it.
     */
    protected Context context;


    public BaseUserView(Context context) {
        this(context, null);
    }

    public BaseUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public BaseUserView(Context context, AttributeSet attrs, int defStyle,
                       int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setOnUserViewClickListener(BaseClickListener l) {
        clickListener = l;
    }

    /**
     * Any ID missing from the inflated layout leaves its field null.
     */
    protected void bindViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.iv_profile);
        voiceIcon = (ImageView) view.findViewById(R.id.iv_voice);
        avatarBg = view.findViewById(R.id.user_profile_bg);
        meIcon = (ImageView) view.findViewById(R.id.iv_me);
        statusIcon = (ImageView) view.findViewById(R.id.iv_status);
        actionStatusIcon = (ImageView) view.findViewById(R.id.iv_action_status);
        trusteeIcon = (ImageView) view.findViewById(R.id.iv_trustee);
    }

    public void loadAvatar(String avatarUrl) {
        // A null or empty URL shows the default drawable directly; otherwise the URL goes to
        // ImageLoader together with that same drawable.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadCroppedImage(
                    getContext(),
                    avatarUrl,
                    avatarView, R.drawable.user_profile_default);
        } else {
            avatarView.setImageResource(R.drawable.user_profile_default);
        }
    }

    public void showTrustee() {
        meIcon.setVisibility(INVISIBLE);
        trusteeIcon.setVisibility(VISIBLE);
    }

    public void setMeVisible(boolean visible) {
        // The trustee icon is always hidden, but passing false leaves the me icon as it was
        // instead of hiding it.
        trusteeIcon.setVisibility(INVISIBLE);
        if (visible) {
            meIcon.setVisibility(VISIBLE);
        }
    }

}
