/*
 * A RecyclerView adapter base that adds a load-more footer as the last row while load more is
 * enabled. The footer's look follows footerState: the idle prompt with the progress bar hidden,
 * the loading text with the bar shown, or the all-loaded text with the bar hidden. Here only the
 * footer row is counted and only footer holders are created. bindFooter lets an overriding
 * onBindViewHolder bind the footer and learn whether the holder was a footer.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.boardgame.R;

public class FooterLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;

    public static final int FOOTER_IDLE = 0;
    public static final int FOOTER_LOADING = 1;
    public static final int FOOTER_NO_MORE = 2;

    protected LayoutInflater inflater;

    /**
     * One of FOOTER_IDLE, FOOTER_LOADING or FOOTER_NO_MORE; any other value leaves the footer
     * views as they were when bound.
     */
    private int footerState = FOOTER_IDLE;

    //是否需要上拉加载更多
    private boolean loadMoreEnabled = true;


    public FooterLoadAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Other view types, or a footer while load more is disabled, get no holder here.
        if (loadMoreEnabled && viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.footer_view, parent, false);
            vh = new FooterViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (loadMoreEnabled && holder instanceof FooterViewHolder) {
            FooterViewHolder fvh = ((FooterViewHolder) holder);
            switch (footerState) {
                case FOOTER_IDLE:
                    fvh.progressBar.setVisibility(View.GONE);
                    fvh.footerText.setText("上拉加载更多");
                    break;
                case FOOTER_LOADING:
                    fvh.progressBar.setVisibility(View.VISIBLE);
                    fvh.footerText.setText("加载中...");
                    break;
                case FOOTER_NO_MORE:
                    fvh.progressBar.setVisibility(View.GONE);
                    fvh.footerText.setText("已全部加载");
                    break;
            };
        }
    }

    /**
     * Binds the same way as onBindViewHolder, but returns true only when the holder is a footer
     * and load more is enabled, so a caller can bind its own row in every other case.
     */
    protected boolean bindFooter(RecyclerView.ViewHolder holder, int position) {
        boolean bind = false;
        if (loadMoreEnabled && holder instanceof FooterViewHolder) {
            FooterViewHolder fvh = ((FooterViewHolder) holder);
            switch (footerState) {
                case FOOTER_IDLE:
                    fvh.progressBar.setVisibility(View.GONE);
                    fvh.footerText.setText("上拉加载更多");
                    break;
                case FOOTER_LOADING:
                    fvh.progressBar.setVisibility(View.VISIBLE);
                    fvh.footerText.setText("加载中...");
                    break;
                case FOOTER_NO_MORE:
                    fvh.progressBar.setVisibility(View.GONE);
                    fvh.footerText.setText("已全部加载");
                    break;
            };
            bind = true;
        }
        return bind;
    }

    @Override
    public int getItemViewType(int position) {
        // While load more is enabled the last position is the footer: with a count of 5, position
        // 4 is TYPE_FOOTER.
        if (position + 1 == getItemCount() && loadMoreEnabled)
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return loadMoreEnabled ? 1 : 0;
    }

    public void setFooterState(int state) {
        footerState = state;
        // The footer is always the last row, so only that row is rebound; nothing is notified
        // while load more is disabled.
        if (loadMoreEnabled)
            notifyItemChanged(getItemCount() - 1);
    }

    public boolean isIdle() {
        return footerState == FOOTER_IDLE;
    }

    /**
     * Unlike setFooterState, this sends no change notification, so the footer shows the new state
     * the next time it is bound.
     */
    public void setHasMore(boolean flag) {
        if (flag) {
            footerState = FOOTER_IDLE;
        } else {
            footerState = FOOTER_NO_MORE;
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // No change is notified here; the new value affects the next count and view-type queries.
        loadMoreEnabled = enabled;
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView footerText;
        private View progressBar;

        public FooterViewHolder(View view)
        {
            super(view);
            footerText = (TextView) view.findViewById(R.id.footer_tv);
            progressBar = view.findViewById(R.id.footer_progress);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
