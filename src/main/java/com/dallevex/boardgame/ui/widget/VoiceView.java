/*
 * Holds the voice button from the inflated layout and appends a text button built in code. The
 * setters and isPressed act on the voice button; setInputEnable and the teller mode calls act on
 * the text button.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.boardgame.R;

/**
 * The room's bottom bar: the hold-to-talk button (game_voice_btn, from the layout) and a text
 * button that asks the callback for the chat input. The teller's mode hides the text button.
 */
public class VoiceView extends LinearLayout {

    public interface VoiceCallback {
        void showInputDialog();
    }

    private Button voiceBtn;
    private TextView inputBtn;
    private VoiceCallback callback;

    public VoiceView(Context context) {
        super(context);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children can only be looked up once inflation has finished, so the buttons are bound
        // here and not in the constructors; the setters depend on this having run.
        voiceBtn = (Button) findViewById(R.id.game_voice_btn);
        inputBtn = new TextView(getContext());
        inputBtn.setText("文字");
        inputBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showInputDialog();
                }
            }
        });
        // The text button is added after the inflated children, so it comes last in the bar.
        addView(inputBtn);
    }

    public void setVoiceCallback(VoiceCallback callback) {
        this.callback = callback;
    }

    public void setLabel(CharSequence text, TextView.BufferType type) {
        voiceBtn.setText(text, type);
    }

    public void setVoiceEnable(boolean enabled) {
        voiceBtn.setEnabled(enabled);
    }

    public void setTextColor(int color) {
        voiceBtn.setTextColor(color);
    }

    public void setInputEnable(boolean enabled) {
        inputBtn.setEnabled(enabled);
    }

    public void enterTellerMode() {
        inputBtn.setVisibility(GONE);
    }

    public void exitTellerMode() {
        inputBtn.setVisibility(VISIBLE);
    }

    /**
     * Reports the voice button's pressed state rather than this layout's, so callers can poll
     * whether talk is being held.
     */
    @Override
    public boolean isPressed() {
        return voiceBtn.isPressed();
    }
}
