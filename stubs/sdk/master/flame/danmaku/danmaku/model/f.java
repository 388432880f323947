// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): the view's timer.
package master.flame.danmaku.danmaku.model;

public class f {
    /** the view's time (ms since start) */
    public long a;
}
