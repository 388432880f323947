// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): the spanned-text stuffer, measures and draws an item's text (spans such as images included).
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.d;

public class j {
    /** measure */
    public void a(d danmaku, TextPaint paint, boolean fromWorkerThread) {
        StaticLayout layout = layout(danmaku.b, paint);
        danmaku.paintWidth = layout.getWidth() + 2 * danmaku.m;
        danmaku.paintHeight = layout.getHeight() + 2 * danmaku.m;
    }

    /** background: none */
    public void a(d danmaku, Canvas canvas, float left, float top) {
    }

    /** text */
    public void a(d danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        CharSequence text = danmaku.b instanceof Spanned ? danmaku.b : lineText;
        canvas.save();
        canvas.translate(left, top);
        layout(text, paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint)).draw(canvas);
        canvas.restore();
    }

    private static StaticLayout layout(CharSequence text, TextPaint paint) {
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }
}
