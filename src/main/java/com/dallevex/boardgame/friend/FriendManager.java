/*
 * Wraps the friend-related network calls (friend list, applications, search, delete, accept,
 * report, recommendations and friendship check) and turns each asynchronous reply into a call on a
 * FriendListener. Each manager gets one callback through its constructor, and every request
 * reports itself canceled once that callback's isAttached returns false; with a null callback
 * nothing is canceled and the per-instance notifications are skipped. A static listener list is
 * shared by every instance and is notified only on a successful delete or accept, so other screens
 * can follow those changes. Most calls go through a RelationModule built on the application
 * instance, while reports and recommendations use a fresh ContactApi per call. Failures toast the
 * server message, except the friendship check.
 */
package com.dallevex.boardgame.friend;

import com.google.gson.reflect.TypeToken;
import com.dallevex.boardgame.BoardGameApp;
import com.dallevex.boardgame.api.ContactApi;
import com.dallevex.boardgame.api.entity.contact.ApplyFriendListResult;
import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.api.entity.contact.FriendListResult;
import com.dallevex.boardgame.api.entity.contact.IsFriendResult;
import com.dallevex.boardgame.api.entity.contact.SearchListResult;
import com.dallevex.boardgame.network.RelationModule;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.api.Api;
import com.jy.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendManager {

    /**
     * Client for most requests here; informUser and loadRecommendFriends bypass it and use a new
     * ContactApi each call.
     */
    private RelationModule  apiClient;

    /**
     * Receives every result and error of this manager; may be null, which each handler checks
     * before calling it, and its isAttached decides whether requests count as canceled.
     */
    private FriendListener callback;

    /**
     * Static, so listeners registered through any manager are shared by all managers and stay
     * registered after the manager that added them is gone, until removeListener is called.
     */
    private static List<FriendListener> listeners = new ArrayList<>();

    public FriendManager(FriendListener callback){
        this.callback = callback;
        apiClient = new RelationModule(BoardGameApp.getInstance());
    }

    /**
     * Adds to the shared static list without a duplicate check, so a listener added twice is
     * notified twice.
     */
    public void addListener(FriendListener listener){
        listeners.add(listener);
    }

    /**
     * Removes only the first occurrence that matches by equals; removing a listener that is not in
     * the list does nothing.
     */
    public void removeListener(FriendListener listener){
        listeners.remove(listener);
    }

    /**
     * Requests the friend list; the 0 goes to RelationModule unchanged, and the TypeToken subclass
     * captures the full generic type ApiResponse<FriendListResult>, which erasure would otherwise
     * lose, so the reply can be parsed into FriendListResult.
     */
    public void loadFriends(){
        apiClient.getFriendList(0
                , new TypeToken<Api.ApiResponse<FriendListResult>>() {
                }.getType()
                , new Api.ApiListener<FriendListResult>(){

                    @Override
                    public boolean isCanceled() {
                        // True only when a callback exists and reports it is no longer attached; a
                        // null callback never cancels. Every request in this class uses this same
                        // rule.
                        return (callback == null ? false : !callback.isAttached());
                    }

                    @Override
                    public void onSuccess(FriendListResult result, Object... resultGroup) {
                        handleFriendList(result, resultGroup);
                    }

                    // Passes the result on without a null check, unlike handleIsFriend, so
                    // onFriendsLoaded must cope with whatever the parser produced.
                    public void handleFriendList(FriendListResult result, Object... resultGroup){
                        if(callback != null){
                            callback.onFriendsLoaded(result);
                        }

                    }

                    @Override
                    public void onError(int errNo, String errMsg, Object ...group) {
                        // The toast is shown whether or not a callback is set; the callback then
                        // gets the same code and message.
                        ToastUtils.showToast(errMsg);
                        if(callback != null){
                            callback.onLoadError(errNo, errMsg);
                        }

                    }
                });
    }

    /**
     * Sends an application to userId along with the current user's nickname from UserPrefs; userId
     * is final so the anonymous listener can hand it back to onApplySent.
     */
    public void sendFriendRequest(final long userId){
        apiClient.applyFriend(userId, UserPrefs.getNickname(), new Api.ApiListener<Api.ApiResult>(){

            @Override
            public boolean isCanceled() {
                return (callback == null ? false : !callback.isAttached());
            }

            @Override
            public void onSuccess(Api.ApiResult result, Object... resultGroup) {
                ToastUtils.showToast("");
                if(callback != null){
                    callback.onApplySent(userId);
                }
            }

            @Override
            public void onError(int errNo, String errMsg, Object ...group) {
                ToastUtils.showToast(errMsg);
                if(callback != null){
                    callback.onApplyFailed(errNo, errMsg);
                }

            }
        });

    }

    /**
     * Deletes the friendship with userId; on success this manager's callback is told first, then
     * every shared listener in registration order.
     */
    public void deleteFriend(final long userId){
        apiClient.deleteFriends(userId, new Api.ApiListener<Api.ApiResult>(){

            @Override
            public boolean isCanceled() {
                return (callback == null ? false : !callback.isAttached());
            }

            @Override
            public void onSuccess(Api.ApiResult result, Object... resultGroup) {
                ToastUtils.showToast("");
                if(callback != null){
                    callback.onFriendDeleted(userId);
                }

                // Walks the live static ArrayList, so a listener must not add or remove listeners
                // from inside onFriendDeleted, or the loop throws ConcurrentModificationException.
                for(FriendListener listener : listeners){
                    listener.onFriendDeleted(userId);
                }
            }

            @Override
            public void onError(int errNo, String errMsg, Object ...group) {
                ToastUtils.showToast(errMsg);
                if(callback != null){
                    // Unlike most failure callbacks, onDeleteFailed carries no code or message;
                    // the message is only toasted above.
                    callback.onDeleteFailed();
                }

            }
        });

    }

    /**
     * Answers a friend application: info must be non-null because its userId is read immediately,
     * while relationId and agreed go to handleFriendApply unchanged. On success the same info
     * object goes to the callback and then to every shared listener.
     */
    public void addFriend(final ContactInfo info, long relationId, int agreed){
        apiClient.handleFriendApply(info.userId, relationId, agreed, new Api.ApiListener<Api.ApiResult>(){

            @Override
            public boolean isCanceled() {
                return (callback == null ? false : !callback.isAttached());
            }

            @Override
            public void onSuccess(Api.ApiResult result, Object... resultGroup) {
                ToastUtils.showToast("添加好友成功");
                if(callback != null){
                    callback.onFriendAdded(info);
                }

                // Every listener receives the same ContactInfo instance the callback got, so a
                // change one of them makes to its fields is seen by the rest.
                for(FriendListener listener : listeners){
                    listener.onFriendAdded(info);
                }
            }

            @Override
            public void onError(int errNo, String errMsg, Object ...group) {
                ToastUtils.showToast(errMsg);
                if(callback != null){
                    callback.onAddFailed();
                }

            }
        });

    }

    /**
     * Loads friend applications the same way loadFriends loads friends, again passing 0 through.
     * Failures use the same onLoadError as the friend list and search, so a callback running
     * several loads cannot tell from that callback alone which one failed.
     */
    public void loadApplyList(){
        apiClient.getApplyList(0
                , new TypeToken<Api.ApiResponse<ApplyFriendListResult>>() {
                }.getType()
                , new Api.ApiListener<ApplyFriendListResult>(){

                    @Override
                    public boolean isCanceled() {
                        return (callback == null ? false : !callback.isAttached());
                    }

                    @Override
                    public void onSuccess(ApplyFriendListResult result, Object... resultGroup) {
                        handleApplyList(result, resultGroup);
                    }

                    public void handleApplyList(ApplyFriendListResult result, Object... resultGroup){
                        if(callback != null){
                            callback.onApplyListLoaded(result);
                        }

                    }

                    @Override
                    public void onError(int errNo, String errMsg, Object ...group) {
                        ToastUtils.showToast(errMsg);
                        if(callback != null){
                            callback.onLoadError(errNo, errMsg);
                        }

                    }
                });
    }

    /**
     * Searches by keyWord from offset, both passed to searchPlayers unchanged. Each page arrives
     * as its own onSearchResult with no offset attached, so the caller must remember which offset
     * it asked for and join pages itself.
     */
    public void searchUsers(String keyWord, int offset){
        apiClient.searchPlayers(keyWord, offset
                , new TypeToken<Api.ApiResponse<SearchListResult>>() {
                }.getType()
                , new Api.ApiListener<SearchListResult>(){

                    @Override
                    public boolean isCanceled() {
                        return (callback == null ? false : !callback.isAttached());
                    }

                    @Override
                    public void onSuccess(SearchListResult result, Object... resultGroup) {
                        handleSearchResult(result, resultGroup);
                    }

                    public void handleSearchResult(SearchListResult result, Object... resultGroup){
                        if(callback != null){
                            callback.onSearchResult(result);
                        }

                    }

                    @Override
                    public void onError(int errNo, String errMsg, Object ...group) {
                        ToastUtils.showToast(errMsg);
                        if(callback != null){
                            callback.onLoadError(errNo, errMsg);
                        }

                    }
                });
    }

    /**
     * Submits a report about informedUserId; every argument goes to ContactApi.informUser
     * unchanged, through a new ContactApi built for this call rather than apiClient. The outcome
     * reaches onRequestSent or onRequestFailed, neither of which carries details.
     */
    public void informUser(int gameType, long informedUserId, String userName, long gameId, long informUserId, String informTypes, String informContent){
        ContactApi contactApi = new ContactApi();
        contactApi.informUser(gameType, informedUserId, userName, gameId, informUserId, informTypes, informContent,
                new Api.ApiListener<Api.ApiResult>(){

                    @Override
                    public boolean isCanceled() {
                        return (callback == null ? false : !callback.isAttached());
                    }

                    @Override
                    public void onSuccess(Api.ApiResult result, Object... resultGroup) {
                        ToastUtils.showToast("");
                        if(callback != null){
                            callback.onRequestSent();
                        }

                    }

                    @Override
                    public void onError(int errNo, String errMsg, Object ...group) {
                        ToastUtils.showToast(errMsg);
                        if(callback != null){
                            callback.onRequestFailed();
                        }

                    }
                });
    }

    /**
     * Loads recommended contacts as a generic ApiListResult of ContactInfo, with no TypeToken
     * passed, unlike the RelationModule calls; results go to onContactsLoaded and failures to the
     * shared onLoadError.
     */
    public void loadRecommendFriends(){
        ContactApi contactApi = new ContactApi();
        contactApi.getRecommendContacts(new Api.ApiListener<Api.ApiListResult<ContactInfo>>(){

            @Override
            public boolean isCanceled() {
                return (callback == null ? false : !callback.isAttached());
            }

            @Override
            public void onSuccess(Api.ApiListResult<ContactInfo> result, Object... resultGroup) {
                handleContacts(result, resultGroup);
            }

            public void handleContacts(Api.ApiListResult<ContactInfo> result, Object... resultGroup){
                if(callback != null){
                    callback.onContactsLoaded(result);
                }

            }

            @Override
            public void onError(int errNo, String errMsg, Object ...group) {
                ToastUtils.showToast(errMsg);
                if(callback != null){
                    callback.onLoadError(errNo, errMsg);
                }

            }
        });
    }

    /**
     * Asks whether userId is already a friend; the reply is unwrapped to a plain boolean before it
     * reaches onIsFriend.
     */
    public void checkIsFriend(long userId){
        apiClient.checkFriend(userId, new TypeToken<Api.ApiResponse<IsFriendResult>>() {
                }.getType()
                , new Api.ApiListener<IsFriendResult>(){

                    @Override
                    public boolean isCanceled() {
                        return (callback == null ? false : !callback.isAttached());
                    }

                    @Override
                    public void onSuccess(IsFriendResult result, Object... resultGroup) {
                        handleIsFriend(result, resultGroup);
                    }

                    public void handleIsFriend(IsFriendResult result, Object... resultGroup){
                        // A null result triggers no callback at all, so in that case the caller
                        // hears neither onIsFriend nor onCheckError.
                        if(callback != null && result != null){
                            callback.onIsFriend(result.isFriend);
                        }

                    }

                    @Override
                    public void onError(int errNo, String errMsg, Object ...group) {
                        // No toast on this path, so the check can fail silently and leave any
                        // message to onCheckError.
                        if(callback != null){
                            callback.onCheckError(errNo, errMsg);
                        }

                    }
                });
    }

    /**
     * Every event has an empty default so a subclass overrides only the ones it needs; isAttached
     * is the one method it must supply, and returning false makes each later reply to a manager
     * using it count as canceled.
     */
    public static abstract class FriendListener{

        public void onFriendsLoaded(FriendListResult result){;}

        public void onApplyListLoaded(ApplyFriendListResult result){;}

        public void onSearchResult(SearchListResult result){;}

        public void onLoadError(int errNo, String errMsg){;}

        public void onApplySent(long userId){;}

        public void onDeleteFailed(){;}

        public void onApplyFailed(int errNo, String errMsg){;}

        public void onFriendAdded(ContactInfo info){;}

        public void onFriendDeleted(long userId){;}

        public void onAddFailed(){;}

        public void onRequestSent(){;}

        public void onRequestFailed(){;}

        public void onContactsLoaded(Api.ApiListResult<ContactInfo> result){;}

        public void onIsFriend(boolean isFriend){;}

        public void onCheckError(int errNo, String errMsg){;}

        public abstract boolean isAttached();

    }

}
