// Stand-in for the DanmakuFlameMaster danmaku library (not served): one danmaku item.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    /** scrolls right to left */
    public static final int TYPE_SCROLL_RL = 1;
    /** fixed at the top */
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int textColor = 0xFFFFFFFF;
    /** px */
    public float textSize = 25;
    /** px */
    public int padding;
    public int priority;
    /** sent by this user */
    public boolean isLive;
    public int type;
    /** when it shows, in the view's time (ms) */
    public long time;
    /** measured size, padding included */
    public float paintWidth;
    public float paintHeight;
    /** the line it scrolls on, -1 until placed */
    public int line = -1;

    public void setTime(long time) {
        this.time = time;
    }
}
