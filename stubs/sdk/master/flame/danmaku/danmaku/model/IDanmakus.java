// Stand-in for the DanmakuFlameMaster danmaku library (not served): a set of items.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {
    int size();

    /** the last item, or null */
    BaseDanmaku last();
}
