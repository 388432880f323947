/*
 * Turns the raw touch stream of a RecyclerView into click, long-click, move-start and move-end
 * callbacks for the row under the finger. All the work happens in onInterceptTouchEvent.
 * ACTION_DOWN records the position and time and clears the moved flag. The first ACTION_MOVE that
 * goes past 30 pixels starts a move. ACTION_UP or ACTION_CANCEL then ends that move or, if the
 * finger stayed put, reports a click. The down point, the down time and the moved flag carry state
 * from one event to the next.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class ItemGestureListener implements RecyclerView.OnItemTouchListener {
    /**
     * Raw screen coordinates of the last ACTION_DOWN. They are set to -1 after a release that
     * gives no click, so the else branch consumes any ACTION_UP that arrives without a fresh
     * ACTION_DOWN.
     */
    private int downX, downY;
    private boolean moved = false;
    private ItemGestureCallback callback;
    private long downTime;

    public ItemGestureListener(Context context, ItemGestureCallback callback) {
        this.callback = callback;
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The thresholds use raw screen pixels, while findChildViewUnder below uses the view-local
        // e.getX() and e.getY().
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downTime = System.currentTimeMillis();
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    // The move ends wherever the finger is released; off the rows the view and
                    // holder are null and the position is NO_POSITION.
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    RecyclerView.ViewHolder holder = child == null ? null : rv.getChildViewHolder(child);
                    callback.onItemMoveEnd(child, child == null ? RecyclerView.NO_POSITION : rv.getChildLayoutPosition(child), holder, e);
                } else if (downX > 0) {
                    // Tap test: a down at (100, 200) and an up at (120, 215) give offsets of 20
                    // and 15, both within 30, so the gesture counts as a click or a long click.
                    if (Math.abs(x - downX) <= 30 && Math.abs(y - downY) <= 30) {
                        View child = rv.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            // A long click is decided only at release, from the time held: 1200 ms
                            // then lifting gives a long click, 800 ms gives a click. Returning
                            // true makes the RecyclerView claim this ACTION_UP.
                            if (System.currentTimeMillis() - downTime > 1000) {
                                callback.onItemLongClick(child, rv.getChildLayoutPosition(child));
                                return true;
                            } else {
                                callback.onItemClick(child, rv.getChildLayoutPosition(child));
                                return true;
                            }
                        }
                    }
                    downX = -1;
                    downY = -1;
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled move still gets its end callback, with no view, no holder and no
                // position.
                if (moved) {
                    callback.onItemMoveEnd(null, RecyclerView.NO_POSITION, null, e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    // The move starts once either axis passes 30 pixels. moved is set even when no
                    // row is under the finger, so ACTION_UP then reports onItemMoveEnd without a
                    // matching onItemMoveStart.
                    if (Math.abs(x - downX) > 30 || Math.abs(y - downY) > 30) {
                        moved = true;
                        View child = rv.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
                            callback.onItemMoveStart(child, rv.getChildLayoutPosition(child), holder, e);
                        }
                    }
                }
                break;
        }
        // Returning false lets events keep flowing to the RecyclerView and its children; only a
        // recognised click, a long click or the consumed stray release returns true.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        //do nothing
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        //do nothing
    }


    public interface ItemGestureCallback {
        void onItemMoveStart(View v, int position, RecyclerView.ViewHolder holder, MotionEvent e);

        void onItemMoveEnd(View v, int position, RecyclerView.ViewHolder holder, MotionEvent e);

        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }
}
