/*
 * A horizontally scrolling row of text tabs, built as a RadioGroup of generated buttons with one
 * indicator view that slides to the checked tab. Every constructor reads the styled attributes (or
 * code defaults) and builds a container: in mode 0 a vertical LinearLayout with the indicator
 * below the group, otherwise a RelativeLayout with the indicator behind it. The group's
 * checked-change callback moves the indicator and notifies the listener. updateTabs rebuilds the
 * buttons, whose ids equal their positions, and updateLayout sizes them so tabVisibleCount tabs
 * fill the view's width. onLayout and onSizeChanged redo that sizing when the size changes.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dallevex.boardgame.R;

/**
 * 具有滚动功能的标签Tab页面
 */
public class ScrollTabpage extends HorizontalScrollView {

    /**
     * Holds the tab buttons and, when showDivider is set, a divider view between each pair, so
     * child positions differ from tab positions.
     */
    private RadioGroup radioGroup;
    private ViewGroup container;
    /**
     * A single view that is moved by a translate animation rather than re-laid out per tab, so its
     * layout position always stays at the first tab.
     */
    private View indicator;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorMarginLeft;
    private int indicatorMarginRight;
    private int indicatorColor;
    /**
     * Above 0 it is a drawable resource whose intrinsic size later replaces the indicator height
     * and centres it in a tab; -1 means the plain indicatorColor is used.
     */
    private int indicatorResId;
    /**
     * 0 stacks the indicator below the tabs in a LinearLayout; any other value overlays it behind
     * them in a RelativeLayout and turns dividers off.
     */
    private int layoutMode;

    private int paddingAll;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private float textSize;
    private int textColor;
    private ColorStateList textColorStateList;
    private int itemMarginLeft;
    private int itemMarginRight;
    private int tabCount;
    private int tabVisibleCount;
    /**
     * Derived from getWidth() in updateLayout, so it only has a usable value once the view has
     * been given a size.
     */
    private int tabWidth;
    /**
     * The last translation target, used as the start of the next animation so each move begins
     * where the previous one ended.
     */
    private int indicatorX = 0;
    private boolean showDivider;
    private int dividerColor;
    private int dividerWidth;
    private int dividerBottomMargin;
    private int dividerTopMargin;

    private OnSelectedListener listener;

    public ScrollTabpage(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ScrollTabpage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ScrollTabpage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel: 3dp at density 1.5
     * gives 4.5 + 0.5 = 5.0, so 5.
     */
    private int dpToPx(float value) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Unlike dpToPx this keeps the fraction and also follows the user's font scale.
     */
    private float spToPx(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Every constructor calls this, and every other method depends on the container, radioGroup
     * and indicator it creates.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollTabpage);
            // The numeric indices are positions in the R.styleable.ScrollTabpage array, so they
            // must follow that declaration order.
            tabVisibleCount      = a.getInt(0, 5);
            layoutMode           = a.getInt(1, 0);
            indicatorWidth       = a.getDimensionPixelSize(2, dpToPx(10));
            indicatorHeight      = a.getDimensionPixelSize(3, dpToPx(3));
            indicatorMarginLeft  = a.getDimensionPixelSize(4, dpToPx(8));
            indicatorMarginRight = a.getDimensionPixelSize(5, dpToPx(8));
            // Attribute 6 holds either a drawable resource or a color. -1 here means a color (a
            // value or a color resource, which has no size of its own) or nothing was set.
            indicatorResId       = a.getResourceId(6, -1);
            // A color resource is reset to -1 here so it is read with getColor below instead of
            // being measured as a drawable in updateLayout.
            if (indicatorResId != -1 && "color".equals(getResources().getResourceTypeName(indicatorResId))) {
                indicatorResId = -1;
            }
            if (indicatorResId == -1) {
                indicatorColor       = a.getColor(6, Color.parseColor("#80c269"));
            }
            // getColor resolves a color resource too; white is -1, so -1 can't mean "not set".
            dividerColor = a.getColor(11, Color.parseColor("#ddc4a2"));
            showDivider = a.getBoolean(7, false);
            dividerWidth = a.getDimensionPixelSize(8, dpToPx(1));
            dividerTopMargin = a.getDimensionPixelSize(9, dpToPx(8));
            dividerBottomMargin = a.getDimensionPixelSize(10, dpToPx(8));


            // A positive all-sides padding overrides the four single sides; 0 falls back to
            // reading them one by one.
            paddingAll = a.getDimensionPixelSize(12, 0);
            if (paddingAll > 0) {
                paddingLeft = paddingRight = paddingTop = paddingBottom = paddingAll;
            } else {
                paddingLeft          = a.getDimensionPixelSize(13, 0);
                paddingRight         = a.getDimensionPixelSize(14, 0);
                paddingTop           = a.getDimensionPixelSize(15, 0);
                paddingBottom        = a.getDimensionPixelSize(16, 0);
            }
            itemMarginLeft       = a.getDimensionPixelSize(17, 0);
            itemMarginRight      = a.getDimensionPixelSize(18, 0);
            textSize             = a.getDimension(19, spToPx(15));
            // getColorStateList gives null when the attribute is absent; then a plain color is
            // tried, and if that is still -1 the selector matching layoutMode is loaded.
            textColorStateList   = a.getColorStateList(20);
            if(textColorStateList == null){
                textColor            = a.getColor(20, -1);
                if(textColor == -1){
                    textColorStateList   = getResources().getColorStateList(layoutMode == 0 ? R.color.tabpage_item_text_color : R.color.tabpage_item_text_color_full);
                }
            }
            a.recycle();
        } else {
            // Code-only construction uses its own defaults, which differ from the XML ones: a 16dp
            // indicator instead of 10dp, and dividers on.
            tabVisibleCount = 5;
            layoutMode      = 0;
            indicatorWidth = dpToPx(16);
            indicatorHeight = dpToPx(3);
            indicatorMarginLeft = dpToPx(8);
            indicatorMarginRight = dpToPx(8);
            indicatorResId = -1;
            indicatorColor = Color.parseColor("#80c269");
            showDivider = true;
            dividerWidth = dpToPx(1);
            dividerTopMargin = dpToPx(8);
            dividerBottomMargin = dpToPx(8);
            dividerColor = Color.parseColor("#ddc4a2");

            paddingAll = 0;
            paddingLeft = paddingRight = paddingTop = paddingBottom = 0;
            itemMarginLeft = itemMarginRight = 0;
            textSize = spToPx(15);
            textColor = Color.parseColor("#bda58a");
            textColorStateList = getResources().getColorStateList(R.color.tabpage_item_text_color);
        }

        setHorizontalScrollBarEnabled(false);

        if (layoutMode == 0) {
            container = new LinearLayout(context);
            ((LinearLayout)container).setOrientation(LinearLayout.VERTICAL);
        } else {
            container = new RelativeLayout(context);
            showDivider = false; // 不支持分割线
        }

        // Wrapping content horizontally lets the container grow wider than this view, which is
        // what makes the row scroll.
        addView(container, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        container.addView(radioGroup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        indicator = new View(context);
        // Matches the rule above: a positive id means a drawable, anything else the color.
        if (indicatorResId > 0) {
            indicator.setBackgroundResource(indicatorResId);
        } else {
            indicator.setBackgroundColor(indicatorColor);
        }
        if (layoutMode == 0) {
            container.addView(indicator, new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight));
        } else {
            // Inserting at index 0 and then raising the group makes the indicator draw behind the
            // tab texts.
            container.addView(indicator, 0, new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight));
            container.bringChildToFront(radioGroup);
        }

        // Indicator movement and listener notification both hang off this one callback, so user
        // taps and setCurrentItemIndex follow the same path.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                moveIndicator(checkedId);
                if (listener != null) {
                    listener.onTabSelected(ScrollTabpage.this, checkedId);
                }
            }
        });

        // IDE Preview图形编辑图
        if (isInEditMode()) {
            // Gives the layout editor sample tabs to draw, since no code calls setTabs there.
            setTabs(new String[]{"Tab1", "Tab2", "Tab3", "Tab4", "Tab5"});
        }
    }

    public void setTabs(String [] tabs) {
        // Reuses the current visible count, which a non-positive value in an earlier updateTabs
        // call may have set to that call's tab count.
        updateTabs(tabs, tabVisibleCount);
    }

    public void updateTabs(String [] tabs, int visibleCount) {
        // A null array is treated like an empty one: no buttons, and updateLayout still runs.
        tabCount = tabs == null ? 0 : tabs.length;
        // A non-positive count makes every tab visible at once (with no tabs, one slot's width).
        if (visibleCount <= 0) {
            tabVisibleCount = Math.max(tabCount, 1);
        } else {
            tabVisibleCount = visibleCount;
        }

        // Clears both the old buttons and the old dividers, so ids restart from 0 with no
        // leftovers.
        radioGroup.removeAllViews();
        for (int i = 0; i < tabCount; ++i) {
            DotRadioButton tabItem = new DotRadioButton(getContext());
            // The id equals the tab position; getCurrentItemIndex, setCurrentItemIndex,
            // setTabChecked and moveIndicator all rely on this.
            tabItem.setId(i);
            tabItem.setChecked(i == 0);
            // A transparent button drawable hides the radio circle, so only the centred text
            // shows.
            tabItem.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            tabItem.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            tabItem.setGravity(Gravity.CENTER);
            tabItem.setText(tabs[i]);
            tabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (textColorStateList != null) {
                tabItem.setTextColor(textColorStateList);
            } else {
                tabItem.setTextColor(textColor);
            }

            radioGroup.addView(tabItem);

            // add divider
            if (showDivider) {
                // Dividers go only between tabs, so n tabs get n - 1 dividers.
                if (i < tabCount - 1) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
                    layoutParams.topMargin = dividerTopMargin;
                    layoutParams.bottomMargin = dividerBottomMargin;

                    View divider = new View(getContext());
                    divider.setBackgroundColor(dividerColor);
                    radioGroup.addView(divider, layoutParams);
                }
            }
        }

        updateLayout();
    }

    public int getCurrentItemIndex() {
        // Returns -1 when no tab is checked, which onLayout tests before moving the indicator.
        return radioGroup.getCheckedRadioButtonId();
    }

    public void setCurrentItemIndex(int index) {
        // performClick goes through the normal click path, so the group checks the button and
        // fires its callback; an unknown id is ignored.
        View view = radioGroup.findViewById(index);
        if (view != null && view instanceof RadioButton) {
            view.performClick();
        }
    }

    private void moveIndicator(int index) {
        int divider = showDivider ? dividerWidth : 0;
        // Each tab's stride is its width plus one divider and both item margins: with tabWidth
        // 199, a 1px divider and no margins, index 3 gives (199 + 1) * 3 = 600.
        int destX = (tabWidth + divider + itemMarginLeft + itemMarginRight) * index;
        if (destX < 0) {
            destX = 0;
        }

        // fillAfter keeps the indicator drawn at destX after the 100 ms animation, because only
        // the drawing is moved, not the layout.
        TranslateAnimation animation = new TranslateAnimation(indicatorX, destX, 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(100);
        animation.setFillAfter(true);
        indicator.startAnimation(animation);

        indicatorX = destX;

        // Scrolls so the previous tab stays in view at the left edge: destX 600 minus one stride
        // of 200 gives 400; the first tab clamps to 0.
        int scrollX = indicatorX - tabWidth - divider - itemMarginLeft - itemMarginRight;
        if (scrollX < 0) {
            scrollX = 0;
        }
        final int scrollDestX = scrollX;
        // 延迟处理ScrollX
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(scrollDestX, 0); // animation scroll to dest position
            }
        });
    }

    private void updateLayout() {
        int divider = showDivider ? dividerWidth : 0;

        // 计算Tab的宽度(不包含分割线和项目的Margin)
        tabWidth = (getWidth() - (tabVisibleCount - 1) * (divider + itemMarginLeft + itemMarginRight)) / tabVisibleCount;

        // The group's full width, n tabs plus n - 1 gaps: 8 tabs of 199 give 8 * 199 + 7 = 1599,
        // wider than the view, so it scrolls.
        int radioGroupWidth = tabWidth * tabCount + (tabCount - 1) * (divider + itemMarginLeft + itemMarginRight);

        if (layoutMode == 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(radioGroupWidth, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            radioGroup.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(radioGroupWidth, LayoutParams.MATCH_PARENT);
            radioGroup.setLayoutParams(layoutParams);
        }

        // Loops over all children, dividers included, and tells them apart by type.
        for (int i = 0; i < radioGroup.getChildCount(); ++i) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
                // i counts children, dividers included, so the first and last children drop their
                // outer margin, which leaves each gap with one right and one left margin, as the
                // stride assumes.
                if (i == 0) {
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = itemMarginRight;
                } else if (i == radioGroup.getChildCount() - 1) {
                    layoutParams.leftMargin = itemMarginLeft;
                    layoutParams.rightMargin = 0;
                } else {
                    layoutParams.leftMargin = itemMarginLeft;
                    layoutParams.rightMargin = itemMarginRight;
                }
                view.setLayoutParams(layoutParams);
            } else {
                // set divider layout
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = dividerTopMargin;
                layoutParams.bottomMargin = dividerBottomMargin;
                view.setLayoutParams(layoutParams);
            }
        }

        // Centres a drawable indicator in a tab: tabWidth 199 and an intrinsic width of 40 give
        // margins of (199 - 40) / 2 = 79 each, so 199 - 158 = 41px wide.
        if (indicatorResId > 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), indicatorResId);
            int w = drawable.getIntrinsicWidth();
            indicatorHeight = drawable.getIntrinsicHeight();
            indicatorMarginLeft = (tabWidth - w) / 2;
            indicatorMarginRight = (tabWidth - w) / 2;
        }
        if (layoutMode == 0) {
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(tabWidth - indicatorMarginLeft - indicatorMarginRight, indicatorHeight);
            indicatorParams.leftMargin = indicatorMarginLeft;
            indicatorParams.rightMargin = indicatorMarginRight;
            indicator.setLayoutParams(indicatorParams);
        } else {
            // In the overlay mode the indicator fills the container's height behind the tab, so
            // indicatorHeight is not used here.
            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(tabWidth - indicatorMarginLeft - indicatorMarginRight, LayoutParams.MATCH_PARENT);
            indicatorParams.leftMargin = indicatorMarginLeft;
            indicatorParams.rightMargin = indicatorMarginRight;
            indicator.setLayoutParams(indicatorParams);
        }
    }

    public int getTabCount() {
        return tabCount;
    }

    public int getTabVisibleCount() {
        return tabVisibleCount;
    }

    public void setTabVisibleCount(int visibleCount) {
        // Uses the same rule as updateTabs; the new count is only read the next time updateLayout
        // runs.
        if (visibleCount <= 0) {
            tabVisibleCount = Math.max(tabCount, 1);
        } else {
            tabVisibleCount = visibleCount;
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Re-sizes the tabs on a real change and puts the indicator back on the checked tab,
        // because the stride may have changed.
        if (changed) {
            updateLayout();
            int currentIndex = getCurrentItemIndex();
            if (currentIndex >= 0) {
                moveIndicator(currentIndex);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs before super so the new layout params are in place for the layout pass that follows
        // the size change.
        updateLayout();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // 大小点按钮模式
    public void setTabChecked(int index, boolean check) {
        // The index is checked against the tab count, not the child count, which is larger when
        // dividers are shown.
        if (index < tabCount) {
            // Looked up by id, which equals the tab position: radioGroup's children include the
            // dividers when they are shown.
            View view = radioGroup.findViewById(index);
            if (view instanceof DotRadioButton) {
                DotRadioButton dotRadioButton = (DotRadioButton) view;
                dotRadioButton.setShowDot(check);
            }
        }
    }

    /**
     * Tab 项选择监听接口
     */
    public interface OnSelectedListener {
        /**
         * checkedId equals the selected tab's position, because ids are assigned by position.
         */
        void onTabSelected(ScrollTabpage radioGroup, int checkedId);
    }
}
