/*
 * Sets up a ten-seat game room screen on YhsGameActivity. At creation it chooses state 2 if the
 * app is active, otherwise state 1, and uses the base class root view as content. Room type 2 and
 * the ten-seat vote detail layout are reported to the base class. On entering state 2 it creates
 * the GameViewController, binds ten seat views and ten vote views by id, then calls initViews.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.os.Bundle;
import android.view.View;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.ui.game.GameViewController;
import com.dallevex.boardgame.ui.widget.YHSUserView;

public class GameRoom10Activity extends YhsGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The state must be chosen before the root view is fetched and set as content.
        setDefaultState(isAppActive() ? 2 : 1);
        setContentView(getRootView());
    }

    @Override
    protected int getRoomType() {
        // Ten-seat rooms report type 2; the six-seat room reports 1.
        return 2;
    }

    @Override
    protected int getDetailLayoutId() {
        return R.layout.game_user_10_vote_view_detail;
    }

    @Override
    public View getStateView(int state) {
        // State 0 shows the schema layout and state 2 the room layout, using the small variant
        // when smallScreen is set. Other states come from the base class.
        if (state == 0) {
            return getLayoutInflater().inflate(R.layout.game_yhs_schema_layout, null);
        }else if(state== 2){
            return getLayoutInflater().inflate(smallScreen?R.layout.game_room_10_activity_small:R.layout.game_room_10_activity, null);
        }
        return super.getStateView(state);
    }

    @Override
    public void onStateSwitched(int oldState, int newState) {
        super.onStateSwitched(oldState, newState);
        if (newState == 2) {
            // GameViewController looks up R.id.commom_list in the window during construction, so
            // the state-2 layout must already be shown here.
            deskView = new GameViewController(this, smallScreen);
            // Seats are passed in order user_1 to user_10.
            bindSeatViews((YHSUserView) findViewById(R.id.user_1), (YHSUserView) findViewById(R.id.user_2), (YHSUserView) findViewById(R.id.user_3),
                    (YHSUserView) findViewById(R.id.user_4), (YHSUserView) findViewById(R.id.user_5), (YHSUserView) findViewById(R.id.user_6),
                    (YHSUserView) findViewById(R.id.user_7), (YHSUserView) findViewById(R.id.user_8), (YHSUserView) findViewById(R.id.user_9),
                    (YHSUserView) findViewById(R.id.user_10));

            bindVoteViews((YHSUserView) findViewById(R.id.vote_user_1), (YHSUserView) findViewById(R.id.vote_user_2), (YHSUserView) findViewById(R.id.vote_user_3),
                    (YHSUserView) findViewById(R.id.vote_user_4), (YHSUserView) findViewById(R.id.vote_user_5), (YHSUserView) findViewById(R.id.vote_user_6),
                    (YHSUserView) findViewById(R.id.vote_user_7), (YHSUserView) findViewById(R.id.vote_user_8), (YHSUserView) findViewById(R.id.vote_user_9),
                    (YHSUserView) findViewById(R.id.vote_user_10));

            // Runs after the controller and both seat groups are set up.
            initViews();
        }
    }
}
