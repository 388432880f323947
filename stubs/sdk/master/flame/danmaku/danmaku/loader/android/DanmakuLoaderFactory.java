// Stand-in for the DanmakuFlameMaster danmaku library (not served): the loader factory.
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        return TAG_BILI.equals(tag) ? new BiliDanmakuLoader() : null;
    }
}
