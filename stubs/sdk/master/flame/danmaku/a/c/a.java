// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): the view's drawing callback.
package master.flame.danmaku.a.c;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.f;

public interface a {
    /** each frame, with the view's time */
    void a(f timer);

    /** every item has scrolled out */
    void a();

    /** an item shows */
    void a(d danmaku);

    /** prepared */
    void b();
}
