// Stand-in for the DanmakuFlameMaster danmaku library (not served): a loader could not read its data.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
