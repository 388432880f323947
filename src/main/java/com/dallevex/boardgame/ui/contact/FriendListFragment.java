/*
 * Shows the user's friend list, and a recommended-friends panel when that list is empty. A
 * FriendManager loads friends and recommendations and reports back through one FriendListener.
 * Results are kept in friends and recommendList and pushed into two RecyclerView adapters. The
 * fragment starts in state 1 (loading); switching to state 2 inflates the content layout and
 * builds both adapters from the data received so far, so callbacks that arrive before the switch
 * only store data. Friend removals arrive both from FriendManager and from RongIMHelper, and both
 * go through removeFriend.
 */
package com.dallevex.boardgame.ui.contact;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.api.entity.contact.FriendListResult;
import com.dallevex.boardgame.network.ConnectionListener;
import com.dallevex.boardgame.network.ConnectionModule;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.ui.contact.adapter.RecommendFriendAdapter;
import com.dallevex.boardgame.ui.im.RongIMHelper;
import com.dallevex.boardgame.ui.widget.LoadMoreRecyclerView;
import com.dallevex.boardgame.ui.widget.SwipeItemLayout;
import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.api.Api;
import com.jy.base.ui.LazyFragment;
import com.jy.base.ui.UiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 通讯录 Fragment
 * <br/>
 */
public class FriendListFragment extends LazyFragment implements ConnectionListener, RongIMHelper.OperationCallback {

    /**
     * Both views and both adapters stay null until setupViews runs on the first switch to state 2.
     * Other code checks friendAdapter for null to tell whether the content layout exists yet.
     */
    LoadMoreRecyclerView friendList;
    RecyclerView recommendView;

    ContactAdapter friendAdapter;
    RecommendFriendAdapter recommendAdapter;

    /**
     * Last recommendation list received. Null means none has been fetched yet, and removeFriend
     * uses that to decide whether to request one.
     */
    List<ContactInfo> recommendList;
    FriendManager friendPresenter;
    FriendManager.FriendListener friendListener;
    LayoutInflater inflater;
    int state = 1;
    /**
     * Backing list of current friends. It is filled even before the views exist and is handed to
     * ContactAdapter when setupViews creates it.
     */
    List<ContactInfo> friends = new ArrayList<>();

    @Nullable
        @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle args) {
        // Kept for getStateView, which inflates the content layout later, when state 2 is entered.
        this.inflater = inflater;
        return getSchemaView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // state 1: loading, state 2: content
        setDefaultState(1);
        // Registers for chat-side friend removals, which are delivered to onFriendRemoved;
        // onDestroy clears this callback.
        RongIMHelper.setCallback(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every FriendManager result for this screen arrives here, and each handler copes with the
        // views not existing yet.
        friendListener = new FriendManager.FriendListener() {
            @Override
            public void onFriendsLoaded(FriendListResult friendList) {
                if (null != friendList && null != friendList.friends && friendList.friends.size() > 0) {
                    friends.clear();
                    friends.addAll(friendList.friends);
                    // Before the content state exists, switching to it is enough: onStateSwitched
                    // calls setupViews, which builds the adapter from the freshly filled friends
                    // list. Once in state 2, the adapter is refreshed directly instead.
                    if (getCurrentState() != 2) {
                        switchState(2);
                    } else {
                        if (null != friendAdapter) {
                            friendAdapter.setContacts(friends);
                            friendAdapter.notifyDataSetChanged();
                        }
                        updateEmptyView();
                    }
                } else {
                    // An empty or missing result clears the list and fetches recommendations. The
                    // switch to state 2 then happens in onContactsLoaded.
                    friends.clear();
                    if (null != friendAdapter) {
                        friendAdapter.setContacts(friends);
                        friendAdapter.notifyDataSetChanged();
                    }

                    loadRecommend();
                }
            }

            @Override
            public void onLoadError(int code, String message) {
               // Even on failure the content state is entered, so the user sees the lists,
               // possibly empty, instead of the loading view.
               if (getCurrentState() != 2) {
                   switchState(2);
               }

            }

            @Override
            public void onContactsLoaded(Api.ApiListResult<ContactInfo> contacts) {
                // A null result keeps the previous recommendList rather than wiping it.
                if (null != contacts && null != contacts.mList) {
                    recommendList = contacts.mList;
                }

                if (getCurrentState() != 2) {
                    switchState(2);
                }

                if (null != recommendAdapter) {
                    recommendAdapter.setFriends(recommendList);
                    recommendAdapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            }

            @Override
            public void onApplySent(long userId) {
                // Fires after a RecommendFriendAdapter add button sends a request; the matching
                // row then shows its added label.
                if (null != recommendAdapter) {
                    recommendAdapter.markAdded(userId);
                }
            }

            @Override
            public void onDeleteFailed() {

            }

            @Override
            public void onFriendAdded(ContactInfo info) {
                if (null != info) {
                    // Appended to the backing list first, so a later setupViews includes it.
                    friends.add(info);
                    if (getCurrentState() != 2) {
                        switchState(2);
                    } else if (null != friendAdapter) {
                        friendAdapter.addContact(info);
                        friendAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }
            }

            @Override
            public void onFriendDeleted(long userId) {
                // Passes false because this deletion came from FriendManager, so the chat history
                // with that user is also cleared.
                removeFriend(userId, false);
            }

            @Override
            public boolean isAttached() {
                return isAdded();
            }
        };

        // The listener is both passed to the constructor and registered with addListener;
        // onDestroy unregisters the registered one.
        friendPresenter = new FriendManager(friendListener);
        friendPresenter.addListener(friendListener);

        try {
            // Any failure to reach the connection module is logged and ignored, so setup still
            // completes.
            ConnectionModule conn = getRegistry().getModule(ConnectionModule.class);
            if (conn != null) {
                conn.checkUser(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters the callbacks this fragment set up, then asks the connection module to
            // reconnectAndCheck with this listener.
            if (friendPresenter != null) {
                friendPresenter.removeListener(friendListener);
            }

            RongIMHelper.clearCallback(this);

            ConnectionModule conn = getRegistry().getModule(ConnectionModule.class);
            if (conn != null) {
                conn.reconnectAndCheck(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onStepDone(int type, int number, int total) {
        super.onStepDone(type, number, total);

    }

    @Override
    public View getStateView(int state) {
        if (state == 2) {
            // Only state 2 has a custom view; the other states, loading included, use the base
            // class views.
            return inflater.inflate(R.layout.fragment_friend, null);
        }

        return super.getStateView(state);
    }

    @Override
    public void onStateSwitched(int oldState, int newState) {
        super.onStateSwitched(oldState, newState);

        // All view lookups happen here, because the content layout exists only after this switch.
        if (newState == 2) {
            setupViews();
        }
    }

    private void setupViews() {

        friendList = (LoadMoreRecyclerView) getView().findViewById(R.id.friend_list);
        friendList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Adds SwipeItemLayout's touch handling to the friend list's rows.
        friendList.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));

        // A contact action opens a confirmation dialog. Confirming calls deleteFriend, and the
        // list changes only when FriendManager reports back through onFriendDeleted.
        friendAdapter = new ContactAdapter(getActivity(), friends, new ContactAdapter.OnContactActionListener() {
            @Override
            public void onContactAction(final long userId, final String name) {
                setDialogListener(R.layout.dialog_delete_friend_dialog, new UiCallback.DialogCallback() {
                    @Override
                    public void onDialogShow(final Dialog dialog, View contentView) {
                        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
                        TextView confirm = (TextView) contentView.findViewById(R.id.confirm);
                        TextView content = (TextView) contentView.findViewById(R.id.content);

                        // The dialog text inserts the contact's name through the %s placeholder.
                        content.setText(String.format("确定和%s解除好友关系？", name));
                        UiUtils.addPressScaleEffect(cancel);
                        UiUtils.addPressScaleEffect(confirm);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ids of zero or below are not sent for deletion, but the dialog
                                // still closes.
                                if (userId > 0) {
                                    friendPresenter.deleteFriend(userId);
                                }
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public boolean canDismiss() {
                        return true;
                    }
                });


            }
        });
        friendAdapter.setLoadMoreEnabled(false);
        friendList.setAdapter(friendAdapter);


        recommendView = (RecyclerView) getView().findViewById(R.id.recommend_list);
        recommendView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Shares friendPresenter, so the adapter's add and refresh buttons use the same
        // FriendManager and their results reach friendListener.
        recommendAdapter = new RecommendFriendAdapter(getActivity(), friendPresenter, recommendList);
        // With the header on, two fixed rows appear before the recommendations.
        recommendAdapter.setHeaderEnabled(true);
        recommendView.setAdapter(recommendAdapter);

        // Sets the first visibility from the friends already present.
        updateEmptyView();
    }

    /**
     * Exactly one of the two lists is visible: friends when ContactAdapter has any rows,
     * recommendations otherwise. It reads both adapters' views, so setupViews must already have
     * run.
     */
    private void updateEmptyView() {
        if (friendAdapter.getItemCount() > 0) {
            friendList.setVisibility(View.VISIBLE);
            recommendView.setVisibility(View.GONE);
        } else {
            recommendView.setVisibility(View.VISIBLE);
            friendList.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData(boolean showLoading) {
       // showLoading is not used; results arrive in onFriendsLoaded.
       friendPresenter.loadFriends();
    }

    public void loadRecommend() {
        friendPresenter.loadRecommendFriends();
    }

    @Override
    public void onUserChecked(boolean success, boolean newUser, ResultCheckUser user) {

    }

    @Override
    public void onCheckUserFailed(String message) {

    }

    @Override
    public void onConnected() {
        // Once the lazy load has happened, a connection that still finds no friends retries the
        // load. hasLoaded is true here, so it is passed on as showLoading.
        if (hasLoaded && friends.size() == 0) {
            loadData(hasLoaded);
        }
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onFriendRemoved(long objectId) {
        // Passes true because the removal came from the chat side, so the chat history is left
        // alone.
        removeFriend(objectId, true);
    }

    private void removeFriend(long objectId, boolean chatRemoved) {
        // Nothing to do when no views exist and no friends are stored.
        if (null == friendAdapter && friends.size() < 1) {
            return;
        }

        if (null != friendAdapter) {
            friendAdapter.removeContact(objectId);
            // When the last friend goes, recommendations are fetched if none were ever received,
            // and their callback updates the views. Otherwise the recommendation panel is shown at
            // once.
            if (friendAdapter.getItemCount() == 0) {
                if (null == recommendList) {
                    loadRecommend();
                } else {
                    updateEmptyView();
                }
            }

            // Only removals reported by FriendManager clear the stored messages and the
            // conversation. Both are keyed by the user id as a string, e.g. 42 becomes "42".
            if (!chatRemoved) {
                RongIMHelper.clearMessages(String.valueOf(objectId));
                RongIMHelper.removeConversation(String.valueOf(objectId));
            }
        } else {
            // Without an adapter, the removal touches only the backing list, so a later setupViews
            // starts without this user. Only the first entry with that id is removed.
            ContactInfo contactInfo = null;
            for (ContactInfo info : friends) {
                if (info.userId == objectId) {
                    contactInfo = info;
                    break;
                }
            }

            if (null != contactInfo) {
                friends.remove(contactInfo);
            }
        }

    }
}
