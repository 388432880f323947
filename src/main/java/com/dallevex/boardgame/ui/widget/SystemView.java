package com.dallevex.boardgame.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bare view the room sets the immersive flags on; when the system bars come back it hides them
 * again through the activity's window.
 */
public class SystemView extends View implements View.OnSystemUiVisibilityChangeListener {
    private Activity activity;

    public SystemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (activity != null && (visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
