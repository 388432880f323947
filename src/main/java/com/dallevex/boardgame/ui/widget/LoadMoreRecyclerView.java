/*
 * RecyclerView that tells an OnLoadMoreListener when the user has scrolled down to the end of the
 * list. A scroll listener records the latest dy. When scrolling becomes idle after a downward
 * move, it checks the FooterLoadAdapter, which must report idle and hold more than one item. It
 * then reads the first fully visible and last visible positions from the layout manager. If the
 * list is past its first item and the last item is visible, the footer is set to loading and the
 * listener is called.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class LoadMoreRecyclerView extends RecyclerView {

    private OnLoadMoreListener loadMoreListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {

            // dy from the most recent onScrolled; a positive value means the content last moved
            // downward.
            int lastDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter must be a FooterLoadAdapter, since the cast is applied before any
                // type check.
                FooterLoadAdapter adapter = (FooterLoadAdapter) LoadMoreRecyclerView.this.getAdapter();
                if (adapter != null) {
                    if (adapter instanceof FooterLoadAdapter) {

                        // All three must hold: the last move was downward, scrolling has stopped,
                        // and the adapter reports idle.
                        if (lastDy > 0 && newState == SCROLL_STATE_IDLE && adapter.isIdle()) {
                            int firstVisible = -1;
                            int lastVisible = -1;
                            // 总数大于1才允许加载更多
                            if (adapter.getItemCount() > 1) {
                                LayoutManager manager = recyclerView.getLayoutManager();
                                // GridLayoutManager extends LinearLayoutManager, so it has to be
                                // tested first to reach its own branch.
                                if (manager instanceof GridLayoutManager) {
                                    GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                                    firstVisible = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                                    lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                                } else if (manager instanceof LinearLayoutManager) {
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                                    firstVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                                    lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                                } else if (manager instanceof StaggeredGridLayoutManager) {
                                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) manager;
                                    int[] firstVisibleItemPositions = new int[layoutManager.getSpanCount()];
                                    layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions);
                                    // Staggered grids report one position per span, and the
                                    // largest is used: first positions [3, 4] give 4, and last
                                    // positions [10, 11] give 11.
                                    firstVisible = maxFirstSpanPosition(firstVisibleItemPositions);

                                    int[] lastVisibleItemPositions = new int[layoutManager.getSpanCount()];
                                    layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);
                                    lastVisible = maxSpanPosition(lastVisibleItemPositions);
                                }
                                // firstVisible > 0 keeps a list whose first item is fully visible
                                // from triggering. With 20 items, a first position of 12 and a
                                // last position of 19 meet both conditions.
                                if (firstVisible > 0 && lastVisible >= recyclerView.getLayoutManager().getItemCount() - 1) {
                                    // The footer switches to loading before the listener runs, so
                                    // the listener sees that state.
                                    adapter.setFooterState(FooterLoadAdapter.FOOTER_LOADING);
                                    if (loadMoreListener != null) {
                                        loadMoreListener.onLoadMore();
                                    }
                                }
                            }
                        }
                    } else {
                        throw new RuntimeException("adapter is not based on RecyclerMoreBaseAdapter");
                    }
                }
            }

            // Returns the largest entry of a per-span position array; the arrays here are sized to
            // the span count.
            private int maxSpanPosition(int[] array) {
                int max = array[0];
                if (array.length > 0) {
                    for (int i : array) {
                        max = i > max ? i : max;
                    }
                }
                return max;
            }

            private int maxFirstSpanPosition(int[] array) {
                int max = array[0];
                if (array.length > 0) {
                    for (int i : array) {
                        max = i > max ? i : max;
                    }
                }
                return max;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest dy is kept, so only the direction of the final movement before
                // idle matters.
                lastDy = dy;
            }
        });
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
