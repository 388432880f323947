/*
 * Runs the home screen: the base class reports setup steps, and on the last step the fragment
 * takes the connection and game-room modules, switches to state 2 and wires the main layout. For a
 * logged-in user, that switch checks the session, the room-9 flag and voice permission, then
 * starts a connect-and-check with the game server, whose answer arrives in onUserChecked and sets
 * roomCheckReady. Every room action (matching, entering by id, re-entering, creating) passes
 * checkRoomEntry and checkVoicePermission, shows dialog 0 or the matching dialog 2, and hands the
 * server reply to handleEnterResult, which opens the 6- or 10-player room activity. Api observer
 * codes re-run or undo the logged-in setup, and sharing renders an off-screen layout into a bitmap
 * once the avatar has loaded.
 */
package com.dallevex.boardgame.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.GameApi;
import com.dallevex.boardgame.api.UserApi;
import com.dallevex.boardgame.api.entity.ItemPlayer;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.ResultCodeMsg;
import com.dallevex.boardgame.api.entity.ResultEnterRoom;
import com.dallevex.boardgame.api.entity.RouteResultReEnterRoom;
import com.dallevex.boardgame.network.ConnectionListener;
import com.dallevex.boardgame.network.ConnectionModule;
import com.dallevex.boardgame.network.GameConnection;
import com.dallevex.boardgame.network.GameRoomModule;
import com.dallevex.boardgame.ui.game.VideoGuideActivity;
import com.dallevex.boardgame.ui.game.scoring.GameRoom10Activity;
import com.dallevex.boardgame.ui.game.scoring.GameRoom6Activity;
import com.dallevex.boardgame.ui.im.RongIMHelper;
import com.dallevex.boardgame.ui.login.LoginActivity;
import com.dallevex.boardgame.ui.login.LoginManager;
import com.dallevex.boardgame.ui.login.UserInfoEditActivity;
import com.dallevex.boardgame.ui.login.UserSettingsActivity;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;
import com.dallevex.boardgame.ui.main.HomeBannerController;
import com.dallevex.boardgame.ui.main.MainActivity;
import com.dallevex.boardgame.ui.widget.AspectRatioImageView;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.util.UiUtils;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.social.PlatformType;
import com.dallevex.social.ShareCallback;
import com.dallevex.social.SocialEngine;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.executor.Engine;
import com.jy.base.ui.BaseFragment;
import com.jy.base.ui.UiCallback;
import com.jy.base.util.Analytics;
import com.jy.base.util.ImageLoader;
import com.jy.base.util.LogUtils;
import com.jy.base.util.StorageUtils;
import com.jy.base.util.StringUtils;
import com.jy.base.util.VersionUtils;
import com.netease.pomelo.DataEvent;

import java.util.List;
import java.util.Locale;

/**
 * 首页Fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ConnectionListener,
        GameRoomModule.LeaveCallback, ShareCallback, Api.ApiObserver {
    /**
     * Argument key for newInstance; onCreate reads it into launchRoomId, and onUserChecked later
     * parses that text as a long room id.
     */
    public static final String EXTRA_LAUNCH_ROOM_ID = "extra_launch_room_id";

    /**
     * Result of checkVoicePermission. On runtime-permission devices allGranted needs both
     * RECORD_AUDIO and READ_EXTERNAL_STORAGE; otherwise it reports whether external storage is
     * ready.
     */
    private interface PermissionResultCallback {
        void onResult(boolean allGranted);
    }

    /**
     * Room to join once the server check succeeds; it comes from the arguments or setLaunchRoomId
     * and is set to null after its first use in onUserChecked.
     */
    private String launchRoomId;
    private ConnectionModule connectionModule;
    private GameRoomModule gameRoomModule;
    /**
     * Gate for every room entry: set true in onUserChecked, and cleared by onConnected,
     * onReconnected and by checkRoomEntry when the connection is down, so entry waits for a fresh
     * user check.
     */
    private boolean roomCheckReady;
    /**
     * Last message from onCheckUserFailed; checkRoomEntry shows it instead of the default toast
     * text, and registerRoomListener and onUserChecked clear it.
     */
    private String checkUserError;
    private HomeBannerController bannerController;
    /**
     * Cached from prefs in onStateSwitched and refreshed by fetchRoom9Flag; it gates clickRoom9,
     * createRoom(2) and needVideoGuide, and is passed to the room activity.
     */
    private boolean room9Enabled = false;
    private AspectRatioImageView room9Image;
    /**
     * Tip text from the room-9 flag reply; null until that reply arrives, in which case
     * showLockedTips uses its default text.
     */
    private String lockedTips;
    /**
     * Room type of the match in progress: set just before the delayed joinRoom and reset to 0 when
     * the matching dialog is dismissed; a reconnect check uses a non-zero value to join again.
     */
    private int pendingRoomType;
    private Dialog reenterDialog;
    /**
     * True once a room activity has been started; handleEnterResult ignores replies while it is
     * set, and onResume clears it on return to this screen.
     */
    private boolean inRoom;
    /**
     * Non-null only while the matching dialog is shown; the delayed join in enterRoom also reads
     * it as a sign that matching was not cancelled.
     */
    private TextView matchTimeText;
    private int matchSeconds;


    public static HomeFragment newInstance(String launchRoomId) {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        args.putString(EXTRA_LAUNCH_ROOM_ID, launchRoomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialEngine.addListener(this);
        Api.addObserver(this);
        // Arguments may be absent when the fragment is created without newInstance, so the id
        // falls back to null.
        launchRoomId = getArguments() == null ? null : getArguments().getString(EXTRA_LAUNCH_ROOM_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Starts in state 2 when isAppActive() is true, otherwise in state 1; onStepDone later
        // switches to state 2 once all steps are done.
        setDefaultState(isAppActive() ? 2 : 1);
        return getSchemaView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every return so the next enter reply is handled rather than dropped by the
        // inRoom guard.
        inRoom = false;
        // Null until onStepDone has run, so resume and pause before setup skip the banner
        // auto-scroll.
        if (bannerController != null) {
            bannerController.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerController != null) {
            bannerController.stopAutoScroll();
        }
    }

    @Override
    public void onStepDone(int group, int step, int totalSteps) {
        // Acts only on the last step. The modules are fetched here, so code that runs earlier sees
        // connectionModule and gameRoomModule as null; joinRoom and the listener helpers check for
        // that.
        if (step == totalSteps) {
            gameRoomModule = getModule(GameRoomModule.class);
            gameRoomModule.setLeaveListener(this);
            connectionModule = getModule(ConnectionModule.class);
            connectionModule.addConnectionListener(this);
            // onStateSwitched below wires the views when the new state is 2, so the modules must
            // be set before this call because that code uses them through registerRoomListener.
            switchState(2);
            bannerController = getController(HomeBannerController.class, getViewForState(2));
            if (bannerController != null) {
                bannerController.loadBanners(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出通道
        GameConnection.getInstance().disconnect();
        Api.removeObserver(this);
        SocialEngine.removeListener(this);
        bannerController = null;
        if (connectionModule != null) {
            connectionModule.reconnectAndCheck(HomeFragment.this);
            connectionModule = null;
        }
        if (gameRoomModule != null) {
            gameRoomModule = null;
        }
    }

    @Override
    public View getStateView(int state) {
        // State 2 inflates the home layout without a parent; every other state falls back to the
        // base class views.
        if (state == 2) {
            return getActivity().getLayoutInflater().inflate(R.layout.activity_main, null);
        }
        return super.getStateView(state);
    }

    @Override
    public void onStateSwitched(int oldState, int newState) {
        super.onStateSwitched(oldState, newState);
        if (newState == 2) {
            View view = getViewForState(2);
            assert view != null;
            // Kept in a field so updateRoom9Image can swap the locked and unlocked pictures later,
            // from fetchRoom9Flag or logoutToLogin.
            room9Image = (AspectRatioImageView) view.findViewById(R.id.room_9);
            view.findViewById(R.id.click_settings).setOnClickListener(this);
            View createRoom = view.findViewById(R.id.create_room);
            createRoom.setOnClickListener(this);
            UiUtils.addPressScaleEffect(createRoom);
            View guideGame = view.findViewById(R.id.guide_game);
            guideGame.setOnClickListener(this);
            UiUtils.addPressScaleEffect(guideGame);
            View tellFriend = view.findViewById(R.id.tell_friend);
            tellFriend.setOnClickListener(this);
            UiUtils.addPressScaleEffect(tellFriend);
            View room6 = view.findViewById(R.id.room_6_layout);
            room6.setOnClickListener(this);
            UiUtils.addPressScaleEffect(room6);
            View room9 = view.findViewById(R.id.room_9_layout);
            room9.setOnClickListener(this);
            UiUtils.addPressScaleEffect(room9);
            view.findViewById(R.id.click_qa).setOnClickListener(this);
            // The logged-in setup runs in this order: the session check (async), the cached room-9
            // flag, a server fetch only while it is locked, the permission check, the server
            // connect-and-check, then the picture and profile. A logged-out user is sent to the
            // login screen instead.
            if (UserPrefs.isLogin()) {
                fetchLoginExpiry();
                room9Enabled = PrefsHelper.isGame9Enabled(getActivity(), false);
                if (!room9Enabled) {
                    fetchRoom9Flag(false);
                }
                requestVoicePermission();
                registerRoomListener();
                updateRoom9Image(room9Enabled);
                bindUserInfo(view);
            } else {
                logoutToLogin();
            }
            view.findViewById(R.id.edit_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
                    startActivity(intent);
                }
            });
            // Enables network change callbacks, which onNetworkChanged uses to reload banners.
            setNetworkListening(true);
        }
    }

    @Override
    public void onNetworkChanged(int prevState, int currState) {
        // 之前无网络时重新拉取 banner
        if (!isAdded() || prevState != -1) {
            return;
        }
        // Reloads only when no banner was loaded, so a change after a successful load does not
        // fetch them again.
        if (bannerController != null && !bannerController.hasBanners()) {
            bannerController.loadBanners(1);
        }
    }


    /**
     * Replaces the pending launch room, closes the progress and matching dialogs (ids 0 and 2),
     * and asks for a new user check; the next onUserChecked that is not a reconnect will consume
     * the new id.
     */
    public void setLaunchRoomId(String roomId) {
        launchRoomId = roomId;
        hideDialog(0);
        hideDialog(2);
        unregisterRoomListener();
    }

    /**
     * Fills the profile header from UserPrefs. A null view (state 2 not built yet) does nothing,
     * and a logged-out user is sent to login instead.
     */
    private void bindUserInfo(View view) {
        if (view == null) {
            return;
        }
        if (!UserPrefs.isLogin()) {
            logoutToLogin();
        } else {
            ImageView userAvatarImg = (ImageView) view.findViewById(R.id.head_icon);
            TextView userName = (TextView) view.findViewById(R.id.name_tv);
            TextView userSignature = (TextView) view.findViewById(R.id.desc_tv);
            userName.setText(UserPrefs.getNickname());
            // An empty signature shows the default description string.
            if (TextUtils.isEmpty(UserPrefs.getSignature())) {
                userSignature.setText(getString(R.string.user_default_desc));
            } else {
                userSignature.setText(UserPrefs.getSignature());
            }
            UiUtils.loadImage(getContext(), UserPrefs.getAvatarUrl(), userAvatarImg);
            String gender = UserPrefs.getSex();
            // An empty sex value or "1" shows the man icon to the right of the name; any other
            // value, for example "2", shows the women icon.
            if (TextUtils.isEmpty(gender) || gender.equals("1")) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_sex_man);
                userName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_sex_women);
                userName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        }
    }


    /**
     * 注册监听服务器返回事件【主动发起】
     */
    private void registerRoomListener() {
        // Cleared first so a message from an earlier failed check is not shown after this new
        // attempt.
        checkUserError = null;
        if (connectionModule != null) {
            // Skipped while the module is null, i.e. before onStepDone; the result comes back
            // through onUserChecked or onCheckUserFailed.
            connectionModule.connectAndCheck(getActivity(), gameRoomModule);
        }
    }


    /**
     * Despite its name this does not remove a listener: it asks connectionModule for a new user
     * check through gameRoomModule on the existing connection, without reconnecting.
     */
    private void unregisterRoomListener() {
        if (connectionModule != null) {
            connectionModule.checkUser(gameRoomModule);
        }
    }


    /**
     * 重连弹框
     *
     * @param roomId 需要重连的房间ID
     */
    private void showReenterDialog(final long roomId) {
        // Closes any re-entry dialog still open so only one is shown, for the latest roomId.
        if (reenterDialog != null && reenterDialog.isShowing()) {
            reenterDialog.dismiss();
            reenterDialog = null;
        }

        setDialogListener(R.layout.dialog_re_entry_room, new UiCallback.DialogCallback() {
            @Override
            public boolean canDismiss() {
                return false;
            }

            @Override
            public void onDialogShow(final Dialog dialog, View contentView) {
                View tipButton = contentView.findViewById(R.id.tip_button);
                UiUtils.addPressScaleEffect(tipButton);
                // Stored so the next call can close this dialog before showing another one.
                reenterDialog = dialog;
                tipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // reenterRoom may return early on a double click or a failed check, but
                        // the dialog is closed in either case.
                        reenterRoom(roomId);
                        dialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * 注册重复登录监听
     */
    private void registerConflictListener() {
        // Does nothing until the connection has a client. Removing the old onConflictOut listener
        // first means the repeated calls from onLeave and from each user check leave only one
        // listener.
        GameConnection connection = GameConnection.getInstance();
        if (null != connection.getClient()){
            connection.getClient().removeListener("onConflictOut");
            connection.getClient().addListener("onConflictOut", new com.netease.pomelo.PomeloListener() {
                @Override
                public void onEvent(DataEvent event) {
                    // Logout is posted to the main handler so it runs there rather than on the
                    // thread that delivers the event.
                    getRegistry().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            LoginManager.getInstance().logout();
                        }
                    });
                }
            });
        }
    }



    /**
     * 监听游戏结束状态,用户9人房提示(服务器数据)向用户强制拉取一次9人房数据
     */
    private void registerGameEndListener() {
        // Called after each room activity start. On game end, a locked room 9 is fetched again
        // with autoEnter true, so an unlock is announced by a toast.
        GameConnection.getInstance().getClient().addListener("onGameEnd", new com.netease.pomelo.PomeloListener() {
            @Override
            public void onEvent(DataEvent event) {
                getRegistry().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!room9Enabled) {
                            fetchRoom9Flag(true);
                        }
                    }
                });
            }
        });

    }

    /**
     * 用户退出
     */
    @Override
    public void onLeave() {
        // After leaving a room the conflict listener is set up again on the current client.
        registerConflictListener();
    }

    /**
     * 链接到服务器
     */
    @Override
    public void onConnected() {
        // A new connection voids the earlier check; entry stays blocked until onUserChecked
        // arrives.
        roomCheckReady = false;
    }

    /**
     * 从新链接上
     */
    @Override
    public void onReconnected() {
        roomCheckReady = false;
        // Also closes progress dialog 0, which the entry paths open before their requests.
        hideDialog(0);
    }

    /**
     * 检测用户
     *
     * @param reconnect 重连
     * @param error     是否出错
     * @param result    结果
     */
    @Override
    public void onUserChecked(boolean reconnect, boolean error, ResultCheckUser result) {
        // Any reply, even one with error set, marks the check as ready and clears the stored
        // error; on error nothing else happens.
        checkUserError = null;
        roomCheckReady = true;
        if (!error) {
            if (reconnect) {
                if (isAdded()) {
                    // 重连
                    if (result.roomId > 0) {
                        showReenterDialog(result.roomId);
                    } else if (pendingRoomType > 0) {
                        joinRoom(-1, pendingRoomType);
                    }
                }
            } else {
                // First check on this connection: the conflict listener is set up before any room
                // choice.
                registerConflictListener();
                if (result.roomId > 0 && isAdded()) {
                    // 查看是否在房间内
                    showReenterDialog(result.roomId);
                } else if (!LogUtils.isEmpty(launchRoomId) && isAdded()) {
                    // 查看launchRoomId
                    try {
                        // A launch id "456" enters room 456 as a specific room (type -1);
                        // non-numeric text lands in the catch and shows a toast.
                        enterRoom(Long.parseLong(launchRoomId), -1);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "无法加入房间", Toast.LENGTH_LONG).show();
                    }
                    // Cleared whether parsing worked or not, so the launch room is tried only
                    // once.
                    launchRoomId = null;
                }
            }
        }
    }

    @Override
    public void onCheckUserFailed(String message) {
        // Only records the text; roomCheckReady is left as it was, so checkRoomEntry shows this
        // message when it blocks entry.
        checkUserError = message;
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the views wired in onStateSwitched; unknown ids are ignored.
        switch (view.getId()) {
            case R.id.click_settings:
                clickSettings();
                break;
            case R.id.room_6_layout:
                clickRoom6();
                break;
            case R.id.room_9_layout:
                clickRoom9();
                break;
            case R.id.create_room:
                showCreateRoomDialog();
                break;
            case R.id.guide_game:
                clickGameGuide();
                break;
            case R.id.tell_friend:
                clickTellFriend();
                break;
            case R.id.click_qa:
                clickQa();
                break;
            default:
                break;
        }
    }

    /**
     * Only checks and never asks for permission. On runtime-permission devices the callback runs
     * before this method returns; otherwise the storage check runs on the executor and the
     * callback is posted back, and skipped if the fragment has detached meanwhile.
     */
    private void checkVoicePermission(final PermissionResultCallback callback) {
        boolean granted;
        if (VersionUtils.isRuntimePermissionSupported()) {
            // Both the microphone and read storage must be granted; having one is reported as not
            // granted.
            granted = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (callback != null) {
                callback.onResult(granted);
            }

            // 统计权限的授权情况
            Analytics.reportTimedEventWithParam(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_voice_permission_done", String.format(Locale.ENGLISH, "granted:%d", granted ? 1 : 0));
        } else {
            Engine.get().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final boolean granted = StorageUtils.isExternalStorageReady();
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                if (callback != null) {
                                    callback.onResult(granted);
                                }

                                // 统计权限的授权情况
                                Analytics.reportTimedEventWithParam(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_voice_permission_done", String.format(Locale.ENGLISH, "granted:%d", granted ? 1 : 0));
                            }
                        }
                    });
                }
            });
        }

        // Logged for both paths; on the runtime path it comes after the done event because the
        // check there is synchronous.
        Analytics.reportTimedEvent(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_voice_permission_request");
    }

    /**
     * 显示动态权限的提示对话框
     */
    private void showPermissionDialog() {
        // The first showing uses dialog_permission; once the button has been tapped the pref is
        // set and later showings use dialog_tip with a message naming the missing permissions.
        // Both grant states are captured here, at show time.
        final boolean tipsShown = PrefsHelper.getVoicePermissionShown(getActivity(), false);
        final int layout = tipsShown ? R.layout.dialog_tip : R.layout.dialog_permission;
        final boolean micAllowed = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        final boolean storageAllowed = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        setDialogListener(layout, new UiCallback.DialogCallback() {
            @Override
            public void onDialogShow(final Dialog dialog, View contentView) {
                if (tipsShown) {
                    TextView tips = (TextView) contentView.findViewById(R.id.tip_message);
                    // If both are already allowed, none of these branches runs and the layout's
                    // own text stays.
                    if (!micAllowed && !storageAllowed) {
                        tips.setText("有画说游戏需要开启麦克风和媒体存储权限");
                    } else if (!micAllowed) {
                        tips.setText("有画说游戏需要开启麦克风权限");
                    } else if (!storageAllowed) {
                        tips.setText("有画说游戏需要开启媒体存储权限");
                    }
                }

                View tip = contentView.findViewById(R.id.tip_button);
                UiUtils.addPressScaleEffect(tip);
                tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!tipsShown) {
                            PrefsHelper.setVoicePermissionShown(getActivity(), true);
                        }
                        // True only when the system would show a rationale for both the microphone
                        // and read storage.
                        final boolean rationaleNeeded = shouldShowRationale(HomeFragment.this, Manifest.permission.RECORD_AUDIO)
                                && shouldShowRationale(HomeFragment.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        // 对于动态权限，先申请
                        if (VersionUtils.isRuntimePermissionSupported() && (!micAllowed || !storageAllowed)
                                && (rationaleNeeded || !tipsShown)) {
                            requestAppPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
                        } else {
                            StorageUtils.openAppSettings(getActivity(), "");
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Returns the rationale flag for an Activity, a support Fragment or, on API 23 and later, a
     * framework Fragment; any other target, or an older API, gives false.
     */
    static boolean shouldShowRationale(Object target, String permission) {
        if (target instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) target, permission);
        } else if (target instanceof Fragment) {
            return ((Fragment) target).shouldShowRequestPermissionRationale(permission);
        } else if (target instanceof android.app.Fragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ((android.app.Fragment) target).shouldShowRequestPermissionRationale(permission);
            }
        }
        return false;
    }


    /**
     * 申请麦克风权限
     */
    private void requestVoicePermission() {
        // Shows the permission dialog only when the check fails; a granted result does nothing.
        checkVoicePermission(new PermissionResultCallback() {
            @Override
            public void onResult(boolean allGranted) {
                if (!allGranted) {
                    showPermissionDialog();
                }
            }
        });
    }

    /**
     * 点击进入6人房按钮
     */
    public void clickRoom6() {
        // needVideoGuide(1) may open the video guide instead; in that case no room is entered
        // here.
        if (!needVideoGuide(1)) {
            enterRoom(-1, 1);
        }
    }

    /**
     * 点击进入9人房按钮
     */
    public void clickRoom9() {
        // Type 2 needs the unlocked flag; no video guide check is made on this path.
        if (!room9Enabled) {
            showLockedTips();
        } else {
            enterRoom(-1, 2);
        }
    }

    /**
     * 显示用户没有进入9人房权限提示框
     */
    private void showLockedTips() {
        setDialogListener(R.layout.dialog_locked_tips, new UiCallback.DialogCallback() {
            @Override
            public void onDialogShow(final Dialog dialog, View contentView) {
                TextView tips = (TextView) contentView.findViewById(R.id.tip_message);
                // lockedTips is null before the flag reply, so the blank check also covers that
                // case.
                if (!StringUtils.isBlank(lockedTips)) {
                    tips.setText(lockedTips);
                } else {
                    tips.setText("暂时不能进入9人房, 请稍后再试");
                }
                contentView.findViewById(R.id.tip_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onTick() {
        super.onTick();
        if (matchTimeText != null) {
            // Adds one second per tick and formats it as mm:ss; the 65th tick gives 65000 ms,
            // shown as 01:05. With no matching dialog open nothing is counted.
            matchTimeText.setText(DateFormat.format("mm:ss", ++matchSeconds * 1000));
        }
    }

    private void showMatchingDialog() {
        // Uses dialog id 2, which is the id hideDialog(2) closes in handleEnterResult and
        // setLaunchRoomId.
        setDialogListener(2, R.layout.dialog_match_game_room, new UiCallback.DialogCallback() {
            @Override
            public void onDialogShow(final Dialog dialog, View contentView) {
                super.onDialogShow(dialog, contentView);

                matchTimeText = (TextView) dialog.findViewById(R.id.time);
                matchTimeText.setText("00:00");

                ImageView loadingAnim = (ImageView) dialog.findViewById(R.id.loading_anim);
                AnimationDrawable animWaitLoading = (AnimationDrawable) loadingAnim.getDrawable();
                animWaitLoading.start();

                // Starts the ticks that onTick counts; onDismiss below stops them.
                startTick(1.0F);
                ImageView close = (ImageView) dialog.findViewById(R.id.close);
                UiUtils.addPressScaleEffect(close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing first runs the reset in onDismiss; the server is then told to
                        // stop matching.
                        dialog.dismiss();
                        cancelMatching();
                    }
                });

                // Runs on every dismissal, including hideDialog(2), so pendingRoomType goes back
                // to 0 whenever matching ends.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopTick();
                        matchTimeText = null;
                        matchSeconds = 0;
                        pendingRoomType = 0;
                    }
                });
            }
        });
    }

    /**
     * 取消匹配用户
     */
    private void cancelMatching() {
        // Sends the cancel-match request built for the current player.
        GameConnection.getInstance().getClient().request("connector.entryHandler.cancel.matchRoom", GameRoomModule.RequestBuilder.forCurrentPlayer());
    }

    /**
     * 进入房间
     *
     * @param roomId   房间id
     * @param roomType 房间类型
     */
    private void enterRoom(final long roomId, final int roomType) {
        // Called with roomType > 0 and roomId -1 to match into a room type, or with roomType -1
        // and a room id to enter that room. Double clicks and failed entry checks stop here.
        if (UiUtils.isDoubleClick() || !checkRoomEntry(false, roomType)) {
            return;
        }

        checkVoicePermission(new PermissionResultCallback() {
            @Override
            public void onResult(boolean allGranted) {
                if (allGranted) {
                    if (roomType > 0) {
                        // Math.random() is in [0, 1), so the delay is in [1500, 3000) ms; for
                        // example 0.4 gives 2100 ms.
                        final long delay = (long) (1500 + 1500 * Math.random());
                        showMatchingDialog();
                        getRegistry().getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the user closed the matching dialog during the delay,
                                // matchTimeText is null and the join is skipped.
                                if (matchTimeText != null) {
                                    pendingRoomType = roomType;
                                    joinRoom(roomId, roomType);
                                }
                            }
                        }, delay);
                    } else {
                        // A specific room shows progress dialog 0 rather than the matching dialog.
                        displayDialog(0, null, "");
                        joinRoom(roomId, roomType);
                    }
                } else {
                    showPermissionDialog();
                }
            }
        });
    }

    /**
     * Does nothing while gameRoomModule is null; the reply goes to handleEnterResult as a plain,
     * non-create entry.
     */
    private void joinRoom(long roomId, int roomType) {
        if (gameRoomModule != null) {
            gameRoomModule.enterRoom(roomId, roomType, new GameRoomModule.ResultCallback() {
                @Override
                public void onResult(ResultCodeMsg result) {
                    handleEnterResult(result, false, false, null);
                }
            });
        }
    }

    /**
     * 重新进入房间
     *
     * @param roomId 房间id
     */
    private void reenterRoom(final long roomId) {
        // Passes type -1, so trackEnterEvent logs nothing for this attempt.
        if (UiUtils.isDoubleClick() || !checkRoomEntry(false, -1)) {
            return;
        }

        checkVoicePermission(new PermissionResultCallback() {
            @Override
            public void onResult(boolean allGranted) {
                if (allGranted) {
                    displayDialog(0, null, "");
                    gameRoomModule.reenterRoom(roomId, new GameRoomModule.ReenterCallback() {
                        @Override
                        public void onReenter(RouteResultReEnterRoom result) {
                            // The progress dialog closes on any reply; a null reply does nothing
                            // more.
                            hideDialog(0);
                            if (result != null) {
                                handleEnterResult(null, false, true, result);
                            }
                        }
                    });
                } else {
                    showPermissionDialog();
                }
            }
        });
    }

    /**
     * 创建房间
     *
     * @param roomType 房间类型
     */
    public void createRoom(final int roomType) {
        if (UiUtils.isDoubleClick()) {
            return;
        }

        // Checked before checkRoomEntry, so a locked room 9 logs no enter event.
        if (roomType == 2 && !room9Enabled) {
            showLockedTips();
            return;
        }

        // needVideoGuide gets 2 here for both room types, so its request-code 2 branch is the one
        // used when creating.
        if (!checkRoomEntry(true, roomType) || needVideoGuide(2)) {
            return;
        }

        checkVoicePermission(new PermissionResultCallback() {
            @Override
            public void onResult(boolean allGranted) {
                if (allGranted) {
                    displayDialog(0, null, "");
                    gameRoomModule.createRoom(roomType, new GameRoomModule.ResultCallback() {
                        @Override
                        public void onResult(ResultCodeMsg result) {
                            handleEnterResult(result, true, false, null);
                        }
                    });
                } else {
                    showPermissionDialog();
                }
            }
        });
    }

    /**
     * 拉取9人房开关
     *
     * @param autoEnter 开启时是否提示
     */
    private void fetchRoom9Flag(final boolean autoEnter) {
        // Errors are ignored, which leaves the cached flag and tips as they were; isCanceled drops
        // the reply once the fragment has detached.
        GameApi.getNineRoomFlag(UserPrefs.getUserId(), 1, 1, new Api.ApiListener<GameApi.StateRoom9>() {
            @Override
            public void onSuccess(GameApi.StateRoom9 result, Object... params) {
                room9Enabled = result.flag;
                lockedTips = result.tips;
                // autoEnter is true only from the game-end listener, so the tips toast appears
                // when a game unlocks room 9.
                if (room9Enabled && autoEnter) {
                    Toast.makeText(BaseApp.getInstance(), lockedTips, Toast.LENGTH_SHORT).show();
                }
                // Saved so the next onStateSwitched starts from the stored flag and skips the
                // fetch once unlocked.
                PrefsHelper.setGame9Enabled(getActivity(), room9Enabled);
                updateRoom9Image(room9Enabled);
            }

            @Override
            public void onError(int error, String message, Object... params) {
            }

            @Override
            public boolean isCanceled() {
                return !isAdded();
            }
        });
    }

    /**
     * 检测是否可以进入房间
     *
     * @param isCreate 是否创建房间
     * @param roomType 房间类型
     * @return true 允许进入, false 不允许进入
     */
    private boolean checkRoomEntry(boolean isCreate, int roomType) {
        // The enter event is logged before any check, so each attempt is counted whether it passes
        // or not.
        trackEnterEvent(isCreate, roomType);

        // With no connection: toast, start a new connect-and-check, block until its reply, and log
        // the failure.
        if (!GameConnection.getInstance().isConnected()) {
            Toast.makeText(getActivity(), "正在连接服务器, 请稍后...", Toast.LENGTH_SHORT).show();
            registerRoomListener();
            roomCheckReady = false;
            trackFailEvent(isCreate, roomType, "connector not connect");
            return false;
        }
        // Connected but with no check reply yet: shows the stored error or the default text and
        // asks for a new user check.
        if (!roomCheckReady) {
            Toast.makeText(getActivity(), StringUtils.isBlank(checkUserError) ? getString(R.string.toast_no_resp_entry) : checkUserError, Toast.LENGTH_SHORT).show();
            unregisterRoomListener();
            trackFailEvent(isCreate, roomType, StringUtils.isBlank(checkUserError) ? getString(R.string.toast_no_resp_entry) : checkUserError);
            return false;
        }
        return true;
    }

    /**
     * Both dialogs are closed first, so a late reply still clears the matching and progress
     * dialogs even when the inRoom guard then drops it.
     */
    private void handleEnterResult(ResultCodeMsg result, boolean isCreate, boolean isReenter, RouteResultReEnterRoom reenterResult) {
        hideDialog(2);
        hideDialog(0);
        if (inRoom) {
            LogUtils.logger.debug("***enter room failed, case: isInRoom = true");
            return;
        }
        List<ItemPlayer> players = null;
        int roomType = -1;
        if (isReenter) {
            // A re-entry without base data is logged under type -4, which trackFailEvent files as
            // a create-room failure.
            if (reenterResult == null || reenterResult.baseData == null) {
                trackFailEvent(isCreate, -4, "rusult_re_enter_room == null");
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                return;
            }
            players = reenterResult.baseData.players;
            roomType = reenterResult.baseData.roomType;
        } else {
            // 只有ResultEnterRoom才带有玩家列表和房间类型
            if (null != result) {
                // Only ResultEnterRoom carries players and type; any other reply is logged under
                // type -3 and dropped with no toast.
                if (!(result instanceof ResultEnterRoom)) {
                    trackFailEvent(isCreate, -3, "code:" + result.retCode + "&msg:" + result.retMsg);
                    return;
                }
                players = ((ResultEnterRoom) result).players;
                roomType = ((ResultEnterRoom) result).roomType;
            }
        }

        // A null result leaves players null and falls here with an empty message; an empty player
        // list shows the server's retMsg.
        if (players == null || players.size() <= 0) {
            //取值为null，会挂
            String msg = "";
            if (isReenter) {
                // reenterResult is non-null here because the re-entry branch above returned when
                // it was null.
                msg = StringUtils.isBlank(reenterResult.retMsg) ? "" : reenterResult.retMsg;
            } else {
                msg = result == null || StringUtils.isBlank(result.retMsg) ? "" : result.retMsg;
            }
            trackFailEvent(isCreate, roomType, msg);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = null;
            // Type 1 opens GameRoom6Activity and type 2 opens GameRoom10Activity; any other type,
            // such as -1 from a null result, shows the no-such-room toast.
            if (roomType == 1) {
                intent = new Intent(getActivity(), GameRoom6Activity.class);
                trackSuccessEvent(isCreate, roomType);
            } else if (roomType == 2) {
                intent = new Intent(getActivity(), GameRoom10Activity.class);
                trackSuccessEvent(isCreate, roomType);
            } else {
                trackFailEvent(isCreate, roomType, "查无此房，请检查房间号是否正确");
                Toast.makeText(getActivity(), "查无此房，请检查房间号是否正确", Toast.LENGTH_LONG).show();
                return;
            }

            Bundle bundle = new Bundle();
            // The room activity reads the reply under a different key for re-entry than for a
            // normal entry.
            if (isReenter) {
                bundle.putSerializable("result_re_enter_room", reenterResult);
            } else {
                bundle.putSerializable("result", result);
            }
            intent.putExtra("bundle", bundle);
            intent.putExtra("isCreate", isCreate);
            intent.putExtra("is_re_enter_room", isReenter);
            intent.putExtra("room_9_enabled", room9Enabled);
            startActivity(intent);
            // Set after the start so later replies are ignored until onResume clears it.
            inRoom = true;

            registerGameEndListener();
        }
    }


    /**
     * 创建或寻找房间
     */
    public void showCreateRoomDialog() {
        setDialogListener(R.layout.dialog_find_create_room, new UiCallback.DialogCallback() {
            @Override
            public void onDialogShow(final Dialog dialog, View contentView) {
                // The enter button trims the typed id and enters it as a specific room (type -1);
                // blank input only shows a toast and keeps the dialog open.
                final EditText roomIdInput = (EditText) contentView.findViewById(R.id.room_id);

                TextView enterButton = (TextView) contentView.findViewById(R.id.btn_enter_room);
                TextView createButton = (TextView) contentView.findViewById(R.id.btn_create_room);
                UiUtils.addPressScaleEffect(enterButton);
                UiUtils.addPressScaleEffect(createButton);

                enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtils.isBlank(roomIdInput.getText().toString())) {
                            enterRoom(Long.parseLong(roomIdInput.getText().toString().trim()), -1);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first dialog is dismissed before the room-type chooser opens; option
                        // 1 creates type 1 and option 2 creates type 2.
                        dialog.dismiss();
                        // 选择游戏房类别
                        setDialogListener(R.layout.dialog_create_room, new UiCallback.DialogCallback() {
                            @Override
                            public void onDialogShow(final Dialog dialog, View contentView) {
                                TextView roomSix = (TextView) contentView.findViewById(R.id.room_6);
                                TextView roomNine = (TextView) contentView.findViewById(R.id.room_9);
                                UiUtils.addPressScaleEffect(roomSix);
                                UiUtils.addPressScaleEffect(roomNine);
                                roomSix.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        createRoom(1);
                                        dialog.dismiss();
                                    }
                                });
                                roomNine.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        createRoom(2);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 游戏说明
     */
    public void clickGameGuide() {
        Analytics.reportTimedEvent(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_click_game_rule");
        // The page address is built from the app's host name at click time.
        UiUtils.openUrl(getActivity(), String.format("mctp://%s/article/app/25.html", BaseApp.getInstance().getHostName()));
    }

    /**
     * 告诉朋友
     */
    public void clickTellFriend() {
        // The system request answers later, so on a tap made without permission the check right
        // after it is false and no share dialog opens; a later tap after granting opens it.
        requestStoragePermission();
        if (hasStoragePermission()) {
            Analytics.reportTimedEvent(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_click_tell_friend");
            setDialogListener(R.layout.pop_window_share, new UiCallback.DialogCallback() {
                @Override
                public void onDialogShow(final Dialog dialog, View view) {
                    ImageView imgShareQQ = (ImageView) view.findViewById(R.id.img_share_qq);
                    ImageView imgShareWX = (ImageView) view.findViewById(R.id.img_share_wx);
                    ImageView imgShareWB = (ImageView) view.findViewById(R.id.img_share_wb);
                    ImageView imgSharePYQ = (ImageView) view.findViewById(R.id.img_share_pyq);

                    UiUtils.addPressScaleEffect(imgShareQQ);
                    UiUtils.addPressScaleEffect(imgShareWX);
                    UiUtils.addPressScaleEffect(imgShareWB);
                    UiUtils.addPressScaleEffect(imgSharePYQ);

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View clickView) {
                            // Each tap inflates a fresh share layout and loads the avatar into it;
                            // the bitmap is made only after that load ends.
                            final View shareView = LayoutInflater.from(getActivity()).inflate(R.layout.game_yhs_share_pic_layout, null);
                            ImageView profileIcon = (ImageView) shareView.findViewById(R.id.game_sharer_profile);
                            final Runnable share = new Runnable() {
                                @Override
                                public void run() {
                                    // Renders the off-screen layout at 360 by 569 dp; a null
                                    // bitmap shows a failure toast and leaves the dialog open.
                                    Bitmap bitmap = UiUtils.viewToBitmap(shareView, UiUtils.dpToPx(getActivity(), 360), UiUtils.dpToPx(getActivity(), 569));
                                    if (bitmap == null) {
                                        Toast.makeText(getActivity(), "生成分享图片失败!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The tapped icon chooses the target; every share passes
                                        // the tag share_home_page and closes the dialog.
                                        switch (clickView.getId()) {
                                            case R.id.img_share_qq:
                                                SocialEngine.shareImageToQQ(getActivity(), bitmap, "share_home_page");
                                                dialog.dismiss();
                                                break;
                                            case R.id.img_share_wx:
                                                SocialEngine.shareImage(getActivity(), PlatformType.WEIXIN, bitmap, "share_home_page");
                                                dialog.dismiss();
                                                break;
                                            case R.id.img_share_wb:
                                                UiUtils.shareToWeibo(getActivity(), bitmap, "", "share_home_page");
                                                dialog.dismiss();
                                                break;
                                            case R.id.img_share_pyq:
                                                SocialEngine.shareImage(getActivity(), PlatformType.WEIXIN_CIRCLE, bitmap, "share_home_page");
                                                dialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            };

                            // 头像加载完成（或失败）后再生成分享图
                            ImageLoader.loadImageWithListener(getActivity(), UserPrefs.getAvatarUrl(), profileIcon, R.drawable.user_profile_default,
                                    R.drawable.user_profile_default, new RequestListener() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                            // Success and failure both post the share 65 ms later;
                                            // returning false lets the image library put the
                                            // loaded image or the fallback drawable into the view
                                            // first.
                                            getRegistry().getMainHandler().postDelayed(share, 65);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            getRegistry().getMainHandler().postDelayed(share, 65);
                                            return false;
                                        }
                                    });
                        }
                    };

                    imgShareQQ.setOnClickListener(onClickListener);
                    imgShareWX.setOnClickListener(onClickListener);
                    imgShareWB.setOnClickListener(onClickListener);
                    imgSharePYQ.setOnClickListener(onClickListener);
                }
            });
        }
    }

    /**
     * 设置
     */
    public void clickSettings() {
        startActivity(new Intent(getActivity(), UserSettingsActivity.class));
    }

    /**
     * 问答
     */
    public void clickQa() {
        UiUtils.openUrl(getActivity(), String.format("mctp://%s/article/app/4.html", BaseApp.getInstance().getHostName()));
    }


    private void requestStoragePermission() {
        // Asked through the activity with request code 1, so the answer is delivered to the
        // activity's permission callback.
        if (!hasStoragePermission())
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private Boolean hasStoragePermission() {
        // Below API 23 this is true; otherwise both read and write storage must be granted. The
        // Boolean is unboxed by its callers.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));

    }

    @Override
    public void onApiSuccess(int code, Api.ApiResult rawResult) {
        // Code 100 repeats the logged-in setup of onStateSwitched, and once the IM connection is
        // up it refreshes contacts if the host is a live MainActivity.
        if (code == 100) {
            RongIMHelper.fetchTokenAndConnect(getActivity(), new RongIMHelper.ConnectListener() {
                @Override
                public void onConnected() {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && activity instanceof MainActivity) {
                        ((MainActivity) activity).refreshContacts();
                    }
                }
            });
            bindUserInfo(getViewForState(2));
            requestVoicePermission();
            registerRoomListener();
            if (!room9Enabled) {
                fetchRoom9Flag(false);
            }
        } else if (code == 102) {
            // Code 102 closes the host activity, code 103 only refreshes the profile header, and
            // code 101 closes the game and IM connections and sends the user to login; other codes
            // are ignored.
            getActivity().finish();
        } else if (code == 103) {
            bindUserInfo(getViewForState(2));
        } else if (code == 101) {
            GameConnection.getInstance().disconnect();
            RongIMHelper.logout();
            logoutToLogin();
        }
    }

    @Override
    public void onApiError(int code, int error, String message) {
        // Only code 100 reacts to an error, by refreshing the profile header from the stored
        // prefs.
        if (code == 100) {
            bindUserInfo(getViewForState(2));
        }
    }

    private void logoutToLogin() {
        // The flag and picture are reset even when detached; the prefs, the stored IM token and
        // the login screen need an activity.
        room9Enabled = false;
        updateRoom9Image(false);
        if (getActivity() != null) {
            PrefsHelper.setGame9Enabled(getActivity(), false);
            PrefsHelper.setRongImToken(getActivity(), "");
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    private void fetchLoginExpiry() {
        if (isAdded()) {
            // Runs only while attached. A null user clears the stored info and goes to login, a
            // user connects IM, and any error also clears the info and goes to login.
            UserApi.getLocalUser(new Api.ApiListener<LoginRespone>() {
                @Override
                public void onSuccess(LoginRespone result, Object... params) {
                    if (result == null) {
                        UserPrefs.clearUserInfo();
                        logoutToLogin();
                        LogUtils.logger.debug("expired");
                    } else {
                        LogUtils.logger.debug("not expired");
                        connectIm();
                    }
                }

                @Override
                public void onError(int error, String message, Object... params) {
                    LogUtils.logger.debug("isexpired error" + error + "--" + message);
                    UserPrefs.clearUserInfo();
                    logoutToLogin();
                }

                @Override
                public boolean isCanceled() {
                    LogUtils.logger.debug("isexpired isCancel : " + !isAdded());
                    // Returns false whatever isAdded() is, so the reply is delivered even after
                    // detaching; logoutToLogin checks getActivity() for that case.
                    return false;
                }
            });
        }
    }

    @Override
    public void onShareEvent(PlatformType platType, int code, Object extra, Object userData) {
        // Only code 10002 is logged, per platform; other codes and platforms pass silently.
        if (platType.equals(PlatformType.QZONE) && code == 10002) {
            LogUtils.logger.info("success share to qzone");
        } else if (platType.equals(PlatformType.QQ) && code == 10002) {
            LogUtils.logger.info("success share to qq");
        } else if (platType.equals(PlatformType.WEIXIN) && 10002 == code) {
            LogUtils.logger.info("success share to wx");
        } else if (platType.equals(PlatformType.WEIXIN_CIRCLE) && 10002 == code) {
            LogUtils.logger.info("success share to pyq");
        }
    }

    @Override
    public void onShareError(PlatformType platType, int code, int errCode, String errMsg) {
        // Shows a toast and logs only for code 10002 on the four listed platforms.
        if (platType.equals(PlatformType.QZONE) && code == 10002) {
            Toast.makeText(getActivity(), "分享到QQ空间失败", Toast.LENGTH_SHORT).show();
            LogUtils.logger.debug("fail share to qzone");
        } else if (platType.equals(PlatformType.QQ) && code == 10002) {
            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            LogUtils.logger.debug("fail share to qq");
        } else if (platType.equals(PlatformType.WEIXIN) && 10002 == code) {
            Toast.makeText(getActivity(), "分享到微信失败", Toast.LENGTH_SHORT).show();
            LogUtils.logger.debug("fail share to wx");
        } else if (platType.equals(PlatformType.WEIXIN_CIRCLE) && 10002 == code) {
            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            LogUtils.logger.debug("fail share to pyq");
        }
    }

    @Override
    public void onShareResult(PlatformType shareTo, int code) {
        // Only code 10002 is logged; other results are ignored.
        if (code == 10002) {
            LogUtils.logger.info("share cancel");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The social engine sees the result before the base class does.
        SocialEngine.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 跟踪进入房间事件
     *
     * @param isCreate 是否创建房间
     * @param roomType 房间类型
     */
    private void trackEnterEvent(boolean isCreate, int roomType) {
        // A create attempt logs the create event whatever the type; otherwise type 1 or 2 picks
        // the join event, and type -1 logs nothing.
        if (isCreate) {
            Analytics.reportTimedEvent(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_click_create_room");
        } else if (roomType == 1) {
            Analytics.reportTimedEvent(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_click_join_6_room");
        } else if (roomType == 2) {
            Analytics.reportTimedEvent(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_click_join_9_room");
        }
    }

    /**
     * 跟踪进入房间成功事件
     *
     * @param isCreate 是否创建房间
     * @param roomType 房间类型
     */
    private void trackSuccessEvent(boolean isCreate, int roomType) {
        // Called only from handleEnterResult, after the type has been checked to be 1 or 2.
        if (isCreate) {
            Analytics.reportTimedEvent(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_success_create_room");
        } else if (roomType == 1) {
            Analytics.reportTimedEvent(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_success_join_6_room");
        } else if (roomType == 2) {
            Analytics.reportTimedEvent(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_success_join_9_room");
        }
    }


    /**
     * 跟踪进入房间失败事件
     *
     * @param isCreate 是否创建房间
     * @param roomType 房间类型
     * @param error    错误信息
     */
    private void trackFailEvent(boolean isCreate, int roomType, String error) {
        // Types other than 1 and 2 also use the create-failure event; for example the -4 of a
        // failed re-entry is logged as event_failed_create_room.
        if (isCreate) {
            Analytics.reportTimedEventWithParam(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_failed_create_room", error);
        } else if (roomType == 1) {
            Analytics.reportTimedEventWithParam(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_failed_join_6_room", error);
        } else if (roomType == 2) {
            Analytics.reportTimedEventWithParam(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_failed_join_9_room", error);
        } else {
            Analytics.reportTimedEventWithParam(getContext().getApplicationContext(), UserPrefs.getUserIdAsLong(), "event_failed_create_room", error);
        }
    }


    private void updateRoom9Image(boolean unlock) {
        // room9Image is null until state 2 is wired, so earlier calls do nothing.
        if (room9Image != null) {
            if (unlock) {
                room9Image.setImageResource(R.drawable.main_activity_9_room_enter);
            } else {
                room9Image.setImageResource(R.drawable.main_activity_9_room_locked);
            }
        }
    }

    private void connectIm() {
        // A blank stored token means a new token is fetched before connecting; otherwise the
        // stored token is used directly.
        String token = PrefsHelper.getRongImToken(getActivity(), null);
        if (StringUtils.isBlank(token)) {
            RongIMHelper.fetchTokenAndConnect(getActivity(), null);
        } else {
            RongIMHelper.connect(token, null);
        }
    }

    /**
     * 是否需要先播放视频指南
     *
     * @param roomType 房间类型
     * @return true 已打开视频指南, false 无需视频指南
     */
    private boolean needVideoGuide(int roomType) {
        // Applies only while room 9 is locked and the video-guide pref is set. The guide is
        // started from the host activity with request code 1 for type 1 and 2 for anything else,
        // and true tells the caller to stop.
        if (!room9Enabled && PrefsHelper.getSystemVideoGuide(getActivity())) {
            if (roomType == 1) {
                getActivity().startActivityForResult(new Intent(getActivity(), VideoGuideActivity.class), 1);
            } else {
                getActivity().startActivityForResult(new Intent(getActivity(), VideoGuideActivity.class), 2);
            }
            return true;
        }
        return false;
    }
}
