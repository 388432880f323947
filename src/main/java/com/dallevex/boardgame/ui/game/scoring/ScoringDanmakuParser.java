package com.dallevex.boardgame.ui.game.scoring;

import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.l;
import master.flame.danmaku.danmaku.model.android.e;

/**
 * Parses loaded danmaku text for the room: one text item per non-empty line.
 */
public class ScoringDanmakuParser extends a_2 {

    @Override
    protected l b() {
        e items = new e();
        if (source != null) {
            for (String line : source.split("\n")) {
                if (!line.trim().isEmpty()) {
                    d item = new d();
                    item.b = line.trim();
                    items.a(item);
                }
            }
        }
        return items;
    }
}
