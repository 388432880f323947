package com.dallevex.boardgame.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dallevex.boardgame.R;
import com.jy.base.ui.BaseActivity;

public class StarActivity extends BaseActivity {

    private Runnable launchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDefaultState(2);
        setContentView(getRootView());
    }

    @Override
    protected void onDestroy() {
        if (launchRunnable != null) {
            getHandler().removeCallbacks(launchRunnable);
            launchRunnable = null;
        }
        super.onDestroy();
    }

    @Override
    public View getStateView(int state) {
        if (state == 2) {
            return getLayoutInflater().inflate(R.layout.activity_star, null);
        } else {
            return super.getStateView(state);
        }
    }

    @Override
    public void onStateSwitched(int oldState, int newState) {
        if (newState == 2) {
            launchRunnable = new Runnable() {
                @Override
                public void run() {
                    launchMain();//跳转至主界面
                    finish();
                }
            };
            getHandler().postDelayed(launchRunnable, 2500);
        }
    }

    private void launchMain() {
        Intent intent = getIntent();
        String roomId = null;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                Uri data = intent.getData();
                if (data != null) {
                    roomId = data.getQueryParameter("room");
                }
            }
        }
        MainActivity.launch(this, roomId);
    }
}
