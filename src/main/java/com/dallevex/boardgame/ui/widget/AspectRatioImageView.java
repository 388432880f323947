/*
 * Image view whose size ignores the parent's limits: width is the screen width minus a margin in
 * dp, and height is that width divided by an aspect ratio. Both values come from the
 * AspectRatioImageView styleable attributes, with defaults of 30dp and 3.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dallevex.boardgame.R;
import com.jy.base.util.DisplayUtils;

public class AspectRatioImageView extends AppCompatImageView {

    private int marginDp;
    private float aspectRatio;

    public AspectRatioImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AspectRatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the margin in dp (default 30) and index 1 is the ratio (default 3). For
        // example, a 1080px-wide screen at density 3 gives a width of 1080 - 90 = 990 and a height
        // of 330.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        marginDp = a.getInt(0, 30);
        aspectRatio = a.getFloat(1, 3f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(marginDp);
        // The cast truncates toward zero; both sizes are then forced as EXACTLY specs.
        int height = (int) (width /aspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}
