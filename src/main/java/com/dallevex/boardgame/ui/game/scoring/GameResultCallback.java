/*
 * Runs once the result dialog's content view exists. onContentCreated fills the ranking list,
 * starts the icon animation and stores the icon in the activity's resultIcon field so the activity
 * can reach it after this returns. It then picks the sound from the self player's rank and makes
 * the close button dismiss the dialog passed to the constructor.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ItemPlayerScore;
import com.dallevex.boardgame.ui.audio.SoundEffectController;
import com.dallevex.boardgame.ui.widget.BottomDialog;

import java.util.List;

/**
 * Fills the game result dialog: the ranking through RoundScoreAdapter, the animated icon (kept as
 * the activity's resultIcon, stopped on dismiss), and the win or lose sound for this player.
 */
public class GameResultCallback extends BottomDialog.DialogCallback {
    private final YhsGameActivity activity;
    private final List<ItemPlayerScore> players;
    private final BottomDialog dialog;

    public GameResultCallback(YhsGameActivity activity, List<ItemPlayerScore> players, BottomDialog dialog) {
        this.activity = activity;
        this.players = players;
        this.dialog = dialog;
    }

    @Override
    public void onContentCreated(View view) {
        // 0 stands for no self player; the adapter and the win check below both receive this same
        // id.
        long selfId = activity.selfPlayer == null ? 0 : activity.selfPlayer.playerId;
        RecyclerView list = (RecyclerView) view.findViewById(R.id.result_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RoundScoreAdapter(activity, players, selfId));

        activity.resultIcon = (ImageView) view.findViewById(R.id.result_icon);
        // Only an AnimationDrawable is started; any other drawable is shown still.
        Drawable drawable = activity.resultIcon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }

        boolean won = false;
        // The loop does not stop at the first match, so with duplicate ids the last matching entry
        // decides. With no match, won stays false and the lose sound plays.
        for (ItemPlayerScore player : players) {
            if (player != null && player.playerId == selfId) {
                won = player.sortNum == 1;
            }
        }
        if (activity.soundEffect != null) {
            activity.soundEffect.playSound(won ? SoundEffectController.SOUND_WIN_GAME : SoundEffectController.SOUND_LOST_GAME);
        }

        view.findViewById(R.id.result_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
