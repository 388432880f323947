// Stand-in for the DanmakuFlameMaster danmaku library (not served; shrunk names): a list of items.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.l;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class e implements l {
    private final List<d> items = new ArrayList<>();

    public void a(d item) {
        items.add(item);
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public d d() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    @Override
    public Iterator<d> iterator() {
        return items.iterator();
    }
}
