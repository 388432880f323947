/*
 * Groups shared constants; GameState pairs each game phase with a fixed integer code.
 */
package com.dallevex.boardgame.util;

public class Constant {

    public enum GameState {
        PREPARE(0),
        PLAYING(1),
        VOTE(2);

        public int state;

        GameState(int state) {
            this.state = state;
        }
    }

}
