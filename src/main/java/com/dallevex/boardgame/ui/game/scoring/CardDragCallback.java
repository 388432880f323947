/*
 * Lets the user drag cards around a staggered grid, reorders the card list in place as a card
 * moves, and reports when a released card lands on an outside drop target. ItemTouchHelper drives
 * the calls. onSelectedChanged enlarges the held view and remembers it, and onMove swaps list
 * entries and notifies the adapter. getAnimationDuration raises the dragging flag once the release
 * animation is built, and onChildDraw then checks on each frame whether the view's screen position
 * is inside the DragListener's target. Long-press dragging is off, so a drag begins only when
 * ItemTouchHelper.startDrag is called for a holder.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.dallevex.boardgame.api.entity.ItemCard;

import java.util.Collections;
import java.util.List;

public class CardDragCallback extends ItemTouchHelper.Callback {
    /**
     * The list whose entries onMove swaps. It is the list object handed in, and its size bounds
     * the positions that are accepted.
     */
    private List<ItemCard> cards;
    private CardAdapter adapter;
    private int dragFlags;
    private int swipeFlags;
    private DragListener dragListener;
    /**
     * Set from the start of the release animation until a target hit or clearView; onChildDraw
     * tests the drop target only while it is set.
     */
    private boolean dragging;
    /**
     * Kept because the idle call to onSelectedChanged gets a null holder, yet the enlarged view
     * still has to be scaled back.
     */
    View selectedView;
    public CardDragCallback(CardAdapter adapter, List<ItemCard> cards) {
        this.adapter = adapter;
        this.cards = cards;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Flags are kept in fields, so any other layout manager gets the values left by an earlier
        // staggered call, or 0 (no movement) if there was none.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        try {
            // A position of -1 (no position) or one past the end skips the reorder, but true is
            // still returned.
            if (fromPosition < cards.size() && toPosition < cards.size() && fromPosition >= 0 && toPosition >= 0) {
                //拖动过程中动态调整顺序
                if (fromPosition < toPosition) {
                    // Adjacent swaps shift the card one slot at a time, so the cards between slide
                    // over instead of trading places. Moving 1 to 3 in [A,B,C,D] swaps (1,2) and
                    // then (2,3), giving [A,C,D,B].
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(cards, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(cards, i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With this off, dragging starts only from an explicit startDrag call, so a long press
        // does nothing.
        return false;
    }

    /**
     * Swipe flags are 0 for a staggered grid, so no swipe reaches this empty handler there.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void clearView(final RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Posting defers the full rebind until ItemTouchHelper has finished its cleanup, instead
        // of notifying while RecyclerView may be laying out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        resetDragState();
    }

    private void resetDragState() {
        dragging = false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (dragListener != null) {
            // Runs on every draw frame after release. Clearing dragging on a hit makes
            // onDragCompleted fire once per release.
            if (dragging) {
                int[] location = new int[2];
                // The item view's current on-screen top-left corner, which moves with the drag
                // translation, is what isInTarget compares.
                viewHolder.itemView.getLocationOnScreen(location);

                int x = location[0];
                int y = location[1];

                if (dragListener.isInTarget(x, y)) {
                    dragListener.onDragCompleted();

                    adapter.notifyDataSetChanged();
                    resetDragState();
                }
            }

            // The default drawing, which moves the view by dX and dY, runs only when a listener is
            // set.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState== ItemTouchHelper.ACTION_STATE_DRAG) {
            // Grows the picked view to 1.8 times its size over 300 ms while it is held.
            ObjectAnimator scaleToLarge = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1f, 1.8f);
            ObjectAnimator scaleYToLarge = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1f, 1.8f);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(300);
            set.playTogether(scaleToLarge, scaleYToLarge);
            set.start();
            selectedView = viewHolder.itemView;
        }
        // For idle the holder is null, so the remembered selectedView is scaled back from 1.8 to
        // normal size.
        if(actionState== ItemTouchHelper.ACTION_STATE_IDLE){
            ObjectAnimator scaleToLarge = ObjectAnimator.ofFloat(selectedView, "scaleX", 1.8f, 1f);
            ObjectAnimator scaleYToLarge = ObjectAnimator.ofFloat(selectedView, "scaleY", 1.8f, 1f);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(300);
            set.playTogether(scaleToLarge, scaleYToLarge);
            set.start();
        }
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // ItemTouchHelper asks for this duration when it builds the animation that follows a
        // release, so from then on onChildDraw tests the drop target.
        dragging = true;

        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    /**
     * Positions in onMove are checked against this list's size, so it has to match the adapter's
     * rows for moves to apply.
     */
    public void setCards(List<ItemCard> cards) {
        this.cards = cards;
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public interface DragListener {
        void onDragCompleted();

        /**
         * Receives screen pixel coordinates of the dragged view's top-left corner.
         */
        boolean isInTarget(float x, float y);
    }
}
