/*
 * Lays tutorial hints over the activity's content FrameLayout: a tip bubble that slides in, a hand
 * that repeatedly taps a target view, a hand that presses in place, and a hand that swipes between
 * two points. The tap and press hands loop through animHandler messages, 0/1 every 2000 ms and 4/5
 * every 1200 ms, which keep rescheduling each other until the matching hide method removes them.
 * The swipe hand uses a repeating TranslateAnimation and is removed through a delayed post on
 * mainHandler. Each show method replaces an earlier hand of its kind, and hideAll clears
 * everything.
 */
package com.dallevex.boardgame.ui.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.ui.widget.bezier.BezierPoints;
import com.dallevex.boardgame.util.UiUtils;

public class GuideOverlay {
    /**
     * Static, and built with the no-argument constructor, so it is bound to the Looper of the
     * thread that loads this class.
     */
    private static Handler mainHandler = new Handler();
    FrameLayout container;
    TextView tipView;
    ImageView swipeHand;
    ImageView tapHand;
    ImageView pressHand;
    BezierPoints fabView;
    View targetView;

    private Activity activity;

    public GuideOverlay(Activity activity) {
        this.activity = activity;
        // Hints are added to the window's content FrameLayout, so margins position them relative
        // to that layout.
        container = (FrameLayout) this.activity.getWindow().getDecorView().findViewById(
                android.R.id.content);
    }

    /**
     * Only has an effect while no tip is shown; text and offsets passed later are ignored until
     * hideTip clears tipView.
     */
    public void showTip(int offsetLeft, int offsetTop, String text) {
        if (tipView == null) {
            tipView = new TextView(activity);
            tipView.setClickable(false);
            tipView.setBackgroundResource(R.drawable.guide_tip_bg);
            tipView.setPadding(UiUtils.dpToPx(activity, 28), UiUtils.dpToPx(activity, 11),
                    UiUtils.dpToPx(activity, 18), UiUtils.dpToPx(activity, 11));
            tipView.setText(text);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getResources().getDimension(R.dimen.text_size_normal));
            tipView.setTextColor(Color.parseColor("#666666"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            params.topMargin = offsetTop;
            params.leftMargin = offsetLeft;

            container.addView(tipView, params);

            // The tip starts one parent width to the left and slides to its margins over 1000 ms.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0);
            animation.setDuration(1000);
            animation.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator));
            tipView.startAnimation(animation);
        }
    }

    public void hideTip() {
        if (tipView != null) {
            container.removeView(tipView);
            tipView = null;
        }
    }

    public void showPressHand(float fromX, float fromY) {
        // Replaces any press hand already shown, which also cancels its pending messages.
        if (pressHand != null) {
            hidePressHand();
        }
        pressHand = new ImageView(activity);
        pressHand.setClickable(false);
        pressHand.setImageResource(R.drawable.icon_hand);
        pressHand.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        params.topMargin = (int) fromY;
        params.leftMargin = (int) fromX;

        // After the hand is added, message 4 follows in 1000 ms and starts the 4/5 press loop.
        container.addView(pressHand, params);
        //start animation.
        animHandler.sendEmptyMessageDelayed(4, 1000);
    }

    public void hidePressHand() {
        // Both loop messages are removed so neither step can reschedule the other after the hand
        // is gone.
        animHandler.removeMessages(4);
        animHandler.removeMessages(5);
        if (pressHand != null) {
            container.removeView(pressHand);
            pressHand = null;
        }
    }

    /**
     * The pressed state picks the direction: pressed scales the view from 1.0 to 0.8, released
     * scales it back from 0.8 to 1.0.
     */
    private void animatePress(View view) {
        if (view != null) {
            if (view.isPressed()) {
                UiUtils.animateScalePivot(view, 1.0f, 1.0f, 0.8f, 0.8f, 32f, 20f, 100);
            } else {
                UiUtils.animateScalePivot(view, 0.8f, 0.8f, 1.0f, 1.0f, 32f, 20f, 100);
            }
        }
    }

    public void showTapHand(View view) {
        if (tapHand != null) {
            hideTapHand();
        }
        targetView = view;
        tapHand = new ImageView(activity);
        tapHand.setClickable(false);
        tapHand.setImageResource(R.drawable.icon_hand);
        tapHand.setScaleType(ImageView.ScaleType.FIT_XY);
        int hintWidth = UiUtils.dpToPx(activity, 132);
        int hintHeight = UiUtils.dpToPx(activity, 124);
        int offsetTop = UiUtils.dpToPx(activity, 35);
        int offsetLeft = UiUtils.dpToPx(activity, 60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                hintWidth, hintHeight);

        // The hand sits near the target's bottom-right corner. For a target at (100, 300) sized
        // 200x80 at density 1, topMargin = 300 + 80 - 35 = 345 and leftMargin = 100 + 200 - 60 =
        // 240.
        int[] location = UiUtils.getScreenLocation(view);
        int tapX = location[0];
        int tapY = location[1];
        params.topMargin = tapY + view.getHeight() - offsetTop;
        params.leftMargin = tapX + view.getWidth() - offsetLeft;

        // After the hand is added, message 0 follows in 1000 ms and starts the 0/1 tap loop.
        container.addView(tapHand, params);
        //start animation.
        animHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void hideTapHand() {
        animHandler.removeMessages(0);
        animHandler.removeMessages(1);
        if (tapHand != null) {
            container.removeView(tapHand);
            tapHand = null;
        }
        // The target may have been left pressed by message 0, so its pressed state is cleared as
        // well.
        if (targetView != null) {
            targetView.setPressed(false);
            targetView = null;
        }
    }

    public void showSwipeHand(float fromX, float fromY, float toX, float toY, boolean large) {
        // Replaces any swipe hand already shown.
        if (swipeHand != null) {
            hideSwipeHand();
        }
        swipeHand = new ImageView(activity);
        swipeHand.setImageResource(R.drawable.icon_hand);
        swipeHand.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        params.topMargin = (int) fromY;
        params.leftMargin = (int) fromX;

        container.addView(swipeHand, params);
        // Deltas are absolute pixels from the start point. Each run lasts 2500 ms and repeats 20
        // more times, so 21 runs take 52500 ms in total.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, toX - fromX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, toY - fromY
        );
        animation.setDuration(2500);
        animation.setRepeatCount(20);
        swipeHand.startAnimation(animation);
    }

    public void hideSwipeHand() {
        final ImageView hand = swipeHand;
        if (hand != null) {
            // Removal runs 100 ms later, on the hand shown now. A hand shown within those 100 ms
            // stays.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = hand.getAnimation();
                    if (animation != null) {
                        animation.cancel();
                    }
                    hand.clearAnimation();
                    container.removeView(hand);
                    // The field is cleared only if it still holds this hand, so a hand shown
                    // during the delay is kept.
                    if (swipeHand == hand) {
                        swipeHand = null;
                    }
                }
            }, 100);
        }
    }


    /**
     * The swipe hand leaves 100 ms later; the tip, tap and press hands are removed at once.
     */
    public void hideAll() {
        hideSwipeHand();
        hideTip();
        hideTapHand();
        hidePressHand();
    }


    /**
     * Overrides dispatchMessage, so each message is handled here directly. Cases 0 and 1 alternate
     * the tap hand and the target, and cases 4 and 5 alternate the press hand. Case 2 repeats
     * every 3000 ms, while case 3 releases the press hand once without rescheduling.
     */
    Handler animHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (tapHand != null) {
                        tapHand.setPressed(true);
                    }
                    if (targetView != null) {
                        targetView.setPressed(true);
                    }
                    animatePress(tapHand);
                    // Each tap phase lasts 2000 ms, so a full press-and-release cycle takes 4000
                    // ms.
                    sendEmptyMessageDelayed(1, 2000);
                    break;
                case 1:
                    if (tapHand != null) {
                        tapHand.setPressed(false);
                    }
                    if (targetView != null) {
                        targetView.setPressed(false);
                    }
                    animatePress(tapHand);
                    sendEmptyMessageDelayed(0, 2000);
                    break;
                case 2:
                    UiUtils.animateWithBezier(GuideOverlay.this, "fab", fabView);
                    sendEmptyMessageDelayed(2, 3000);
                    break;
                case 3:
                    if (pressHand != null) {
                        pressHand.setPressed(false);
                    }
                    animatePress(pressHand);
                    break;
                case 4:
                    if (pressHand != null) {
                        pressHand.setPressed(true);
                    }
                    animatePress(pressHand);
                    // Each press phase lasts 1200 ms, so a full cycle takes 2400 ms.
                    sendEmptyMessageDelayed(5, 1200);
                    break;
                case 5:
                    if (pressHand != null) {
                        pressHand.setPressed(false);
                    }
                    animatePress(pressHand);
                    sendEmptyMessageDelayed(4, 1200);
                    break;
            }
        }
    };
}
