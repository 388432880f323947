/*
 * ViewPager that can page by itself on a timer and that swaps in a scroller with an adjustable
 * duration. startAutoScroll sets autoPlaying and posts a delayed message. Each message moves one
 * page and posts the next, until stopAutoScroll removes any pending message. Touch handling pauses
 * autoplay while the user drags and resumes it on release. The border mode decides what a drag
 * past the first or last page does.
 */
package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

	/**
	 * Delay between automatic page moves, in milliseconds.
	 */
	private long intervalMs = 1500L;
	private int direction = LEFT;

	private boolean cycle = true;
	private boolean stopOnTouch = true;
	/**
	 * Border modes used by onTouchEvent: 0 does nothing special, 1 jumps to the opposite end, and
	 * 2 lets the parent take the drag at an end.
	 */
	private int borderMode = 0;
	private boolean borderAnimation = true;
	private boolean autoPlaying = false;

	private Handler scrollHandler;

	private final static int RIGHT = 0;
	private final static int LEFT = 1;

	private static final int SCROLL_WHAT = 0;

	/**
	 * Set only when a touch stopped autoplay, so a release restarts scrolling only if it was
	 * running before.
	 */
	private boolean pausedByTouch = false;

	private float lastX = 0;
	private float downX = 0;

	private ScaledScroller scroller = null;

	public AutoScrollViewPager(Context context) {
		super(context);
		init();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		scrollHandler = new ScrollHandler();
		replaceScroller();
	}

	public void startAutoScroll() {
		autoPlaying = true;
		scheduleNext(intervalMs);
	}

	public void stopAutoScroll() {
		autoPlaying = false;
		scrollHandler.removeMessages(SCROLL_WHAT);
	}

	public void setScrollDurationFactor(double scrollFactor) {
		scroller.setDurationScale(scrollFactor);
	}

	/**
	 * Clearing pending messages first keeps at most one scroll message queued.
	 */
	private void scheduleNext(long delayMs) {
		scrollHandler.removeMessages(SCROLL_WHAT);
		scrollHandler.sendEmptyMessageDelayed(SCROLL_WHAT, delayMs);
	}

	@SuppressWarnings("FieldCanBeLocal")
	private class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SCROLL_WHAT:
					scrollToNext();
					// Rescheduling after each move keeps the loop going; a new interval from
					// setInterval applies from the next scheduling.
					scheduleNext(intervalMs);
					break;
				default:
					break;
			}
		}
	}

	private void replaceScroller() {
		try {
			// Reaches the private mScroller and sInterpolator fields of ViewPager by reflection;
			// if that fails, the exception is printed and the pager keeps its own scroller.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			this.scroller = new ScaledScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, this.scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scrollToNext() {
		PagerAdapter adapter = getAdapter();
		int currentItem;
		int count;
		int newPos;
		if (adapter != null) {
			currentItem = getCurrentItem();
			count = adapter.getCount();
			if (count > 1) {
				// With 5 pages in LEFT mode, page 4 gives 5, which equals count, so cycling jumps
				// to page 0 without animation. In RIGHT mode, page 0 gives -1 and jumps to page 4,
				// animated by borderAnimation. Without cycle, both ends stay put, and one page or
				// none means no movement.
				newPos = direction == AutoScrollViewPager.RIGHT ? currentItem - 1 : currentItem + 1;
				if (newPos < 0) {
					if (cycle) {
						setCurrentItem(count - 1, borderAnimation);
					}
				} else if (newPos == count) {
					if (cycle) {
						setCurrentItem(0, false);
					}
				} else {
					setCurrentItem(newPos, true);
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (stopOnTouch) {

			// Down or move events pause a running autoplay; up or cancel resumes it only if this
			// touch paused it.
			if ((ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE)
					&& autoPlaying) {
				pausedByTouch = true;
				stopAutoScroll();
			} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				if (pausedByTouch) {
					pausedByTouch = false;
					startAutoScroll();
				}
			}
		}

		int slideBorderMode = borderMode;
		if ((slideBorderMode == 2 || slideBorderMode == 1)) {
			lastX = ev.getX();
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = lastX;
			}

			int curItem = getCurrentItem();
			PagerAdapter adapter = getAdapter();
			int pageCount = adapter == null ? 0 : adapter.getCount();

			// The gesture is at a border when it drags right on the first page or left on the last
			// page, measured from the down position.
			if ((curItem == 0 && downX <= lastX)
					|| (curItem == (pageCount - 1) && downX >= lastX)
					) {
				if (slideBorderMode == 2) {
					// Mode 2 allows the parent to intercept, so an outer scrolling view can take
					// over the drag at either end.
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					// Mode 1 jumps to the opposite end: from the last page to 0, and from the
					// first page to pageCount - 1 (page 4 of 5).
					if (pageCount - 1 == curItem) {
						setCurrentItem(0, false);
					} else if (pageCount > 1) {
						setCurrentItem(pageCount - curItem - 1, borderAnimation);
					}
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return super.onTouchEvent(ev);
			}
		}
		// Away from the borders, the parent is kept from intercepting, so horizontal drags stay
		// with this pager.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}

	public long getInterval() {
		return intervalMs;
	}


	public void setInterval(long intervalMs) {
		this.intervalMs = intervalMs;
	}

	public int getDirection() {
		// Reports 0 (RIGHT) only for direction 0, and 1 for any other stored value.
		return this.direction == 0 ? 0 : 1;
	}

	//1 left, 0 right
	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setStopScrollWhenTouch(boolean stopOnTouch) {
		this.stopOnTouch = stopOnTouch;
	}

	public int getSlideBorderMode() {
		return this.borderMode;
	}

	public void setSlideBorderMode(int borderMode) {
		this.borderMode = borderMode;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}
}
