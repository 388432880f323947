package com.jy.base.ui;

import android.os.Bundle;

/**
 * Defers loadData until the view is ready and the fragment is visible, so hidden pages do not load
 * early.
 */
public abstract class LazyFragment extends BaseFragment {

    /**
     * The {@link Fragment} whether has been loaded.
     */
    protected boolean hasLoaded = false;
    protected boolean viewReady = false;
    /**
     * Posted, not run directly; isAdded skips the load if the fragment was detached before the
     * post ran.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                // Receives the flag before it is set, so only the first run sees false.
                loadData(hasLoaded);
                hasLoaded = true;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hasLoaded = false;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the page becomes visible again after the view is ready, it reloads with
        // hasLoaded true.
        if (isVisibleToUser && viewReady) {
            getRegistry().getMainHandler().post(loadTask);
        }
    }

    @Override
    public void onStepDone(int step, int mask, int total) {
        // Only a mask equal to total (every step done) marks the view ready; the first load is
        // posted here only if not loaded yet.
        if (mask == total) {
            viewReady = true;
            if (getUserVisibleHint()) {
                if (!hasLoaded) {
                    getRegistry().getMainHandler().post(loadTask);
                }
            }
        }
    }

    public abstract void loadData(boolean hasLoaded);

}
