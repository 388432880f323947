package com.jy.base.ui;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.jy.base.model.ModelObserver;

import java.util.List;

/**
 * Implemented both by UI hosts and by BaseUiProxy; the proxy answers each host call by forwarding
 * to the host it was built with. State 0 always means the schema view that holds the other state
 * views. getStateView may return null when a state has no view. getHandler must keep returning the
 * same handler, since ticks are posted to it and later removed from it.
 */
public interface UiCallback extends ModelObserver {

    /**
     * Callback of dialog
     */
    abstract class DialogCallback {
        /**
         * Callback when the dialog is created(shown)
         * @param dialog
         * @param contentView
         */
        public void onDialogShow(Dialog dialog, View contentView) {}

        /**
         * Callback when the dialog is dismissed
         * @param dialog
         */
        public void onDialogDismiss(Dialog dialog, View contentView) {}

        /**
         * To test if the dialog can be dismissed
         * @return true for default
         */
        public boolean canDismiss() {return true;}
    }

    /**
     * Callback for requesting app permission
     */
    interface PermissionCallback {
        /**
         * Callback when all permission has been granted
         */
        void onAllGranted();

        /**
         * Callback when for permission requested, which one has been denied
         * @param denied denied permissions
         */
        void onPermissionDenied(List<String> denied);
    }

    /**
     * Retrieve the view for a certain state
     * @param state
     * @return view for the asked state. null if no one
     */
    View getStateView(int state);

    /**
     * Callback before the ui's state change
     * @param fromState old state
     * @param toState new state
     */
    void onBeforeStateSwitch(int fromState, int toState);

    /**
     * Callback for ui's state switched
     * @param fromState old state
     * @param toState new state
     */
    void onStateSwitched(int fromState, int toState);

    /**
     * Setup a dialog's listener
     * @param state state the dialog belongs to
     * @param dialogId dialog's id
     * @param listener callback
     */
    void setDialogListener(int state, int dialogId, DialogCallback listener);

    /**
     * Called on each tick
     */
    void onTick();

    /**
     * Use custom handler
     * @return handler to post/runnable
     */
    Handler getHandler();

    /**
     * Receive network change broadcast
     * @param oldType
     * @param newType
     */
    void onNetworkChanged(int oldType, int newType);
}
