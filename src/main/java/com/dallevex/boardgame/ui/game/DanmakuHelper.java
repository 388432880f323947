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

import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.j;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.l;

/**
 * Configures a danmaku context for one activity and posts avatar-plus-text items onto the attached
 * view.
 */
public class DanmakuHelper {
    private Activity activity;

    private DanmakuContext danmakuContext;
    private f danmakuView;
    private a_2 danmakuParser;

    public DanmakuHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The context is always created and configured. The parser, callback and click listener are
     * attached, and playback started, only when view is non-null.
     */
    public void attachDanmakuView(f view) {
        this.danmakuView = view;
        danmakuContext = DanmakuContext.a();
        // 设置最大行数
        int maxLinesPair = 2;
        HashMap<Integer, Integer> maxLinesPairs = new HashMap<>();
        maxLinesPairs.put(1, maxLinesPair);
        // 设置禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, false);
        overlappingEnablePair.put(5, false);

        danmakuContext.a(2, new float[]{3f})
                .a(false)
                .b(1.8f)
                .a(1.0f)
                .a(new CustomDanmakuDrawer(), new master.flame.danmaku.danmaku.model.android.b.a() {
                    @Override
                    public void a(d d, boolean b) {
                    }

                    @Override
                    public void a(d d) {
                    }
                })
                .a(maxLinesPairs)
                .b(overlappingEnablePair)
                .a(UiUtils.dpToPx(activity, 8));
        // 设置解析器
        if (view != null) {
            danmakuParser = createParser(null);
            // 设置回调
            view.setCallback(new master.flame.danmaku.a.c.a() {
                @Override
                public void a(master.flame.danmaku.danmaku.model.f timer) {

                }

                @Override
                public void a() {

                }

                @Override
                public void a(d d) {

                }

                @Override
                public void b() {
                    DanmakuHelper.this.danmakuView.a();
                }
            });
            // Returns true, consuming the click, only when the clicked set has a latest item;
            // otherwise the click is passed on.
            view.setOnDanmakuClickListener(new f.a() {
                @Override
                public boolean a(l danmakus) {
                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.a());
                    d latest = danmakus.d();
                    if (latest != null) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.b);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean b(l danmakus) {
                    return false;
                }
                @Override
                public boolean a(f danmakuView) {
                    return false;
                }
            });

            // 开始播放
            danmakuParser = createParser(null);
            view.a(danmakuParser, danmakuContext);
            view.a(true);
        }
    }

    /**
     * Nothing is sent when avatarUrl is null or text is empty. The avatar is requested at 20dp
     * square.
     */
    public void sendAvatarDanmaku(final boolean isSelf, String avatarUrl, final String text) {
        if (avatarUrl != null && !TextUtils.isEmpty(text)) {
            final int sizePx = UiUtils.dpToPx(activity, 20);
            ImageLoader.loadBitmap(avatarUrl, sizePx, sizePx, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    // The item is built when the bitmap arrives, so its time is taken from that
                    // moment. Nothing is posted if the context returns null or no view is
                    // attached.
                    d danmaku = danmakuContext.t.a(1);
                    if (danmaku != null && danmakuView != null) {
                        // Three spaces, then the text, then two spaces. The avatar span covers
                        // indices 0 and 1, leaving one space before the text: "hi" becomes "   hi
                        // ".
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                                String.format("%s%s  ", "   ", text));

                        // When no bitmap comes back, the default profile drawable is used at the
                        // same 20dp size.
                        if (bitmap == null) {
                            Drawable drawable = activity.getResources().getDrawable(R.drawable.user_profile_default);
                            drawable.setBounds(0, 0, UiUtils.dpToPx(activity, 20), UiUtils.dpToPx(activity, 20));
                            ImageSpan span = new AvatarSpan(drawable, ImageSpan.ALIGN_BASELINE);
                            spannableStringBuilder.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            ImageSpan span = new AvatarSpan(bitmap, ImageSpan.ALIGN_BASELINE);
                            spannableStringBuilder.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        danmaku.b = spannableStringBuilder;
                        danmaku.m = UiUtils.dpToPx(activity, 2);
                        danmaku.n = 1;
                        danmaku.x = isSelf;
                        // Scheduled 1200 ms after the view's current time.
                        danmaku.d(danmakuView.getCurrentTime() + 1200);
                        danmaku.k = UiUtils.dpToPx(activity, 12);
                        danmaku.f = Color.parseColor("#eef4f5");
                        danmakuView.a(danmaku);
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
    private a_2 createParser(InputStream stream) {
        // With no stream, the parser's b() returns a fresh e instance. The view starts from that
        // and shows only items added later.
        if (stream == null) {
            return new a_2() {

                @Override
                protected l b() {
                    return a();
                }

                protected master.flame.danmaku.danmaku.model.android.e a() {
                    return new master.flame.danmaku.danmaku.model.android.e();
                }
            };
        }

        master.flame.danmaku.danmaku.loader.a_2 loader = master.flame.danmaku.danmaku.loader.a.c.a(master.flame.danmaku.danmaku.loader.a.c.a_4);

        // A load failure is only logged. The parser is still built from whatever loader.a()
        // returns.
        try {
            loader.a(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        a_2 parser = new com.dallevex.boardgame.ui.game.scoring.ScoringDanmakuParser();
        parser.a(loader.a());
        return parser;
    }

    /**
     * Sets m to 2dp on every item before delegating, including items not created by
     * sendAvatarDanmaku.
     */
    private class CustomDanmakuDrawer extends j {
        final Paint paint = new Paint();

        @Override
        public void a(d danmaku, TextPaint linePaint, boolean fromWorkerThread) {
            danmaku.m = UiUtils.dpToPx(activity, 2);
            super.a(danmaku, linePaint, fromWorkerThread);
        }

        public void drawNinePatch(Canvas canvas, int resource, Rect rect) {
            // The nine-patch resource is decoded again on every draw call.
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resource);
            new NinePatch(bitmap, bitmap.getNinePatchChunk(), null).draw(canvas, rect);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        @Override
        public void a(d danmaku, Canvas canvas, float left, float top) {
            // The background nine-patch spans from (left, top) to the clip's width and height.
            Rect clipBounds = canvas.getClipBounds();
            Rect rect = new Rect((int) left, (int) top, clipBounds.width(), clipBounds.height());
            drawNinePatch(canvas, R.drawable.danmaku_bg, rect);
        }

        @Override
        public void a(d danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            super.a(danmaku, lineText, canvas, left, top, paint);
        }
    }

    /**
     * An image span for the avatar. getSize returns rect.right as the width, so it relies on the
     * drawable's bounds starting at x = 0.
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

            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            // Centres the drawable in the line: top + (lineHeight - drawableHeight) / 2. For top
            // 0, bottom 60 and a drawable 40 high, that is 10.
            int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
