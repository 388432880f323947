/*
 * ViewPager that ignores all touch paging until setCanScroll(true). While disabled, both
 * onInterceptTouchEvent and onTouchEvent return false, so children and parents receive every
 * gesture. While enabled, both pass to ViewPager and print any IllegalArgumentException, returning
 * false instead of letting it propagate.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    /**
     * Starts false, so a newly created pager cannot be swiped until enabled.
     */
    private boolean canScroll = false;
    private boolean scrollLocked = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (canScroll) {
            try {
                ret = super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (canScroll) {
            try {
                ret = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
