/*
 * Gives the base UI layer this app's state layouts and dialog count. It also shows any layout as a
 * dialog that reports show and dismiss to a callback the caller supplies, and each such dialog
 * takes the third dialog slot.
 */
package com.dallevex.boardgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.jy.base.ui.BaseUiProxy;
import com.jy.base.ui.UiCallback;

/**
 * States: 0 the container, 1 loading; hosts supply 2. Dialogs: 0 progress, 1 alert, 2 the layout
 * shown through setDialogListener.
 */
public class BoardGameUiProxy extends BaseUiProxy {
    private static final int LAYOUT_DIALOG = 2;

    public BoardGameUiProxy(Activity activity, UiCallback bind) {
        super(activity, bind);
    }

    @Override
    public int[] getStateLayouts() {
        return new int[]{R.layout.layout_state_container, R.layout.layout_state_loading, 0};
    }

    @Override
    public int getDialogCount() {
        return 3;
    }

    @Override
    public int getStateCount() {
        return 3;
    }

    /**
     * Shows the layout as a dialog and hands it to the callback.
     */
    @Override
    public void setDialogListener(int layoutId, final UiCallback.DialogCallback listener) {
        final View view = activity.getLayoutInflater().inflate(layoutId, null);
        final Dialog dialog = new Dialog(activity, R.style.AppDialog);
        dialog.setContentView(view);
        // Without a listener the dialog can always be cancelled; otherwise the listener's
        // canDismiss decides.
        dialog.setCancelable(listener == null || listener.canDismiss());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onDialogDismiss(dialog, view);
                }
            }
        });
        // A later call replaces the dialog held in this slot.
        dialogs[LAYOUT_DIALOG] = dialog;
        dialog.show();
        if (listener != null) {
            // Called after show, so the callback receives a dialog already on screen along with
            // the inflated view, ready for wiring controls.
            listener.onDialogShow(dialog, view);
        }
    }

    @Override
    public void setDialogListener(int state, int dialogId, UiCallback.DialogCallback listener) {
        // state is not used; dialogId is passed on as the layout id to inflate.
        setDialogListener(dialogId, listener);
    }
}
