// Stand-in for the DanmakuFlameMaster danmaku library (not served): the loader DanmakuLoaderFactory makes, reads a stream's text.
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BiliDanmakuLoader implements ILoader {
    private String data;

    @Override
    public void load(InputStream in) throws IllegalDataException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Reads everything into a UTF-8 string; the library's loader wraps the stream in an
            // AndroidFileSource instead.
            data = out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalDataException(e);
        }
    }

    @Override
    public String getDataSource() {
        return data;
    }
}
