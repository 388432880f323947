// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): a loader, reads a stream's text for a parser.
package master.flame.danmaku.danmaku.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class a_2 {
    private String data;

    /** load the stream */
    public void a(InputStream in) throws IllegalDataException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            data = out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalDataException(e);
        }
    }

    /** the loaded data */
    public String a() {
        return data;
    }
}
