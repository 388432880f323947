/*
 * Holds two pages, the RongIM conversation list and the friend list, in a ViewPager under a
 * ScrollTabpage tab bar. The first tab is marked while there are unread messages. The fragment
 * registers itself as an unread-count observer in onCreate and unregisters in onDestroy. Views are
 * wired in initViews only when state 2 is entered, either as the default state when the app is
 * active or after the last step is done. A count that arrives before the views exist is kept in
 * unreadCount and applied when initViews runs.
 */
package com.dallevex.boardgame.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.ui.widget.ScrollTabpage;
import com.jy.base.ui.BaseFragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

/**
 * Conversation List and Contact
 */
public class ContactFragment extends BaseFragment implements IUnReadMessageObserver {
    /**
     * Saved in onCreateView and used by getStateView, so state views can be built only after
     * onCreateView has run.
     */
    LayoutInflater inflater;
    ScrollTabpage topBar;
    ViewPager viewPager;

    private ConversationListFragment conversationFragment;

    /**
     * Caches page fragments by position, so each position always gets the same instance from
     * getItem.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return getSchemaView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // state 2 shows the contact layout, state 1 is used otherwise
        setDefaultState(isAppActive() ? 2 : 1);

        if (RongIM.getInstance() != null) {
            // Only system and private conversations feed the unread count that drives the badge.
            RongIM.getInstance().addUnReadMessageCountChangedObserver(this, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PRIVATE);
        }
    }

    @Override
    public void onDestroy() {
        if (RongIM.getInstance() != null) {
            // Unregisters the observer that onCreate registered, so count updates stop reaching a
            // destroyed fragment.
            RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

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
                return inflater.inflate(R.layout.fragment_contact, null);

            default:
                return super.getStateView(state);
        }
    }

    @Override
    public void onStateSwitched(int fromState, int toState) {
        super.onStateSwitched(fromState, toState);

        switch (toState) {
            case 2:
                initViews();
                break;
        }
    }

    private void initViews() {
        // getView returns the fragment's root view, so this method must run after onCreateView. It
        // is reached through the switch to state 2.
        View addButton = getView().findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
                getActivity().startActivity(intent);
            }
        });

        viewPager = (ViewPager) getView().findViewById(R.id.contact_viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = fragments.get(position);
                if (fragment == null) {
                    switch (position) {
                        case 0:
                            fragment = createConversationFragment();
                            break;
                        case 1:
                            fragment = new FriendListFragment();
                            break;
                    }
                    // Positions other than 0 and 1 would store and return null, but getCount
                    // limits the pager to those two.
                    fragments.put(position, fragment);
                }

                return fragment;
            }
        });

        topBar = (ScrollTabpage) getView().findViewById(R.id.top_bar);
        topBar.setOnSelectedListener(new ScrollTabpage.OnSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabpage page, int position) {
                viewPager.setCurrentItem(position);
            }
        });

        // The label order must match the pager positions: 0 is the conversation list and 1 is the
        // friend list.
        topBar.updateTabs(new String[]{"消息", "好友"}, 2);

        // Applies any unread count received before the tab bar existed.
        updateUnreadBadge();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes. Tab taps go the other way, through
                // onTabSelected.
                topBar.setCurrentItemIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private ConversationListFragment createConversationFragment() {
        // Stored in a field so configureConversationList can reach the page later. The URI is set
        // before the instance is handed to the pager.
        conversationFragment = new ConversationListFragment();

        configureConversationList(false);

        return conversationFragment;
    }

    public void configureConversationList(boolean isResumed) {
        if (conversationFragment != null) {
            Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName)
                    .buildUpon()
                    .appendPath("conversationList")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//设置群组会话聚合显示
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                    .build();

            conversationFragment.setUri(uri);

            if (isResumed) {
                conversationFragment.onRestoreUI();
            }
        }
    }

    /**
     * The last count from onCountChanged, 0 until the first callback arrives.
     */
    int unreadCount;

    @Override
    public void onCountChanged(final int count) {
        unreadCount = count;
        updateUnreadBadge();
    }

    /**
     * Only the sign of the count matters: any positive value marks tab 0 and zero clears it.
     * Before initViews, topBar is null and the call only records nothing.
     */
    private void updateUnreadBadge() {

        if (unreadCount > 0) {
            // show
            if (topBar != null) {
                topBar.setTabChecked(0, true);
            }
        } else {
            // hide
            if (topBar != null) {
                topBar.setTabChecked(0, false);
            }
        }
    }
}
