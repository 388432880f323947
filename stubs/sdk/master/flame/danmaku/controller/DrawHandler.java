// Stand-in for the DanmakuFlameMaster danmaku library (not served): holds the view's drawing callback.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    public interface Callback {
        void prepared();

        /** each frame, with the view's time */
        void updateTimer(DanmakuTimer timer);

        /** an item shows */
        void danmakuShown(BaseDanmaku danmaku);

        /** every item has scrolled out */
        void drawingFinished();
    }
}
