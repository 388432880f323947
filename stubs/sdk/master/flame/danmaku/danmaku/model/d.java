// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): one danmaku item.
package master.flame.danmaku.danmaku.model;

public class d {
    /** text */
    public CharSequence b;
    /** text color */
    public int f = 0xFFFFFFFF;
    /** text size (px) */
    public float k = 25;
    /** padding (px) */
    public int m;
    /** priority */
    public int n;
    /** live: sent by this user */
    public boolean x;
    public int type;
    /** when it shows, in the view's time (ms) */
    public long time;
    /** measured size, padding included */
    public float paintWidth;
    public float paintHeight;
    /** the line it scrolls on, -1 until placed */
    public int line = -1;

    /** set the time */
    public void d(long time) {
        this.time = time;
    }
}
