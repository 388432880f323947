// Stand-in for the DanmakuFlameMaster danmaku library (not served): the danmaku View. Draws the items' text scrolling right to left, on the lines the context allows.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.List;

public class DanmakuView extends View implements IDanmakuView {
    /** ms an item takes to cross, at speed factor 1 */
    private static final long DURATION = 3800;
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private DanmakuContext danmakuContext;
    private boolean drawingCache;
    private long startTime = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        // Stored but never called: this view handles no touches, whereas the library's view
        // reports taps on items and on itself to this listener.
        clickListener = listener;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        danmakuContext = context;
        synchronized (items) {
            for (BaseDanmaku item : parser.getDanmakus()) {
                items.add(item);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public void start() {
        if (startTime < 0) {
            startTime = SystemClock.uptimeMillis();
        }
        postInvalidate();
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        // The flag is stored but never read; the library's view draws items from bitmap caches
        // when this is on.
        drawingCache = enable;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (items) {
            items.add(item);
        }
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (startTime < 0 || danmakuContext == null) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (DURATION * danmakuContext.scrollSpeedFactor);
        timer.currMillisecond = now;
        if (callback != null) {
            callback.updateTimer(timer);
        }
        List<BaseDanmaku> gone = new ArrayList<>();
        boolean left;
        synchronized (items) {
            for (BaseDanmaku item : items) {
                if (item.time > now) {
                    continue;
                }
                // Only size and color reach the paint: the context's stroke style and duplicate
                // merging are not applied here, unlike the library's renderer.
                paint.setTextSize(item.textSize * danmakuContext.textScale);
                paint.setColor(item.textColor);
                if (item.line < 0) {
                    if (item.paintWidth == 0) {
                        if (danmakuContext.cacheProxy != null) {
                            danmakuContext.cacheProxy.prepareDrawing(item, false);
                        }
                        danmakuContext.stuffer.measure(item, paint, false);
                    }
                    item.line = freeLine(item, now, duration);
                    if (item.line < 0) {
                        item.time = now; // waits for a free line
                        continue;
                    }
                    if (callback != null) {
                        callback.danmakuShown(item);
                    }
                }
                float x = leftOf(item, now, duration);
                if (x + item.paintWidth < 0) {
                    gone.add(item);
                    continue;
                }
                canvas.save();
                canvas.translate(x, item.line * (item.paintHeight + danmakuContext.margin));
                canvas.clipRect(0, 0, item.paintWidth, item.paintHeight);
                danmakuContext.stuffer.drawBackground(item, canvas, 0, 0);
                danmakuContext.stuffer.drawText(item, String.valueOf(item.text), canvas, item.padding, item.padding, paint);
                canvas.restore();
            }
            items.removeAll(gone);
            left = !items.isEmpty();
        }
        for (BaseDanmaku item : gone) {
            if (danmakuContext.cacheProxy != null) {
                danmakuContext.cacheProxy.releaseResource(item);
            }
        }
        if (left) {
            postInvalidateOnAnimation();
        } else if (!gone.isEmpty() && callback != null) {
            callback.drawingFinished();
        }
    }

    private float leftOf(BaseDanmaku item, long now, long duration) {
        return getWidth() - (now - item.time) * (getWidth() + item.paintWidth) / duration;
    }

    /** The first line whose last item has fully come in; none free: line 0 if overlapping is allowed, else -1. */
    private int freeLine(BaseDanmaku item, long now, long duration) {
        Integer max = danmakuContext.maxLines == null ? null : danmakuContext.maxLines.get(item.type);
        int lines = max != null ? max : Math.max(1, (int) (getHeight() / (item.paintHeight + danmakuContext.margin)));
        for (int line = 0; line < lines; line++) {
            boolean free = true;
            for (BaseDanmaku other : items) {
                if (other != item && other.line == line && leftOf(other, now, duration) + other.paintWidth > getWidth()) {
                    free = false;
                }
            }
            if (free) {
                return line;
            }
        }
        Boolean overlapping = danmakuContext.overlapping == null ? null : danmakuContext.overlapping.get(item.type);
        return overlapping == null || overlapping ? 0 : -1;
    }
}
