// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): the danmaku settings, set by chained setters and read by the view.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

public class DanmakuContext {
    /** the item factory */
    public final c t = new c();
    public int style;
    public float[] styleValues;
    public boolean duplicateMerging;
    public float scrollSpeedFactor = 1f;
    public float textScale = 1f;
    public j stuffer = new j();
    public master.flame.danmaku.danmaku.model.android.b.a cacheProxy;
    /** max lines per item type */
    public Map<Integer, Integer> maxLines;
    /** overlapping allowed per item type */
    public Map<Integer, Boolean> overlapping;
    /** gap between lines (px) */
    public int margin;

    /** create */
    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    /** text style and its values */
    public DanmakuContext a(int style, float[] values) {
        this.style = style;
        this.styleValues = values;
        return this;
    }

    /** merge duplicates */
    public DanmakuContext a(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    /** scroll speed factor: the crossing time is multiplied by it */
    public DanmakuContext b(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    /** text scale */
    public DanmakuContext a(float scale) {
        textScale = scale;
        return this;
    }

    /** the stuffer that measures and draws, and the cache proxy */
    public DanmakuContext a(j stuffer, master.flame.danmaku.danmaku.model.android.b.a proxy) {
        this.stuffer = stuffer;
        this.cacheProxy = proxy;
        return this;
    }

    public DanmakuContext a(Map<Integer, Integer> maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public DanmakuContext b(Map<Integer, Boolean> overlapping) {
        this.overlapping = overlapping;
        return this;
    }

    public DanmakuContext a(int margin) {
        this.margin = margin;
        return this;
    }
}
