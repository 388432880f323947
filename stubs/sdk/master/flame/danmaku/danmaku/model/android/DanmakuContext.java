// Stand-in for the DanmakuFlameMaster danmaku library (not served): the danmaku settings, set by chained setters and read by the view.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public int style;
    public float[] styleValues;
    public boolean duplicateMerging;
    public float scrollSpeedFactor = 1f;
    public float textScale = 1f;
    public SpannedCacheStuffer stuffer = new SpannedCacheStuffer();
    public BaseCacheStuffer.Proxy cacheProxy;
    /** max lines per item type */
    public Map<Integer, Integer> maxLines;
    /** overlapping allowed per item type */
    public Map<Integer, Boolean> overlapping;
    /** gap between lines (px) */
    public int margin;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** text style (IDisplayer.DANMAKU_STYLE_...) and its values */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        this.style = style;
        this.styleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    /** the crossing time is multiplied by it */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        textScale = scale;
        return this;
    }

    /** the stuffer that measures and draws, and the cache proxy */
    public DanmakuContext setCacheStuffer(SpannedCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        this.stuffer = stuffer;
        this.cacheProxy = proxy;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> overlapping) {
        this.overlapping = overlapping;
        return this;
    }

    /** gap between lines (px) */
    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }
}
