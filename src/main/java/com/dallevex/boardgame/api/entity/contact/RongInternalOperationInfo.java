/*
 * Serializable pair of an id and an int type, so instances can go through Java serialization, such
 * as into a Bundle.
 */
package com.dallevex.boardgame.api.entity.contact;

import java.io.Serializable;

public class RongInternalOperationInfo implements Serializable {
    public long objecId;
    public int type;
}
