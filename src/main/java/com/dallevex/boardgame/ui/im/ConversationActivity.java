package com.dallevex.boardgame.ui.im;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.ui.main.MainActivity;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.ui.BaseFragmentActivity;
import com.jy.base.ui.UiCallback;
import com.jy.base.util.DisplayUtils;
import com.jy.base.util.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ConversationActivity extends BaseFragmentActivity implements View.OnClickListener {
    private PopupWindow deletePopup;
    private String targetId;
    private String title;
    private TextView titleText;
    private Conversation.ConversationType conversationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_conversation);
        Intent intent = getIntent();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Forces normal audio mode when the chat opens.
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // initViews must run first, because showTitle, called from handleIntent, writes to
        // titleText.
        initViews();
        handleIntent(intent);
        connectIfNeeded(intent);
    }

    private void handleIntent(Intent intent) {
        // The intent must carry data with targetId and title query parameters, and targetId must
        // be numeric for the Long.parseLong in the friend check below.
        targetId = intent.getData().getQueryParameter("targetId");
        title = intent.getData().getQueryParameter("title");

        // The last path segment names the type: ".../private?targetId=42" gives PRIVATE. A segment
        // that matches no enum constant makes valueOf throw.
        conversationType = Conversation.ConversationType.valueOf(intent.getData()
                .getLastPathSegment().toUpperCase(Locale.ENGLISH));
        loadConversation(conversationType, targetId);
        showTitle(title);

        new FriendManager(new FriendManager.FriendListener() {
            @Override
            public void onIsFriend(boolean isFriend) {
                // When the users are no longer friends, the local history and the conversation
                // entry are dropped before finishing, so the chat does not stay in the list.
                if (!isFriend) {
                    ToastUtils.showToast("双方不是好友，会话已不存在");
                    RongIMHelper.clearMessages(targetId);
                    RongIMHelper.removeConversation(targetId);
                    finish();
                }
            }

            @Override
            public boolean isAttached() {
                // Reports the activity as attached only until it starts finishing.
                return !isFinishing();
            }
        }).checkIsFriend(Long.parseLong(targetId));
    }

    private void loadConversation(Conversation.ConversationType conversationType, String targetId) {
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("activity_im_conversation")
                .appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();
        // This can run up to three times per launch: from handleIntent, then from connectIfNeeded
        // either at once or after connecting.
        fragment.setUri(uri);
    }

    private void connectIfNeeded(Intent intent) {
        // The token is the one RongIMHelper.fetchTokenAndConnect saved through
        // PrefsHelper.setRongImToken.
        String token = PrefsHelper.getRongImToken(this, "");
        if (intent != null) {
            if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {
                // When launched from a push (push=true) the activity always reconnects. Otherwise
                // it connects only when the client is missing or not CONNECTED, and if it is
                // connected it just reloads the conversation.
                if (intent.getData().getQueryParameter("push") != null
                        && intent.getData().getQueryParameter("push").equals("true")) {
                    connectRong(token);
                } else {
                    if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null ||
                            RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                        connectRong(token);
                    } else {
                        loadConversation(conversationType, targetId);
                    }
                }
            }
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txt1);
        findViewById(R.id.img1).setOnClickListener(this);
        findViewById(R.id.img2).setOnClickListener(this);
    }

    private void showTitle(String title) {
        titleText.setText(title);
        // The delete menu button is hidden when the target is "111".
        if ("111".equals(targetId)) {
            findViewById(R.id.img2).setVisibility(View.GONE);
        }
    }

    private void connectRong(String token) {
        RongIMHelper.connect(token, new RongIMHelper.ConnectListener() {
            @Override
            public void onConnected() {
                loadConversation(conversationType, targetId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img1:
                // The back icon returns to MainActivity and closes this screen, like
                // onBackPressed.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.img2:
                showDeletePopup();
                break;
        }
    }



    private void showDeletePopup() {
        // The popup is built once and reused, and its whole view acts as the delete button.
        if (deletePopup == null) {
            View v = getLayoutInflater().inflate(R.layout.dialog_delete_friend, null);
            deletePopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            deletePopup.setOutsideTouchable(true);
            deletePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the confirmation dialog, then hides the popup.
                    showDeleteDialog();
                    deletePopup.dismiss();
                }
            });
        } else {
            // A popup that already exists is dismissed before it is shown again at the anchor.
            deletePopup.dismiss();
        }
        // Drops down from img2, shifted 72 dp left and 7 dp up.
        deletePopup.showAsDropDown(findViewById(R.id.img2), -DisplayUtils.dpToPx(72.0F), -DisplayUtils.dpToPx(7.0F));
    }

    private void showDeleteDialog() {
        setDialogListener(R.layout.dialog_delete_friend_dialog, new UiCallback.DialogCallback() {
            @Override
            public void onDialogShow(final Dialog dialog, View root) {
                TextView cancel = (TextView) root.findViewById(R.id.cancel);
                TextView confirm = (TextView) root.findViewById(R.id.confirm);

                TextView content = (TextView) root.findViewById(R.id.content);
                // The chat title stands in as the friend's name in the confirmation text.
                content.setText(String.format("确定和%s解除好友关系？", title));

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
                        // If targetId is not numeric, friendId stays 0, which skips the delete
                        // request below; the dialog closes either way.
                        long friendId = 0;
                        try {
                            friendId = Long.parseLong(targetId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
                        }

                        if (friendId > 0) {
                            new FriendManager(new FriendManager.FriendListener() {
                                @Override
                                public void onFriendDeleted(long fid) {
                                    Toast.makeText(getApplicationContext(), "删除好友成功", Toast.LENGTH_SHORT).show();
                                    RongIMHelper.clearMessages(targetId);
                                    RongIMHelper.removeConversation(targetId);
                                    finish();
                                }

                                @Override
                                public boolean isAttached() {
                                    return !isFinishing();
                                }
                            }).deleteFriend(friendId);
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

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity before the default handling finishes this activity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }
}
