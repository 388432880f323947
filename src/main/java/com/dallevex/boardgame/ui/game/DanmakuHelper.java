/*
 * Wraps a danmaku view (scrolling comment overlay) for the game screen. attachDanmakuView builds
 * one DanmakuContext with stroked text, faster scrolling, line and overlap limits and a custom
 * cache stuffer, then prepares the view with an empty parser; the view starts itself from the
 * prepared callback. sendAvatarDanmaku reads danmakuContext, so it needs attachDanmakuView to have
 * run first. It loads the avatar asynchronously and, in the callback, adds a right-to-left item
 * whose first two characters are replaced by an AvatarSpan. CustomDanmakuDrawer paints a
 * nine-patch bubble behind every item, and AvatarSpan centers the avatar vertically on the text
 * line.
 */
package com.dallevex.boardgame.ui.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.util.ImageLoader;

import java.io.InputStream;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuHelper {
    private Activity activity;

    private DanmakuContext danmakuContext;
    private IDanmakuView danmakuView;
    private BaseDanmakuParser danmakuParser;

    public DanmakuHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The context is built even when view is null, so danmakuContext is usable afterwards. Parser,
     * callbacks and playback are only set up for a non-null view.
     */
    public void attachDanmakuView(IDanmakuView view) {
        this.danmakuView = view;
        danmakuContext = DanmakuContext.create();
        // 设置最大行数
        int maxLinesPair = 2;
        // Only right-to-left scrolling items get a line limit here, of 2 lines.
        HashMap<Integer, Integer> maxLinesPairs = new HashMap<>();
        maxLinesPairs.put(BaseDanmaku.TYPE_SCROLL_RL, maxLinesPair);
        // 设置禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Overlap is switched off for both scrolling and fixed-top items, so neither kind is drawn
        // over another of its type.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, false);

        // The stroke style takes a 3f width. Duplicate merging is off, so identical texts sent
        // separately each appear. Scrolling runs 1.8 times the base speed.
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, new float[]{3f})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.8f)
                .setScaleTextSize(1.0f)
                .setCacheStuffer(new CustomDanmakuDrawer(), new BaseCacheStuffer.Proxy() {
                    // Both proxy hooks are empty, so items get no per-item preparation or resource
                    // release beyond what the stuffer itself does.
                    @Override
                    public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
                    }

                    @Override
                    public void releaseResource(BaseDanmaku danmaku) {
                    }
                })
                .setMaximumLines(maxLinesPairs)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(UiUtils.dpToPx(activity, 8));
        // 设置解析器
        if (view != null) {
            danmakuParser = createParser(null);
            // 设置回调
            view.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    // Playback begins only once the view reports it is prepared, which follows the
                    // prepare call made at the end of this method.
                    DanmakuHelper.this.danmakuView.start();
                }
            });
            view.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    // A click is consumed (true) only when the hit set has a last item. On an
                    // empty hit set last() gives null and the click passes on.
                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                    BaseDanmaku latest = danmakus.last();
                    if (latest != null) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }
                @Override
                public boolean onViewClick(IDanmakuView danmakuView) {
                    return false;
                }
            });

            // 开始播放
            danmakuParser = createParser(null);
            // The view is prepared with a parser whose parse() yields an empty Danmakus, so it
            // shows only items added later through addDanmaku.
            view.prepare(danmakuParser, danmakuContext);
            view.enableDanmakuDrawingCache(true);
        }
    }

    public void sendAvatarDanmaku(final boolean isSelf, String avatarUrl, final String text) {
        // A null avatar URL or an empty text sends nothing. The avatar is requested at 20dp
        // square, the same size used for the fallback drawable.
        if (avatarUrl != null && !TextUtils.isEmpty(text)) {
            final int sizePx = UiUtils.dpToPx(activity, 20);
            ImageLoader.loadBitmap(avatarUrl, sizePx, sizePx, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    // This runs whenever the image loader answers. danmakuView is checked again
                    // because the item's time and insertion both depend on it.
                    BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
                    if (danmaku != null && danmakuView != null) {
                        // The text gets three leading and two trailing spaces. For "hi" the string
                        // is "   hi  ". The span covers indices 0 to 2, so the avatar replaces the
                        // first two spaces and the third space separates it from the text.
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                                String.format("%s%s  ", "   ", text));

                        if (bitmap == null) {
                            // When the bitmap failed to load, the default profile drawable stands
                            // in. It must be given explicit 20dp bounds, because AvatarSpan sizes
                            // itself from the drawable's bounds.
                            Drawable drawable = activity.getResources().getDrawable(R.drawable.user_profile_default);
                            drawable.setBounds(0, 0, UiUtils.dpToPx(activity, 20), UiUtils.dpToPx(activity, 20));
                            ImageSpan span = new AvatarSpan(drawable, ImageSpan.ALIGN_BASELINE);
                            spannableStringBuilder.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            ImageSpan span = new AvatarSpan(bitmap, ImageSpan.ALIGN_BASELINE);
                            spannableStringBuilder.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        danmaku.text = spannableStringBuilder;
                        danmaku.padding = UiUtils.dpToPx(activity, 2);
                        danmaku.priority = 1;
                        danmaku.isLive = isSelf;
                        // The item is scheduled 1200 ms after the view's current time. At a
                        // current time of 5000 it is timed at 6200.
                        danmaku.setTime(danmakuView.getCurrentTime() + 1200);
                        danmaku.textSize = UiUtils.dpToPx(activity, 12);
                        danmaku.textColor = Color.parseColor("#eef4f5");
                        danmakuView.addDanmaku(danmaku);
                    }
                }
            });
        }
    }

    /**
     * 创建解析器对象，负责把输入流转换为danmaku实例
     *
     * @param stream 持有弹幕数据
     * @return 弹幕解析器
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        // With no stream, the parser's parse() returns a fresh Danmakus instance. The view starts
        // from that and shows only items added later.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        // The loader parses the stream, and its data source is then handed to the parser below.
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        // A load failure is only logged. The parser is still built from whatever
        // loader.getDataSource() returns.
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new com.dallevex.boardgame.ui.game.scoring.ScoringDanmakuParser();
        parser.load(loader.getDataSource());
        return parser;
    }

    /**
     * Sets padding to 2dp on every item before delegating, including items not created by
     * sendAvatarDanmaku.
     */
    private class CustomDanmakuDrawer extends SpannedCacheStuffer {
        final Paint paint = new Paint();

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint linePaint, boolean fromWorkerThread) {
            danmaku.padding = UiUtils.dpToPx(activity, 2);
            super.measure(danmaku, linePaint, fromWorkerThread);
        }

        /**
         * The resource is decoded again on every call and recycled right after drawing. It must be
         * a nine-patch, since its chunk is passed straight to NinePatch.
         */
        public void drawNinePatch(Canvas canvas, int resource, Rect rect) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resource);
            new NinePatch(bitmap, bitmap.getNinePatchChunk(), null).draw(canvas, rect);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            Rect clipBounds = canvas.getClipBounds();
            // Right and bottom come from the clip's width and height, not left plus width. With
            // left 0, top 0 and a 200x40 clip, the rect is (0, 0, 200, 40), so the bubble fills
            // the item's canvas.
            Rect rect = new Rect((int) left, (int) top, clipBounds.width(), clipBounds.height());
            drawNinePatch(canvas, R.drawable.danmaku_bg, rect);
        }

        @Override
        public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            super.drawText(danmaku, lineText, canvas, left, top, paint);
        }
    }

    /**
     * ImageSpan that takes its width from the drawable's bounds and adjusts line metrics, so the
     * avatar sits centered against the danmaku text.
     */
    public class AvatarSpan extends ImageSpan {

        public AvatarSpan(Drawable b, int verticalAlignment) {
            super(b, verticalAlignment);
        }

        public AvatarSpan(Bitmap bitmap, int verticalAlignment) {
            super(activity, bitmap, verticalAlignment);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            // The drawable's height is split around its middle, each side widened by a quarter of
            // the font height. For a font height of 16 and a drawable of 20: top = 10 - 4 = 6 and
            // bottom = 10 + 4 = 14, so ascent = -14 and descent = 6. The line is then exactly 20
            // tall.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;

                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }

            // The width reported is the bounds' right edge, which equals the width when bounds
            // start at 0, as set here.
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            // Centers the drawable between the line's top and bottom. With top 0, bottom 30 and a
            // drawable bottom of 20, the shift is (30 - 0 - 20) / 2 + 0 = 5.
            int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
