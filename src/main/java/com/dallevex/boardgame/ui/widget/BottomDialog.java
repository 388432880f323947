/*
 * A Dialog whose content is a layout resource inflated in the constructor. Two constructors go
 * through initContentView, which makes the dialog cancelable by back and by outside touch and sets
 * the content to full width or a given width. The five-argument constructor instead docks the
 * window to the bottom at full width and content height, and lets the soft keyboard pan it. A
 * DialogCallback attached later gets the window's decor view, and it is told of dismissal before
 * the dialog closes.
 */
package com.dallevex.boardgame.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class BottomDialog extends Dialog {

    /**
     * onContentCreated must be implemented; onDismiss is optional and does nothing by default.
     */
    public abstract static class DialogCallback {
        public abstract void onContentCreated(View view);
        public void onDismiss() {}
    }

    protected DialogCallback callback;

    //宽度为全屏时
    public BottomDialog(@NonNull Context context, int contentId, int style) {
        super(context, style);
        // -1 asks for full width, and initContentView treats any value of zero or less the same
        // way.
        initContentView(context, contentId, -1);

    }

    public BottomDialog(@NonNull Context context, int contentId, int style, int windowWidth) {
        super(context, style);
        initContentView(context, contentId, windowWidth);
    }

    public void attachContent(DialogCallback c) {
        callback = c;
        // The decor view holds the content set in the constructor, so the callback can look up its
        // child views in it.
        c.onContentCreated(getWindow().getDecorView());
    }

    private void initContentView(Context context, int contentId, int windowWidth) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(contentId, null);

        if (callback != null) callback.onContentCreated(view);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // For example, 600 keeps a content area 600 pixels wide, while 0 or -5 becomes
        // MATCH_PARENT; the height is always MATCH_PARENT.
        if (windowWidth <= 0) {
            windowWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        setContentView(view, new LinearLayout.LayoutParams(windowWidth, LinearLayout.LayoutParams.MATCH_PARENT));

    }

    // Bottom-anchored variant; width and tag are not used
    public BottomDialog(@NonNull Context context, int layoutResID, int themeResId, int width, Object tag) {
        super(context, themeResId);
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(layoutResID, null);

        //底部弹出时可顶起键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(view);


        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Setting the gravity and then writing the attributes back docks the window to the bottom
        // of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss() {
        // The callback runs while the dialog is still showing, before the window is removed.
        if (callback != null) callback.onDismiss();
        super.dismiss();
    }
}
