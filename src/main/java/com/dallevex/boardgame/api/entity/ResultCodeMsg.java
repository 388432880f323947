/*
 * Base for code-and-message results; isOk() is true only when retCode equals 200.
 */
package com.dallevex.boardgame.api.entity;

import java.io.Serializable;

public class ResultCodeMsg implements Serializable {
    public int retCode;
    public String retMsg;

    public boolean isOk(){
        return retCode == 200;
    }
}
