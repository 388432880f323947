package com.dallevex.boardgame.ui.im;

import io.rong.imlib.model.MessageContent;

/**
 * The server's internal operation message (from "333"): its content is the JSON of a
 * RongInternalOperationInfo {objecId, type}.
 */
public class CustomTextMessage extends MessageContent {
    private String content;

    public CustomTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
