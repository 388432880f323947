// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names as the app calls them): the danmaku view's interface.
package master.flame.danmaku.a;

import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.l;

public interface f {
    void setCallback(master.flame.danmaku.a.c.a callback);

    void setOnDanmakuClickListener(a listener);

    /** start */
    void a();

    /** prepare: the parser's items and the context; the callback's b() follows */
    void a(a_2 parser, DanmakuContext context);

    /** drawing cache on/off */
    void a(boolean enable);

    /** add an item */
    void a(d item);

    /** ms since start */
    long getCurrentTime();

    /** click listener: items clicked, items long-clicked, the view clicked */
    interface a {
        boolean a(l danmakus);

        boolean b(l danmakus);

        boolean a(f view);
    }
}
