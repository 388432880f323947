/*
 * The scroll offset is the only open or closed state. Layout gives the menu the row's height and
 * places it just past the right edge, and setOpen or a drag scrolls the view by up to the menu's
 * width so both children slide left. OnSwipeItemTouchListener drives that scroll from RecyclerView
 * touches, remembering the row under the finger and the one left open, and it closes the open row
 * when another is touched.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child fills the row and whose second child (the menu, e.g. a delete
 * button) lies right of it; swiping the row left reveals the menu.
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getChildAt(1) is used without a check here and in getMenuWidth, so the layout relies on
        // having two children.
        View main = getChildAt(0);
        View menu = getChildAt(1);
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int height = main.getMeasuredHeight();
        // The menu picks its own width but is forced to the main child's height, so both span the
        // same row.
        measureChild(menu, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(main.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        View menu = getChildAt(1);
        // The menu sits outside the bounds and shows only while scrollX is positive.
        main.layout(0, 0, r - l, b - t);
        menu.layout(r - l, 0, r - l + menu.getMeasuredWidth(), b - t);
    }

    int getMenuWidth() {
        return getChildAt(1).getMeasuredWidth();
    }

    public void setOpen(boolean open) {
        scrollTo(open ? getMenuWidth() : 0, 0);
    }

    /**
     * Set on the RecyclerView: a horizontal drag on a SwipeItemLayout row moves it, the release
     * opens it past half the menu width; touching another row closes the open one.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private SwipeItemLayout target;
        private SwipeItemLayout opened;
        private float downX, downY;
        private int startScroll;
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    // A touch outside any SwipeItemLayout leaves target null, which also closes an
                    // open row.
                    target = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    if (opened != null && opened != target) {
                        opened.setOpen(false);
                        opened = null;
                    }
                    downX = e.getX();
                    downY = e.getY();
                    // Starting from the current scroll lets a drag continue from a row that is
                    // already open.
                    startScroll = target == null ? 0 : target.getScrollX();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    // The gesture is claimed only past the touch slop and when it is more
                    // horizontal than vertical, so vertical list scrolling still works.
                    if (!dragging && target != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        dragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            // Returning true sends the rest of the gesture to onTouchEvent, which can only happen
            // with a non-null target.
            return dragging;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // A leftward drag raises the scroll, clamped to between 0 and the menu width. With a
            // 200 px menu, a start of 0 and a 120 px left drag, scroll is 120; on release 120 >
            // 100, so the row opens.
            int scroll = (int) Math.max(0, Math.min(target.getMenuWidth(), startScroll - (e.getX() - downX)));
            target.scrollTo(scroll, 0);
            if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                boolean open = scroll > target.getMenuWidth() / 2;
                target.setOpen(open);
                opened = open ? target : null;
                dragging = false;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
