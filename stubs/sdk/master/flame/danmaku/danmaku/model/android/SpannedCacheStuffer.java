// Stand-in for the DanmakuFlameMaster danmaku library (not served): the spanned-text stuffer, measures and draws an item's text (spans such as images included).
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        StaticLayout layout = layout(danmaku.text, paint);
        danmaku.paintWidth = layout.getWidth() + 2 * danmaku.padding;
        danmaku.paintHeight = layout.getHeight() + 2 * danmaku.padding;
    }

    /** none */
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        CharSequence text = danmaku.text instanceof Spanned ? danmaku.text : lineText;
        canvas.save();
        canvas.translate(left, top);
        // Lays the text out anew on each draw, whereas the library keeps the StaticLayout built in
        // measure with the item and reuses it.
        layout(text, paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint)).draw(canvas);
        canvas.restore();
    }

    private static StaticLayout layout(CharSequence text, TextPaint paint) {
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }
}
