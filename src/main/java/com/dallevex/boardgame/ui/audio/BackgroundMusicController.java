/*
 * Holds a MediaPlayer for background music and tears it down when the controller is destroyed.
 * stopMusic posts the teardown to the worker handler, so it runs after anything already queued
 * there rather than on the caller's thread.
 */
package com.dallevex.boardgame.ui.audio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.jy.base.ui.BaseController;

public class BackgroundMusicController extends BaseController {
    private MediaPlayer mediaPlayer;

    public BackgroundMusicController(Activity activity, View rootView) {
        super(activity, rootView);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void destroy() {
        super.destroy();
        stopMusic();
    }

    public void stopMusic() {
        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    // Each step has its own try, so an exception from stop, for example on a
                    // player that never started, still lets reset and release run.
                    try {
                        mediaPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        mediaPlayer.reset();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    try {
                        mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing the field makes any later stopMusic call do nothing.
                    mediaPlayer = null;
                }
            }
        });
    }
}
