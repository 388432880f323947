/*
 * Runs the in-game list screen of an activity: a vertical RecyclerView of game items, voice-clip
 * playback with an animated icon, full-screen card images, positioned pop-up overlays, and share
 * and report dialogs. The constructor finds the list in the activity's window and wires a
 * GameListAdapter whose listener sends voice clicks to playVoiceUrl, scrolls to the end on each
 * added item, and opens showBigImage on item clicks. Overlays are added to the activity's
 * android.R.id.content root. bigCardView holds the one enlarged image shown at a time.
 */
package com.dallevex.boardgame.ui.game;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallevex.boardgame.BoardGameApp;
import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ItemCard;
import com.dallevex.boardgame.api.entity.ItemPlayer;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.ui.audio.VoiceController;
import com.dallevex.boardgame.util.UiUtils;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.social.PlatformType;
import com.dallevex.social.SocialEngine;
import com.jy.base.ui.BaseActivity;
import com.jy.base.ui.UiCallback;
import com.jy.base.util.LogUtils;
import com.jy.base.util.ImageLoader;
import com.jy.base.util.ToastUtils;

import java.util.List;

public class GameViewController {

    private BaseActivity activity;
    private RecyclerView recyclerView;
    private GameListAdapter adapter;
    private LayoutInflater inflater;
    /**
     * The enlarged-card overlay now attached to the content root, or null when none is shown;
     * showBigImage and the overlay's own click handler both clear it.
     */
    private View bigCardView;
    /**
     * Passed unchanged to GameListAdapter; the room activities pass their smallScreen flag here.
     */
    private boolean simpleMode;

    public GameViewController(BaseActivity activity, boolean simpleMode) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.simpleMode = simpleMode;
        initViews();
    }

    /**
     * Requires the activity's current content to already contain R.id.commom_list, because the
     * constructor calls this at once and uses the found view.
     */
    private void initViews() {
        recyclerView = (RecyclerView) activity.getWindow().getDecorView().findViewById(R.id.commom_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds an 8dp gap below every item, including the last.
                outRect.bottom = UiUtils.dpToPx(activity, 8);
            }
        });
        // The adapter starts with no data; rows arrive later through addCardData, addCard or
        // setCardList.
        adapter = new GameListAdapter(activity, null, simpleMode);
        adapter.setListener(new GameListAdapter.ItemListener() {
            @Override
            public void onVoiceClicked(final String voiceUrl, final long duration) {
                playVoiceUrl(voiceUrl, duration);
            }

            @Override
            public void onItemAdded() {
                // Scrolls to the last index, so with 5 items it goes to position 4.
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
            @Override
            public void onItemClicked(String url) {
                showBigImage(url);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void playVoiceUrl(final String voiceUrl, final long duration) {
        LogUtils.logger.info("UIController-voiceUrl" + voiceUrl);
        // The VoiceController is fetched from the activity on every call and is not cached here.
        VoiceController ctrl = activity.getController(VoiceController.class, null);
        // Plays only when the URL is non-empty and the duration is positive; a clip with duration
        // 0 or an empty URL is ignored without a message.
        if(!TextUtils.isEmpty(voiceUrl) && duration>0)
            ctrl.playVoice(voiceUrl);
    }

    public void startVoiceAnimation() {
        LogUtils.logger.info("UIController-onPlayVoice");
        // findViewById returns the first matching view in the list's hierarchy, so only one
        // visible voice icon is animated.
        ImageView view = (ImageView) recyclerView.findViewById(R.id.voice_icon);
        if(view!=null) {
            view.setImageResource(R.drawable.voice_story_play_state);
            // The cast works only if voice_story_play_state is an animation-list drawable.
            final AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
            animationDrawable.start();
        }
    }

    private int voiceState = 0;

    public void stopVoiceAnimation() {
        // Stops the animation only while voiceState is 0.
        if(voiceState==0){
            ImageView view = (ImageView) recyclerView.findViewById(R.id.voice_icon);
            if(view!=null){
                Drawable d = view.getDrawable();
                // The instanceof check skips icons showing a static drawable; a stopped animation
                // is swapped back to the static voice icon.
                if(d!=null && d instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) d;
                    animationDrawable.stop();
                    view.setImageResource(R.drawable.describe_story_voice_icon_3);
                }
            }
        }
    }

    /**
     * The returned shell is attached on top of the activity content; the caller must remove it
     * from its parent to close it.
     */
    public View showPopView(int layout,int left , int top){
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        FrameLayout popLayout = createPopLayout(layout, left,top);
        root.addView(popLayout);
        return popLayout;
    }

    /**
     * Both layouts are inflated with no parent, so the target's own root layout params are
     * dropped; the explicit WRAP_CONTENT params with pixel margins place it at (left, top) inside
     * the shell.
     */
    public FrameLayout createPopLayout(int layout, int left, int top) {
        FrameLayout popLayout = (FrameLayout) inflater.inflate(R.layout.pop_view_shell, null);
        View target = inflater.inflate(layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = left;
        lp.topMargin = top;
        target.setLayoutParams(lp);
        popLayout.addView(target);
        return popLayout;
    }

    public void showList() {
        if (recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
    }

    public void hideList() {
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
    }

    public void addCardData(ListItem item) {
        adapter.addItem(item);
    }

    /**
     * Returns the first view with id card in the list, or null when none is laid out or it is not
     * an ImageView.
     */
    public ImageView getCardView() {
        View view = recyclerView.findViewById(R.id.card);
        if(view instanceof ImageView)
            return (ImageView) view;
        return null;
    }

    public View getVoiceLayout() {
        return recyclerView.findViewById(R.id.voice_layout);
    }

    /**
     * Hands the card to the adapter's updateCard; nothing is added to the list here.
     */
    public void addCard(ItemCard itemCard) {
        adapter.updateCard(itemCard);
    }

    /**
     * Safe to call before the adapter exists; clears rows and then redraws the whole list.
     */
    public void clearCards() {
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list with one redraw after both clearing and adding; datas goes straight
     * to addItems.
     */
    public void setCardList(List<ListItem> datas) {
        LogUtils.logger.info("clearCommonScrnDatasAndAddNew datas:" + datas);
        adapter.clearItems();
        adapter.addItems(datas);
        adapter.notifyDataSetChanged();
    }

    public void showBigImage(final String url) {
        LogUtils.logger.info("showBigImage-url:"+url);
        // A null URL does nothing; any other string, even an empty one, opens the overlay.
        if (url != null) {
            final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            synchronized (this) {
                // An existing overlay is removed first, so repeated item taps replace the image
                // and never stack overlays.
                if (bigCardView != null) {
                    root.removeView(bigCardView);
                    bigCardView = null;
                }
                bigCardView = LayoutInflater.from(activity).inflate(R.layout.game_card_big_view, null);
                // A tap anywhere on the full-screen overlay removes it and clears the field.
                bigCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        root.removeView(bigCardView);
                        bigCardView = null;
                    }
                });
                // card_load_error is passed for both the placeholder and the error image.
                ImageLoader.loadImage(activity, url, (ImageView) bigCardView.findViewById(R.id.iv_card_big_show), R.drawable.card_load_error, R.drawable.card_load_error);
                // MATCH_PARENT in both directions makes the overlay cover the whole content area.
                root.addView(bigCardView, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public String buildShareUrl(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("http://%s", BoardGameApp.getInstance().getHostName()));
        sb.append(url);
        return sb.toString();
    }

    public void showShareDialog(final String title, final String content, final String url) {
        final String shareUrl = buildShareUrl(url);
        // The share layout is shown as a dialog; the four icons are wired each time it appears.
        activity.setDialogListener(R.layout.pop_window_share, new UiCallback.DialogCallback() {
            @Override
            public void onDialogShow(final Dialog dialog, View root) {
                final ImageView qqView = (ImageView) root.findViewById(R.id.img_share_qq);
                final ImageView wxView = (ImageView) root.findViewById(R.id.img_share_wx);
                final ImageView wbView = (ImageView) root.findViewById(R.id.img_share_wb);
                final ImageView pyqView = (ImageView) root.findViewById(R.id.img_share_pyq);
                UiUtils.addPressScaleEffect(qqView);
                UiUtils.addPressScaleEffect(wxView);
                UiUtils.addPressScaleEffect(wbView);
                UiUtils.addPressScaleEffect(pyqView);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each icon shares the same title, content and URL with the tag
                        // "invite_friends"; the Weibo case joins them into one text as title,
                        // full-width comma, content, space, URL.
                        switch (v.getId()) {
                            case R.id.img_share_qq:
                                SocialEngine.shareWebPage(activity, PlatformType.QQ, title, shareUrl, content, null, "invite_friends");
                                break;
                            case R.id.img_share_wx:
                                SocialEngine.shareWebPageWithThumb(activity, PlatformType.WEIXIN, null, title, shareUrl,content, "invite_friends");
                                break;
                            case R.id.img_share_wb:
                                UiUtils.shareToWeibo(activity, null, String.format("%s，%s %s", title, content, shareUrl), "invite_friends");
                                break;
                            case R.id.img_share_pyq:
                                SocialEngine.shareWebPageWithThumb(activity, PlatformType.WEIXIN_CIRCLE, null, title, shareUrl,content, "invite_friends");
                                break;
                        }
                        // Runs after any click, so every handled tap closes the dialog.
                        dialog.dismiss();
                    }
                };
                qqView.setOnClickListener(listener);
                wxView.setOnClickListener(listener);
                wbView.setOnClickListener(listener);
                pyqView.setOnClickListener(listener);
            }
        });
    }

    public void showInformDialog(final ItemPlayer itemPlayer, final long gameId) {
        // With a null player no dialog is shown.
        if (itemPlayer != null) {
            activity.setDialogListener(R.layout.inform_dialog, new UiCallback.DialogCallback() {
                @Override
                public void onDialogShow(final Dialog dialog, View root) {
                    View informButton = root.findViewById(R.id.inform_btn);
                    UiUtils.addPressScaleEffect(informButton);
                    final CheckBox box1 = (CheckBox) root.findViewById(R.id.cb_inform_1);
                    final CheckBox box2 = (CheckBox) root.findViewById(R.id.cb_inform_2);
                    final CheckBox box3 = (CheckBox) root.findViewById(R.id.cb_inform_3);
                    final CheckBox box4 = (CheckBox) root.findViewById(R.id.cb_inform_4);
                    final EditText editText = (EditText) root.findViewById(R.id.inform_edit);
                    informButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Joins the checked boxes' tags; boxes 1 and 3 give "tag1,tag3," with
                            // a trailing comma, and box 4 adds no comma, so boxes 1 and 4 give
                            // "tag1,tag4".
                            final StringBuilder informType = new StringBuilder();
                            if (box1.isChecked()) {
                                informType.append(box1.getTag()).append(",");
                            }
                            if (box2.isChecked()) {
                                informType.append(box2.getTag()).append(",");
                            }
                            if (box3.isChecked()) {
                                informType.append(box3.getTag()).append(",");
                            }
                            if (box4.isChecked()) {
                                informType.append(box4.getTag());
                            }

                            // With no box checked a toast is shown and the dialog stays open
                            // without sending.
                            if (TextUtils.isEmpty(informType.toString())) {
                                ToastUtils.showToast("请选择举报类型");
                                return;
                            }

                            // The dialog closes only once FriendManager reports the request sent;
                            // isAttached turns false when the activity is finishing. The note text
                            // is passed as null when the edit field has no text object.
                            new FriendManager(new FriendManager.FriendListener() {
                                @Override
                                public boolean isAttached() {
                                    return !activity.isFinishing();
                                }

                                @Override
                                public void onRequestSent() {
                                    dialog.dismiss();
                                }
                            }).informUser(1, itemPlayer.playerId, itemPlayer.playerName, gameId, UserPrefs.getUserIdAsLong(), informType.toString(),
                                    editText.getText() == null ? null : editText.getText().toString());

                        }
                    });

                }
            });
        }
    }
}
