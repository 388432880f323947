// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): a set of items.
package master.flame.danmaku.danmaku.model;

public interface l extends Iterable<d> {
    /** size */
    int a();

    /** the last item, or null */
    d d();
}
