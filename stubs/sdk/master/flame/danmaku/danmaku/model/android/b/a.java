// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): the cache proxy, told before an item is first drawn and when it is gone.
package master.flame.danmaku.danmaku.model.android.b;

import master.flame.danmaku.danmaku.model.d;

public abstract class a {
    public abstract void a(d danmaku, boolean fromWorkerThread);

    public abstract void a(d danmaku);
}
