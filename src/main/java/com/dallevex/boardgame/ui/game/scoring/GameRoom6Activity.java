/*
 * Sets up a six-seat game room screen on YhsGameActivity. It starts in state 2 when the app is
 * active, else state 1, and reports room type 1 with the six-seat vote detail layout. Entering
 * state 2 creates the GameViewController, binds six seat views and six vote views by id, then
 * calls initViews.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.os.Bundle;
import android.view.View;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.ui.game.GameViewController;
import com.dallevex.boardgame.ui.widget.YHSUserView;

public class GameRoom6Activity extends YhsGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Chosen before getRootView is set as the content view.
        setDefaultState(isAppActive() ? 2 : 1);
        setContentView(getRootView());
    }

    @Override
    protected int getRoomType() {
        return 1;
    }

    @Override
    protected int getDetailLayoutId() {
        return R.layout.game_user_6_vote_view_detail;
    }

    @Override
    public View getStateView(int state) {
        // State 0 shows the schema layout and state 2 the six-seat layout, small when smallScreen
        // is set.
        if (state == 0) {
            return getLayoutInflater().inflate(R.layout.game_yhs_schema_layout, null);
        }else if(state== 2){
            return getLayoutInflater().inflate(smallScreen?R.layout.game_room_6_activity_small:R.layout.game_room_6_activity, null);
        }
        return super.getStateView(state);
    }

    @Override
    public void onStateSwitched(int oldState, int newState) {
        super.onStateSwitched(oldState, newState);
        if (newState == 2) {
            // The controller's constructor finds R.id.commom_list in the window, so the state-2
            // layout must be in place here.
            deskView = new GameViewController(this, smallScreen);
            // Seats are bound in order user_1 to user_6, then vote views vote_user_1 to
            // vote_user_6.
            bindSeatViews((YHSUserView) findViewById(R.id.user_1), (YHSUserView) findViewById(R.id.user_2), (YHSUserView) findViewById(R.id.user_3),
                    (YHSUserView) findViewById(R.id.user_4), (YHSUserView) findViewById(R.id.user_5), (YHSUserView) findViewById(R.id.user_6));

            bindVoteViews((YHSUserView) findViewById(R.id.vote_user_1), (YHSUserView) findViewById(R.id.vote_user_2), (YHSUserView) findViewById(R.id.vote_user_3),
                    (YHSUserView) findViewById(R.id.vote_user_4), (YHSUserView) findViewById(R.id.vote_user_5), (YHSUserView) findViewById(R.id.vote_user_6));

            // Called only after the controller and all seat views are bound.
            initViews();
        }
    }
}
