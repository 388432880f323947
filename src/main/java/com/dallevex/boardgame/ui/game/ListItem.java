/*
 * Plain data holder for one GameListAdapter row; type decides which of the other fields are read.
 */
package com.dallevex.boardgame.ui.game;

import android.text.SpannableStringBuilder;

public class ListItem {
    public int type;

    public String voiceUrl;
    public long voiceDuration;

    public String imageUrl;

    public String text;
    public SpannableStringBuilder styledText;

    public String avatarUrl;
}
