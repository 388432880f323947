// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): the loader factory.
package master.flame.danmaku.danmaku.loader.a;

import master.flame.danmaku.danmaku.loader.a_2;

public class c {
    /** the tag of the text loader */
    public static final String a_4 = "text";

    public static a_2 a(String tag) {
        return a_4.equals(tag) ? new a_2() : null;
    }
}
