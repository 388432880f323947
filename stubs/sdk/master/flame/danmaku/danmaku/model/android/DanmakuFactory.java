// Stand-in for the DanmakuFlameMaster danmaku library (not served): the item factory (DanmakuContext.mDanmakuFactory).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    /** a new item of the type (BaseDanmaku.TYPE_...) */
    public BaseDanmaku createDanmaku(int type) {
        BaseDanmaku item = new BaseDanmaku();
        item.type = type;
        return item;
    }
}
