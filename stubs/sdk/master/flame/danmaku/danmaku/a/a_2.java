// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): the parser base. A subclass parses the loaded data (source) into items in b().
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.l;

public abstract class a_2 {
    /** the data a loader read (loader.a_2.a()) */
    protected String source;
    private l danmakus;

    /** load */
    public a_2 a(String source) {
        this.source = source;
        return this;
    }

    /** parse */
    protected abstract l b();

    /** the parsed items, parsed once */
    public l getDanmakus() {
        if (danmakus == null) {
            danmakus = b();
        }
        return danmakus;
    }
}
