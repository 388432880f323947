// Stand-in for the DanmakuFlameMaster danmaku library (not served): the parser base. A subclass parses the loaded data (source) into items in parse().
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {
    /** the data a loader read (ILoader.getDataSource()) */
    protected String source;
    private IDanmakus danmakus;

    public BaseDanmakuParser load(String source) {
        this.source = source;
        return this;
    }

    protected abstract IDanmakus parse();

    /** the parsed items, parsed once */
    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }
}
