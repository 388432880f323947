/*
 * DanmakuView whose onTouchEvent returns false without calling the parent class, so it never
 * handles or consumes touches, and they go to the views and parents beneath it.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import master.flame.danmaku.ui.widget.DanmakuView;

public class CusDanmakuView extends DanmakuView {

    public CusDanmakuView(Context context) {
        super(context);
    }

    public CusDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusDanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /**
         * 禁用touch事件
         */
        return false;
    }
}
