// Stand-in for the DanmakuFlameMaster danmaku library (not served): a loader, reads a stream's data for a parser.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

public interface ILoader {
    void load(InputStream in) throws IllegalDataException;

    /** the loaded data */
    String getDataSource();
}
