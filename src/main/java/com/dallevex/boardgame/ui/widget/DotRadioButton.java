/*
 * A RadioButton that can draw a small red dot just to the right of its centered label. The dot's
 * position is worked out on the first draw while the dot is shown, and then kept.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RadioButton;

import com.dallevex.boardgame.util.UiUtils;

public class DotRadioButton extends RadioButton {

    private boolean showDot;
    /**
     * -1 marks the position as not yet worked out; once it is set it is kept, so later changes to
     * the text or size do not move the dot.
     */
    private float dotX = -1, dotY = -1;
    private float dotRadius;

    public DotRadioButton(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void getXY() {
        if (showDot && dotX <0) {
            int width = getWidth();
            if (width <= 0) {
                width = getMeasuredWidth();
            }
            // The right edge of the centered text plus 2dp: a width of 100 and a text width of 40
            // give 100 - 30 + 2dp = 70 + 2dp.
            dotX = width - (width - getPaint().measureText(getText().toString())) / 2 + UiUtils.dpToPx(getContext(), 2);
            dotY = UiUtils.dpToPx(getContext(), 6);
            dotRadius = UiUtils.dpToPx(getContext(), 3);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {

            if (dotX < 0) {
                getXY();
            }
            Paint paint = new Paint() ;
            paint.setColor(Color.RED);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(1);
            canvas.drawCircle(dotX, dotY, dotRadius, paint);
        }
    }

    public void setShowDot(boolean show) {
        if (show != showDot) {
            showDot = show;
            // Requesting a layout and a redraw makes onDraw add or drop the dot.
            requestLayout();
            invalidate();
        }
    }
}
