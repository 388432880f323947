/*
 * Button that centers its left compound drawable, or its right one if there is no left one,
 * together with its text. On every layout it measures the drawable width, the text width and the
 * drawable padding. It then sets equal left and right padding so the pair sits in the middle.
 * Drawables are cached at construction and read again on the first layout after setText sets
 * textChanged.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.util.AttributeSet;

public class DrawableButton extends AppCompatButton {

    private float textWidth;
    private Drawable[] compoundDrawables;
    boolean textChanged;

    public DrawableButton(Context context) {
        super(context);
        cacheCompoundDrawables();
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        cacheCompoundDrawables();
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cacheCompoundDrawables();
    }

    private void cacheCompoundDrawables() {
        compoundDrawables = getCompoundDrawables();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (textChanged) {
            textChanged = false;
            compoundDrawables = getCompoundDrawables();
        }

        // getCompoundDrawables returns left, top, right and bottom, so index 0 is left and index 2
        // is right.
        Drawable leftDrawable = compoundDrawables[0];
        Drawable rightDrawable = compoundDrawables[2];
        Drawable drawable = null;
        if (leftDrawable != null) {
            drawable = leftDrawable;
        } else {
            drawable = rightDrawable;
        }
        TextPaint paint = getPaint();
        String text = getText().toString();
        float textWidth = paint.measureText(text);
        // Total content width, for example a 48px drawable plus 100px of text plus 8px of padding
        // gives 156.
        this.textWidth = (drawable == null ? 0 : drawable.getIntrinsicWidth()) + textWidth + getCompoundDrawablePadding();
        int measuredWidth = getMeasuredWidth();

        // The difference is cast to int before halving: a measured width of 300 gives (300 - 156)
        // / 2 = 72 on each side. Top and bottom padding are reset to 0.
        int paddingLeft = (int) (measuredWidth - this.textWidth) / 2;
        setPadding(paddingLeft, 0, paddingLeft, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Compares the length of the text passed in with the stored text; a difference below 2,
        // such as identical strings, marks the drawables for reloading and redraws.
        String lastText = text == null ? "" : text.toString();
        String currentText = getText().toString();
        int offset = Math.abs(lastText.length() - currentText.length());
        if (offset < 2) {
            textChanged = true;
            invalidate();
        }
    }
}
