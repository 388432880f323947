// Stand-in for the DanmakuFlameMaster danmaku library (not served): the text style the app sets.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    /** text drawn with a stroke */
    int DANMAKU_STYLE_STROKEN = 2;
}
