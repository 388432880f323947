package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CusDanmakuView extends master.flame.danmaku.b.a.b {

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
