// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): the item factory (DanmakuContext.t).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.d;

public class c {
    /** a new item of the type (1 scrolls right to left) */
    public d a(int type) {
        d item = new d();
        item.type = type;
        return item;
    }
}
