// Stand-in for the DanmakuFlameMaster danmaku library (not served): the view's timer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    /** the view's time (ms since start) */
    public long currMillisecond;
}
