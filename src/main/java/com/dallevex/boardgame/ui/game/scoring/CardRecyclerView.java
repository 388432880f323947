/*
 * Keeps a horizontal row of cards in a RecyclerView and consumes touches only when they land on a
 * card. After each layout it totals the children's widths plus 3dp each and, while that total
 * fits, sets a left padding that centres the row. Its top padding pushes the row toward the screen
 * bottom: screen height minus 165dp (small) or 180dp, plus the navigation bar height.
 * paddingApplied marks that some padding has been set, so the 6dp fallback in onLayout and
 * setPaddingTop each apply at most once.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.util.DisplayUtils;

public class CardRecyclerView extends RecyclerView {
    public CardRecyclerView(Context context) {
        super(context);
    }

    public CardRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The event always reaches the normal handling first; the result only decides whether the
        // touch counts as consumed: true over a child, false over empty space.
        super.onTouchEvent(e);
        View find = findChildViewUnder(e.getX(), e.getY());
        if(find!=null)
            return true;
        return false;
    }

    /**
     * Total width from the last layout pass; padding is recomputed only when this total changes.
     */
    private int lastChildrenWidth;
    boolean paddingApplied;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(getChildCount()>0){
            int childrenWidth = 0 ;
            for (int i = 0; i < getChildCount(); i++) {
                childrenWidth += getChildAt(i).getMeasuredWidth() + UiUtils.dpToPx(getContext(), 3);
            }

            if(lastChildrenWidth!=childrenWidth) {
                lastChildrenWidth = childrenWidth;
                if (getMeasuredWidth() - childrenWidth > 0) {
                    // Example at density 1: a 1000px view with three 200px cards totals 609px, so
                    // the left padding is (1000 - 609) / 2 = 195px; right padding is set to 0.
                    int sidePadding = (getMeasuredWidth() - childrenWidth) / 2;
                    // Returning here also skips the fallback below, leaving the existing padding
                    // as it is.
                    if (getPaddingLeft() == sidePadding) {
                        return;
                    }
                    paddingApplied = true;
                    setPadding(sidePadding, UiUtils.getScreenHeight(getContext()) - UiUtils.dpToPx(getContext(), DisplayUtils.isSmallScreen() ? 165 : 180) + UiUtils.getNavigationBarHeight(getContext()), 0, 0);
                }
            }

            // Reached when the cards fill or exceed the width, or the total is unchanged; gives
            // 6dp on both sides the first time only.
            if(!paddingApplied) {
                paddingApplied = true;
                int sidePadding = UiUtils.dpToPx(getContext(), 6);
                setPadding(sidePadding, UiUtils.getScreenHeight(getContext()) - UiUtils.dpToPx(getContext(), DisplayUtils.isSmallScreen() ? 165 : 180) + UiUtils.getNavigationBarHeight(getContext()), sidePadding, 0);
            }
        }
    }

    /**
     * Uses the small flag passed in instead of DisplayUtils.isSmallScreen, and does nothing once
     * any padding has been applied.
     */
    public void setPaddingTop(boolean small){
        if(!paddingApplied) {
            paddingApplied = true;
            int sidePadding = UiUtils.dpToPx(getContext(), 6);
            setPadding(sidePadding, UiUtils.getScreenHeight(getContext()) - UiUtils.dpToPx(getContext(), small ? 165 : 180) + UiUtils.getNavigationBarHeight(getContext()), sidePadding, 0);
        }
    }

}
