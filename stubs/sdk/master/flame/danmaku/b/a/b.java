// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): the danmaku View. Draws the items' text scrolling right to left, on the lines the context allows.
package master.flame.danmaku.b.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.d;

import java.util.ArrayList;
import java.util.List;

public class b extends View implements f {
    /** ms an item takes to cross, at speed factor 1 */
    private static final long DURATION = 3800;
    private final List<d> items = new ArrayList<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final master.flame.danmaku.danmaku.model.f timer = new master.flame.danmaku.danmaku.model.f();
    private master.flame.danmaku.a.c.a callback;
    private f.a clickListener;
    private DanmakuContext danmakuContext;
    private boolean drawingCache;
    private long startTime = -1;

    public b(Context context) {
        super(context);
    }

    public b(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public b(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCallback(master.flame.danmaku.a.c.a callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(f.a listener) {
        clickListener = listener;
    }

    @Override
    public void a(a_2 parser, DanmakuContext context) {
        danmakuContext = context;
        synchronized (items) {
            for (d item : parser.getDanmakus()) {
                items.add(item);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.b();
                }
            }
        });
    }

    @Override
    public void a() {
        if (startTime < 0) {
            startTime = SystemClock.uptimeMillis();
        }
        postInvalidate();
    }

    @Override
    public void a(boolean enable) {
        drawingCache = enable;
    }

    @Override
    public void a(d item) {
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
        timer.a = now;
        if (callback != null) {
            callback.a(timer);
        }
        List<d> gone = new ArrayList<>();
        boolean left;
        synchronized (items) {
            for (d item : items) {
                if (item.time > now) {
                    continue;
                }
                paint.setTextSize(item.k * danmakuContext.textScale);
                paint.setColor(item.f);
                if (item.line < 0) {
                    if (item.paintWidth == 0) {
                        if (danmakuContext.cacheProxy != null) {
                            danmakuContext.cacheProxy.a(item, false);
                        }
                        danmakuContext.stuffer.a(item, paint, false);
                    }
                    item.line = freeLine(item, now, duration);
                    if (item.line < 0) {
                        item.time = now; // waits for a free line
                        continue;
                    }
                    if (callback != null) {
                        callback.a(item);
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
                danmakuContext.stuffer.a(item, canvas, 0, 0);
                danmakuContext.stuffer.a(item, String.valueOf(item.b), canvas, item.m, item.m, paint);
                canvas.restore();
            }
            items.removeAll(gone);
            left = !items.isEmpty();
        }
        for (d item : gone) {
            if (danmakuContext.cacheProxy != null) {
                danmakuContext.cacheProxy.a(item);
            }
        }
        if (left) {
            postInvalidateOnAnimation();
        } else if (!gone.isEmpty() && callback != null) {
            callback.a();
        }
    }

    private float leftOf(d item, long now, long duration) {
        return getWidth() - (now - item.time) * (getWidth() + item.paintWidth) / duration;
    }

    /** The first line whose last item has fully come in; none free: line 0 if overlapping is allowed, else -1. */
    private int freeLine(d item, long now, long duration) {
        Integer max = danmakuContext.maxLines == null ? null : danmakuContext.maxLines.get(item.type);
        int lines = max != null ? max : Math.max(1, (int) (getHeight() / (item.paintHeight + danmakuContext.margin)));
        for (int line = 0; line < lines; line++) {
            boolean free = true;
            for (d other : items) {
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
