/*
 * Plays a guide video once the activity's state-2 view is in place. The skip button appears and
 * the progress bar hides only after the video is prepared. Completion, skip and back all go
 * through finishGuide, which stores false through PrefsHelper.setSystemVideoGuide, returns
 * RESULT_FIRST_USER and finishes. Playback follows the lifecycle, pausing in onPause and
 * restarting in onResume.
 */
package com.dallevex.boardgame.ui.game;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.util.PrefsHelper;
import com.jy.base.ui.BaseActivity;

public class VideoGuideActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State 2 is the only state this class supplies a view for; other states fall back to
        // BaseActivity.
        setDefaultState(2);
        setContentView(getRootView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View getStateView(int state) {
        if (state == 2) {
            return getLayoutInflater().inflate(R.layout.activity_video_guide, null);
        }
        return super.getStateView(state);
    }

    @Override
    public void onStateSwitched(int oldState, int newState) {
        if (newState == 2) {
            final View root = getViewForState(2);
            assert root != null;
            videoView = (VideoView) root.findViewById(R.id.video_view);
            videoView.setVideoURI(Uri.parse("http://media.example/common/video/201711/02/1509607789993/sequence_1.mp4"));


            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The skip button appears only once the video is ready, so it cannot be tapped
                    // while the progress bar is still shown.
                    if (root != null) {
                        View skipView = root.findViewById(R.id.skip);
                        skipView.setVisibility(View.VISIBLE);
                        skipView.setOnClickListener(VideoGuideActivity.this);
                        root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    finishGuide();
                }
            });
            videoView.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                finishGuide();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // videoView stays null until state 2 is switched in, so resume and pause before that do
        // nothing.
        if(videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; back behaves exactly like skip and ends the guide with the same
        // result.
        finishGuide();
    }

    private void finishGuide() {
        PrefsHelper.setSystemVideoGuide(VideoGuideActivity.this, false);
        setResult(RESULT_FIRST_USER);
        finish();
    }
}
