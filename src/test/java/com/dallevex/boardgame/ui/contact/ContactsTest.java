/*
 * Exercises the contact screens against the server: friend lists, search, friend requests, the
 * messages list, chat and push handling. Each screen is built under Robolectric from the real
 * fragments and activities. Accounts sign in with signIn, which stores a session and checks the
 * user on the game connection. befriend chains sign-ins and FriendManager calls so that a
 * friendship exists before a test starts. The fields applied and replies are filled by the single
 * FriendManager's listener, and await polls a condition while advancing the paused main looper.
 * After each test, the game connection and the IM session are closed.
 */
package com.dallevex.boardgame.ui.contact;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.contact.ApplyFriendListResult;
import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.network.ConnectionListener;
import com.dallevex.boardgame.network.ConnectionModule;
import com.dallevex.boardgame.network.GameConnection;
import com.dallevex.boardgame.network.GameRoomModule;
import com.dallevex.boardgame.ui.main.MainActivity;
import com.dallevex.boardgame.ui.im.ConversationActivity;
import com.dallevex.boardgame.ui.im.CustomPushMessageReceiver;
import com.dallevex.boardgame.ui.im.CustomTextMessage;
import com.dallevex.boardgame.ui.im.RongIMHelper;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.ui.widget.ScrollTabpage;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.BaseApp;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Filled by onApplyListLoaded with the first request in the list. befriend waits for it to be
     * non-null before accepting.
     */
    private final ContactInfo[] applied = new ContactInfo[1];
    /**
     * Counts sent requests and accepted ones together, so waits compare against a running total.
     * befriend waits for 1 after sending and 2 after accepting, and the request loop waits for i +
     * 1 after request i.
     */
    private final int[] replies = new int[1];
    /**
     * One FriendManager per test instance. Its listener overrides only the callbacks these tests
     * wait on.
     */
    private final FriendManager friends = new FriendManager(new FriendManager.FriendListener() {
        public void onApplySent(long userId) {
            replies[0]++;
        }

        public void onApplyListLoaded(ApplyFriendListResult result) {
            applied[0] = result.list.get(0);
        }

        public void onFriendAdded(ContactInfo info) {
            replies[0]++;
        }

        public boolean isAttached() {
            return true;
        }
    });

    /**
     * A connect callback that ignores every outcome, used for the extra IM clients. Later waits
     * rely on the messages those clients send arriving.
     */
    static final RongIMClient.ConnectCallback IGNORE = new RongIMClient.ConnectCallback() {
        public void onTokenIncorrect() {
        }

        public void onSuccess(String s) {
        }

        public void onError(RongIMClient.ErrorCode e) {
        }
    };

    @Before
    public void setUp() {
        // the rows' circle crops reach Glide's singleton from its decode threads: made here, so a
        // load cut off mid-way can't leave it half made for the next tests (LoginManager uses it)
        Glide.get(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        GameConnection.getInstance().disconnect();
        RongIMHelper.logout();
    }

    /**
     * Runs up to 1000 rounds, each idling the looper for 20 ms and then sleeping 10 ms. The final
     * assert evaluates the condition once more, so a timeout fails with a message instead of
     * returning silently.
     */
    static void await(final Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Signs in as LoginManager stores the session, then checks the user on the game connection. */
    static long signIn(String tokenId) throws Exception {
        // Closing the connection first makes each sign-in start fresh, so switching accounts never
        // reuses the previous user's connection.
        GameConnection.getInstance().disconnect();
        TestUtil.storeSession(login(tokenId));
        final boolean[] checked = new boolean[1];
        ConnectionModule connection = BaseApp.getInstance().getCore().getModule(ConnectionModule.class);
        ConnectionListener listener = new ConnectionListener() {
            public void onConnected() {
            }

            public void onReconnected() {
            }

            public void onUserChecked(boolean reconnect, boolean error, ResultCheckUser result) {
                checked[0] = true;
            }

            public void onCheckUserFailed(String message) {
            }
        };
        connection.addConnectionListener(listener);
        connection.connectAndCheck(null, BaseApp.getInstance().getCore().getModule(GameRoomModule.class));
        // Waits for onUserChecked only. onCheckUserFailed does nothing, so a failed check shows up
        // as this wait timing out.
        await(() -> checked[0]);
        // A second check is started through reconnectAndCheck with the same listener; its result
        // is not awaited.
        connection.reconnectAndCheck(listener);
        // The id is read from UserPrefs, which storeSession filled.
        return UserPrefs.getUserIdAsLong();
    }

    static LoginRespone login(String tokenId) throws Exception {
        return TestUtil.login(tokenId, "nick" + tokenId);
    }

    /** b asks a, a accepts (through FriendManager); a stays signed in. */
    long[] befriend(String a, String b) throws Exception {
        // Both accounts are signed in once so that both exist. The stored session is then b's, so
        // the request goes from b to a.
        long ia = signIn(a), ib = signIn(b);
        friends.sendFriendRequest(ia);
        await(() -> replies[0] == 1);
        // Switches back to a before loading the apply list, so the list is a's and the acceptance
        // is made as a, who stays signed in afterward.
        signIn(a);
        friends.loadApplyList();
        await(() -> applied[0] != null);
        friends.addFriend(applied[0], applied[0].relationId, 1);
        await(() -> replies[0] == 2);
        return new long[]{ia, ib};
    }

    static FragmentActivity host(Fragment fragment) {
        // setup() brings the plain FragmentActivity to resumed, and commitNow adds the fragment
        // synchronously, so its view exists when this returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(final RecyclerView list, final int position) throws Exception {
        // Waits until the list has bound a view holder for the position, since layout only happens
        // on looper idles, then returns that holder's item view.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void swipe(RecyclerView list, View row, float dx) {
        // Starts at 80% of the row width, at the row's vertical middle. It then moves by dx in
        // three equal steps 10 ms apart and lifts at t + 40 ms. For example, a 1000-pixel row with
        // dx -300 goes from x 800 through 700 and 600 to 500.
        float x = row.getWidth() * 0.8f, y = row.getY() + row.getHeight() / 2f;
        long t = System.currentTimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 3, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** The tabs over the lists, laid out from their attributes: sizes on a dense screen, dots past the dividers. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void tabPageFollowsItsAttributesAndMarksTheTabAsked() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.textSize, "20dp")
                .addAttribute(R.attr.indicator, "@color/title_bar").addAttribute(R.attr.showDivider, "true").build();
        // The test runs at xhdpi, where the density is 2. So 20dp becomes a 40-pixel text size,
        // and the indicator's 3dp height becomes 6 pixels.
        ScrollTabpage tabs = new ScrollTabpage(RuntimeEnvironment.getApplication(), attrs);
        tabs.updateTabs(new String[0], 0); // before the list is known
        tabs.updateTabs(new String[]{"消息", "好友", "群组"}, 3);
        // The first child holds the tab group and, next to it, the indicator; the tabs themselves
        // are children of the group.
        ViewGroup container = (ViewGroup) tabs.getChildAt(0);
        ViewGroup group = (ViewGroup) container.getChildAt(0);
        assertEquals(40f, ((TextView) group.getChildAt(0)).getTextSize(), 0.5f);
        assertEquals(6, container.getChildAt(1).getLayoutParams().height); // the indicator: 3dp, a color has no size
        tabs.setTabChecked(1, true);
        // setTabChecked(1, true) is expected to set showDot on the view with id 1, which is read
        // through reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(group.findViewById(1), "showDot"));
    }

    @Test
    public void friendsListShowsBothSidesAndASwipeUnfriends() throws Exception {
        // a ends signed in, so a's list must show b alone.
        befriend("fla", "flb");
        FriendListFragment fragment = new FriendListFragment();
        host(fragment);
        await(() -> fragment.friendAdapter != null && fragment.friendAdapter.getItemCount() == 1);
        assertEquals("nickflb", text(row(fragment.friendList, 0), R.id.tv_name));

        // Signed in as b, the same friendship must show a, so both sides are checked.
        signIn("flb");
        final FriendListFragment other = new FriendListFragment();
        host(other);
        await(() -> other.friendAdapter != null && other.friendAdapter.getItemCount() == 1);
        View row = row(other.friendList, 0);
        assertEquals("nickfla", text(row, R.id.tv_name));
        // A 300-pixel swipe to the left must open the row so that its scroll offset equals the
        // delete button's width, exposing the button.
        swipe(other.friendList, row, -300);
        View delete = row.findViewById(R.id.delete);
        assertTrue(delete.getWidth() > 0 && row.getScrollX() == delete.getWidth());
        delete.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.content).getRootView();
        assertEquals("确定和nickfla解除好友关系？", text(dialog, R.id.content));
        // Confirming unfriends b. The list must then be empty, with the recommend view shown.
        dialog.findViewById(R.id.confirm).performClick();
        await(() -> other.friendAdapter.getItemCount() == 0 && other.recommendView.getVisibility() == View.VISIBLE);
        delete.performClick(); // the removed row, tapped again
        // Tapping the removed row's delete button again must not throw. A full reload afterwards
        // must end with an empty friend list and the recommendations loaded.
        other.loadData(true);
        await(() -> other.friends.isEmpty() && other.recommendList != null);
    }

    @Test
    public void searchSendsARequestAndNoMatchShowsTheEmptyView() throws Exception {
        // Creates 21 accounts whose nicknames all start with nickpage, one more than a page of 20,
        // so the last search has a second page.
        for (int i = 0; i < 21; i++) {
            login("page" + i);
        }
        signIn("sra");
        signIn("srb");
        SearchFriendActivity activity = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        // More than one recommendation must load. The refresh button on the first row reloads
        // them; this is seen by resetting recommendUsers to null and waiting until it is set
        // again.
        await(() -> activity.recommendAdapter.getItemCount() > 1);
        row(activity.recommendList, 0).findViewById(R.id.btn_refresh).performClick();
        activity.recommendUsers = null;
        await(() -> activity.recommendUsers != null);

        EditText search = activity.findViewById(R.id.edit_search);
        search.setText("nicksra");
        // A search for nicksra must show the count text for one player. Tapping add then sends a
        // request and makes the row's added label visible.
        activity.searchFriends(search);
        await(() -> text(activity.getWindow().getDecorView(), R.id.txt_user_num).equals("搜索到1个玩家"));
        View row = row(activity.searchResultList, 0);
        assertEquals("nicksra", text(row, R.id.txt_user_name));
        row.findViewById(R.id.btn_add_friend).performClick();
        await(() -> row(activity.searchResultList, 0).findViewById(R.id.txt_has_added).getVisibility() == View.VISIBLE);
        search.setText("");
        // An empty query must leave the result list with no rows.
        activity.searchFriends(search);
        await(() -> activity.searchResultList.getChildCount() == 0);

        search.setText("nobody-by-this-name");
        // A query with no match must hide the result list, show noUserLayout and report a count of
        // 0.
        activity.searchFriends(search);
        await(() -> activity.noUserLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.searchResultList.getVisibility());
        assertEquals("搜索到0个玩家", activity.userCountText.getText().toString());

        search.setText("nickpage"); // 21 found: a page of 20, then the rest on scrolling to the end
        activity.searchFriends(search);
        await(() -> activity.searchUsers.size() == 20);
        // Scrolling to position 20, the end of the first page, must load the 21st user.
        activity.searchResultList.smoothScrollToPosition(20);
        await(() -> activity.searchUsers.size() == 21);
    }

    /** The contacts tab of a new MainActivity, once its pages are made. */
    static ContactFragment contactsTab(FragmentActivity main) throws Exception {
        // Tapping the IM tab in the bottom bar creates the ContactFragment. The wait also needs
        // topBar to be non-null, because callers use it at once.
        main.findViewById(R.id.bm_im_layout).performClick();
        final ContactFragment[] tab = new ContactFragment[1];
        await(() -> (tab[0] = (ContactFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContactFragment).findFirst().orElse(null)) != null && tab[0].topBar != null);
        return tab[0];
    }

    @Test
    public void aRequestComesAsTheNoticeConversationThatOpensTheListWhereItIsAccepted() throws Exception {
        // a is signed in first so a exists. b then sends a request to a, and a signs in again and
        // connects to IM, where the request must appear on the messages page.
        long a = signIn("rqa");
        signIn("rqb");
        friends.sendFriendRequest(a);
        await(() -> replies[0] == 1);
        signIn("rqa");
        RongIMHelper.fetchTokenAndConnect(null, null);
        await(() -> BaseApp.getInstance().getCore().isComplete());
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactFragment contacts = contactsTab(main);
        ViewGroup list = (ViewGroup) ((ViewGroup) contacts.fragments.get(0).getView()).getChildAt(0);
        // The messages page must show exactly one conversation: the sender line, then the request
        // text with a count of 1 in brackets. The messages tab must show a dot.
        await(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0)).getText().toString().equals("222\nnickrqb申请添加你为好友  (1)"));
        View messagesTab = ((ViewGroup) ((ViewGroup) contacts.topBar.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(true, ReflectionHelpers.getField(messagesTab, "showDot"));
        // Opening that conversation must start ApplyFriendListActivity and clear the dot on the
        // messages tab.
        list.getChildAt(0).performClick();
        Intent requests = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplyFriendListActivity.class.getName(), requests.getComponent().getClassName());
        await(() -> !(Boolean) ReflectionHelpers.getField(messagesTab, "showDot"));
        // The activity is built from the very intent that the click started, so it sees the same
        // extras.
        ApplyFriendListActivity activity = Robolectric.buildActivity(ApplyFriendListActivity.class, requests).setup().get();
        View row = row((RecyclerView) activity.findViewById(R.id.friend_list), 0);
        assertEquals("nickrqb申请添加你为好友", text(row, R.id.content));
        // Agree must show the added label and a toast and hide the agree button. The friend page
        // must then list one friend.
        row.findViewById(R.id.agree).performClick();
        await(() -> row.findViewById(R.id.txt_has_added).getVisibility() == View.VISIBLE);
        assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.findViewById(R.id.agree).getVisibility());
        assertEquals(1, ((FriendListFragment) contacts.fragments.get(1)).friendAdapter.getItemCount());
    }

    @Test
    public void anAcceptedRowKeepsItsStateAndARowReusedForAnotherRequestOffersAgree() throws Exception {
        long a = signIn("rca");
        // Thirteen accounts each send one request to a. Each request is awaited before the next
        // sign-in, so replies stays equal to the number sent.
        for (int i = 0; i < 13; i++) {
            signIn("rc" + i);
            friends.sendFriendRequest(a);
            final int sent = i + 1;
            await(() -> replies[0] == sent);
        }
        signIn("rca");
        final RecyclerView list = Robolectric.buildActivity(ApplyFriendListActivity.class).setup().get().findViewById(R.id.friend_list);
        row(list, 0).findViewById(R.id.agree).performClick();
        await(() -> row(list, 0).findViewById(R.id.txt_has_added).getVisibility() == View.VISIBLE);
        list.smoothScrollToPosition(12); // the accepted row's view is reused for a later request
        // Once position 12 is bound, every bound row must offer agree, so a reused view must not
        // keep the accepted state. Scrolling back must show the accepted row's added label.
        row(list, 12);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.agree).getVisibility());
        }
        list.smoothScrollToPosition(0);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.txt_has_added).getVisibility());
    }

    @Test
    public void chatFromTheListShowsMessagesRaisesTheBadgeAndDeletesTheFriend() throws Exception {
        // Makes a and b friends, with a still signed in. The IM connection must be CONNECTED and
        // the core complete before MainActivity is built.
        long[] ids = befriend("ima", "imb");
        RongIMHelper.fetchTokenAndConnect(null, null);
        await(() -> RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        await(() -> BaseApp.getInstance().getCore().isComplete());
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactFragment contacts = contactsTab(activity);
        // Index 1 is the friend page. Tapping the row's main area must start an intent for a
        // private conversation.
        contacts.topBar.setCurrentItemIndex(1);
        final FriendListFragment page = (FriendListFragment) contacts.fragments.get(1);
        await(() -> page.friendAdapter != null && page.friendAdapter.getItemCount() == 1);
        row(page.friendList, 0).findViewById(R.id.main).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("/conversation/private", intent.getData().getPath());

        Locale.setDefault(new Locale("tr", "TR")); // where "private" upper-cases to "PRİVATE"
        // The conversation screen is built under that locale, and its title must still show b's
        // nickname.
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        assertEquals("nickimb", text(chat.get().getWindow().getDecorView(), R.id.txt1));
        // The conversation fragment's view: child 0 holds the message list, and child 1 holds the
        // input row with its text field and send button.
        ViewGroup root = (ViewGroup) chat.get().getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        ViewGroup input = (ViewGroup) root.getChildAt(1);
        ((EditText) input.getChildAt(0)).setText("hello");
        input.getChildAt(1).performClick();
        ViewGroup messages = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // The sent message must appear as the sender's nickname followed by the text.
        await(() -> messages.getChildCount() == 1 && ((TextView) messages.getChildAt(0)).getText().toString().equals("nickima: hello"));
        chat.pause().stop().destroy();
        ViewGroup list = (ViewGroup) ((ViewGroup) contacts.fragments.get(0).getView()).getChildAt(0);
        // After the chat screen is destroyed, the messages page must show b's conversation with
        // the last text and no unread count.
        await(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0)).getText().toString().equals("nickimb\nhello"));

        View messagesTab = ((ViewGroup) ((ViewGroup) contacts.topBar.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(false, ReflectionHelpers.getField(messagesTab, "showDot"));
        // A second IM client, connected as b, sends to a. This must raise an unread count of 1 and
        // set the dot on the messages tab.
        RongIMClient b = new RongIMClient();
        b.connect("rong-" + ids[1], IGNORE);
        b.sendMessage(Conversation.ConversationType.PRIVATE, String.valueOf(ids[0]), TextMessage.obtain("hi"), null, null);
        b.disconnect(false);
        await(() -> ((TextView) list.getChildAt(0)).getText().toString().equals("nickimb\nhi  (1)"));
        assertEquals(true, ReflectionHelpers.getField(messagesTab, "showDot"));

        // A new chat screen opens the delete menu from img2, taps the popup's content and
        // confirms. The screen must finish with a toast, and both the friend row and the
        // conversation must disappear.
        chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        chat.get().findViewById(R.id.img2).performClick();
        ((PopupWindow) ReflectionHelpers.getField(chat.get(), "deletePopup")).getContentView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        final ConversationActivity deleting = chat.get();
        await(deleting::isFinishing);
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        await(() -> page.friendAdapter.getItemCount() == 0 && list.getChildCount() == 0);
        // Opening the same conversation after unfriending must finish the screen at once and show
        // a toast.
        final ConversationActivity stranger = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        await(stranger::isFinishing);
        assertEquals("双方不是好友，会话已不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverOperationRemovesTheFriendAndPushesFollowTheRules() throws Exception {
        long[] ids = befriend("opa", "opb");
        RongIMHelper.fetchTokenAndConnect(null, null);
        await(() -> RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        FriendListFragment fragment = new FriendListFragment();
        host(fragment);
        await(() -> fragment.friendAdapter != null && fragment.friendAdapter.getItemCount() == 1);
        // A custom message whose JSON carries b's id and type 1 is sent by the client connected
        // with the rong-333 token. It must remove b from a's list.
        RongIMClient server = new RongIMClient(), b = new RongIMClient();
        server.connect("rong-333", IGNORE);
        server.sendMessage(Conversation.ConversationType.PRIVATE, String.valueOf(ids[0]),
                new CustomTextMessage("{\"objecId\":" + ids[1] + ",\"type\":1}"), null, null);
        await(() -> fragment.friendAdapter.getItemCount() == 0);

        RongIMHelper.disconnect(); // offline: messages come as pushes
        // With a offline, b's message must produce exactly one notification. After the
        // notification preference is turned off, another message must add none.
        b.connect("rong-" + ids[1], IGNORE);
        b.sendMessage(Conversation.ConversationType.PRIVATE, String.valueOf(ids[0]), TextMessage.obtain("hi"), null, null);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() == 1);
        PrefsHelper.setReceiveNotificationMessage(RuntimeEnvironment.getApplication(), false);
        b.sendMessage(Conversation.ConversationType.PRIVATE, String.valueOf(ids[0]), TextMessage.obtain("again"), null, null);
        // Idles only once instead of waiting, because the check is that nothing more arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());

        // A click on a push from sender 222 must open the apply list while the user is signed in.
        // After the login flag is cleared, the same click must show a toast instead.
        CustomPushMessageReceiver receiver = new CustomPushMessageReceiver();
        Intent click = new Intent(PushMessageReceiver.ACTION_CLICKED).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                new PushNotificationMessage(Conversation.ConversationType.PRIVATE, "222", "222", "", null));
        receiver.onReceive(RuntimeEnvironment.getApplication(), click);
        assertEquals(ApplyFriendListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        UserPrefs.setLogin(false);
        receiver.onReceive(RuntimeEnvironment.getApplication(), click);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先登录"));
    }
}
