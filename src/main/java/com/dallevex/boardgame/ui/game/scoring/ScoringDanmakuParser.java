/*
 * Turns the parser's source string into danmaku items: each line, trimmed, becomes one item's
 * text, and blank lines are dropped.
 */
package com.dallevex.boardgame.ui.game.scoring;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Parses loaded danmaku text for the room: one text item per non-empty line.
 */
public class ScoringDanmakuParser extends BaseDanmakuParser {

    @Override
    protected IDanmakus parse() {
        Danmakus items = new Danmakus();
        // A null source gives an empty collection. The lines a, blank and b give two items, a and
        // b.
        if (source != null) {
            for (String line : source.split("\n")) {
                if (!line.trim().isEmpty()) {
                    BaseDanmaku item = new BaseDanmaku();
                    item.text = line.trim();
                    items.addItem(item);
                }
            }
        }
        return items;
    }
}
