/*
 * Shows the incoming friend applications in a list, using the screen-state mechanism of
 * BaseActivity. onCreate sets state 2 as the default, getStateView builds the layout for that
 * state, and onStateSwitched wires up its views and starts the load once state 2 is entered.
 * onStepDone also switches to state 2, but only when the last step is reported. The load goes
 * through a FriendManager whose callback either fills the adapter or shows the tips view.
 */
package com.dallevex.boardgame.ui.contact;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.contact.ApplyFriendListResult;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.ui.contact.adapter.ApplyFriendAdapter;
import com.dallevex.boardgame.ui.widget.LoadMoreRecyclerView;
import com.jy.base.ui.BaseActivity;

public class ApplyFriendListActivity extends BaseActivity implements View.OnClickListener {

    private LoadMoreRecyclerView friendList;

    private ApplyFriendAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // state 2 shows the friend application list layout
        setDefaultState(2);
        setContentView(getRootView());
    }

    /**
     * Only the final step triggers the switch: for step 3 of 3 currentStep equals totalSteps,
     * while steps 1 and 2 leave the state as it is.
     */
    @Override
    public void onStepDone(int step, int currentStep, int totalSteps) {
        if (currentStep == totalSteps) {
            switchState(2);
        }
    }

    @Override
    public View getStateView(int state) {
        switch (state) {
            case 2:
                // The layout is inflated with a null root, so the layout params on its root
                // element are not resolved against any container here.
                return getLayoutInflater().inflate(R.layout.activity_apply_friend_list, null);
            default:
                return super.getStateView(state);
        }
    }

    @Override
    public void onStateSwitched(int fromState, int toState) {
        switch (toState) {
            case 2:
                // Views are looked up on the view built for state 2, so this setup can only run
                // after that view exists, not in onCreate.
                View view = getViewForState(2);

                assert view != null;

                view.findViewById(R.id.back).setOnClickListener(this);
                ((TextView)view.findViewById(R.id.title)).setText("好友申请");

                friendList = (LoadMoreRecyclerView)view.findViewById(R.id.friend_list);
                friendList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


                adapter = new ApplyFriendAdapter(this);
                friendList.setAdapter(adapter);

                // Each entry into state 2 creates its own FriendManager and sends one load
                // request; nothing here asks for further pages.
                new FriendManager(new FriendManager.FriendListener() {
                    @Override
                    public boolean isAttached() {
                        return true;
                    }

                    @Override
                    public void onApplyListLoaded(ApplyFriendListResult result) {
                        // A null result, a null list and an empty list are treated the same way
                        // and show the tips view instead of rows.
                        if (result != null && result.list != null && result.list.size() > 0) {
                            adapter.setItems(true, result.list);
                            // tips_tv is looked up through the activity's findViewById, not
                            // through the state view used above.
                            findViewById(R.id.tips_tv).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.tips_tv).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadError(int errCode, String desc) {
                        findViewById(R.id.tips_tv).setVisibility(View.VISIBLE);
                    }
                }).loadApplyList();

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
