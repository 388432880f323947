/*
 * Shows the signed-in user's profile card and game statistics, with entries for profile editing,
 * settings, the app-market page, feedback and a group-join link. It relies on BaseFragment's state
 * switching: the view starts in state 1 or 2, and once onStepDone sees every step done it sets
 * dataReady and switches to state 2, whose layout getStateView inflates and bindViews wires up.
 * Profile text comes from UserPrefs and statistics from GameUserInfoApi. The fragment is a global
 * Api observer from onCreate to onDestroy, and once dataReady is set it refreshes when certain API
 * calls succeed or when it becomes visible.
 */
package com.dallevex.boardgame.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.GameUserInfoApi;
import com.dallevex.boardgame.api.entity.GameTypeUserInfowrapper;
import com.dallevex.boardgame.ui.login.UserInfoEditActivity;
import com.dallevex.boardgame.ui.login.UserSettingsActivity;
import com.dallevex.boardgame.util.UiUtils;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.ui.BaseFragment;

public class MineFragment extends BaseFragment implements View.OnClickListener, Api.ApiObserver {
    ImageView headIcon;
    TextView nameText;
    TextView descText;
    ImageView settingsButton;
    RelativeLayout userLayout;
    RelativeLayout joinQqLayout;
    RelativeLayout goodLayout;
    RelativeLayout feedbackLayout;
    TextView totalGamesText;
    TextView winGamesText;
    TextView winRateText;

    /**
     * Boxed Boolean that starts false and is set true only in onStepDone; it gates every refresh,
     * because the views and stat fields are looked up only after the switch to state 2.
     */
    Boolean dataReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so onApiSuccess can arrive before any view
        // exists; the isAdded and dataReady checks there cover that.
        Api.addObserver(this);
        // Starts straight in state 2 when isAppActive() is true, otherwise in state 1 until
        // onStepDone switches.
        setDefaultState(
                isAppActive() ? 2 : 1);
    }
    /**
     * Kept from onCreateView so getStateView can inflate the state-2 layout later, outside
     * onCreateView.
     */
    LayoutInflater inflater ;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        return getSchemaView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStepDone(int step, int done, int total) {
        // Only the final step counts: done 2 of total 3 does nothing, while done 3 of 3 marks the
        // data ready and shows the profile layout.
        if (done == total) {
            dataReady = true;
            switchState(2);
        }
    }

    @Override
    public View getStateView(int state) {
        if (state == 2) {
            // Inflated with a null parent, so the root's layout attributes are not turned into
            // layout params during this inflate.
            return inflater.inflate(R.layout.fragment_mine, null);
        }
        return super.getStateView(state);
    }

    @Override
    public void onStateSwitched(int oldState, int newState) {
        super.onStateSwitched(oldState, newState);
        // Views are looked up again each time state 2 is entered, so re-entering it rebinds the
        // click listeners and reloads the statistics.
        if (newState == 2) {
            bindViews();
        }
    }

    private void bindViews() {
        // getView() must be non-null here, which holds only after onCreateView has returned a
        // view.
        settingsButton = (ImageView) getView().findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(this);

        userLayout = (RelativeLayout) getView().findViewById(R.id.user_layout);
        userLayout.setOnClickListener(this);

        joinQqLayout = (RelativeLayout) getView().findViewById(R.id.rlayout_user_joinqq);
        joinQqLayout.setOnClickListener(this);

        goodLayout = (RelativeLayout) getView().findViewById(R.id.rlayout_user_good);
        goodLayout.setOnClickListener(this);

        feedbackLayout = (RelativeLayout) getView().findViewById(R.id.rlayout_user_feedback);
        feedbackLayout.setOnClickListener(this);

        headIcon = (ImageView) getView().findViewById(R.id.head_icon);
        nameText = (TextView) getView().findViewById(R.id.name_tv);
        descText = (TextView) getView().findViewById(R.id.desc_tv);

        bindUserInfo();
        bindStats();
    }

    private void bindUserInfo() {
        nameText.setText(UserPrefs.getNickname());
        // An empty or missing signature falls back to the default description string.
        if (TextUtils.isEmpty(UserPrefs.getSignature())) {
            descText.setText(getString(R.string.user_default_desc));
        } else {
            descText.setText(UserPrefs.getSignature());
        }
        UiUtils.loadImage(getContext(), UserPrefs.getAvatarUrl(), headIcon);
        String sex = UserPrefs.getSex();
        // Sex "1" and an empty value both get the man icon; any other value gets the women icon.
        // The drawable goes in the right-hand slot, after the name.
        if (TextUtils.isEmpty(sex) || sex.equals("1")) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_sex_man), null);
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_sex_women), null);
        }
    }

    private void bindStats() {

        // Looked up before loadStats because handleStats writes to these fields directly when the
        // reply arrives.
        totalGamesText = (TextView) getView().findViewById(R.id.txt_game_total);
        winGamesText = (TextView) getView().findViewById(R.id.txt_game_win);
        winRateText = (TextView) getView().findViewById(R.id.txt_game_rate);

        loadStats();
    }

    private void loadStats() {
        // 加载数据
        GameUserInfoApi.getGameTypeUserInfo(
                new Api.ApiListener<GameTypeUserInfowrapper>() {
                    @Override
                    public boolean isCanceled() {
                        // Never reports itself canceled, whatever state the fragment is in when
                        // the reply comes.
                        return false;
                    }
                    @Override
                    public void onSuccess(GameTypeUserInfowrapper result, Object... resultGroup) {
                        handleStats(result, resultGroup);
                    }

                    public void handleStats(GameTypeUserInfowrapper result, Object... resultGroup) {
                        // Counts default to 0 and the rate to 0.00% when the reply or either count
                        // is null, or when the total is 0, which also avoids dividing by zero.
                        // Example: 3 wins of 8 games gives 3 * 1.0 / 8 * 100 = 37.5, shown as
                        // 37.50%; the 1.0 forces floating-point division, since 3 / 8 in ints is
                        // 0.
                        double rate = 0;
                        int totalGame = 0;
                        int winGame = 0;
                        if (result != null && result.gameTypeUserInfo != null && result.gameTypeUserInfo.totalGameCount != null && result.gameTypeUserInfo.winGameCount != null) {
                            if (result.gameTypeUserInfo.totalGameCount != 0) {
                                winGame = result.gameTypeUserInfo.winGameCount.intValue();
                                totalGame = result.gameTypeUserInfo.totalGameCount.intValue();
                                rate = winGame * 1.0 / totalGame * 100;
                            }
                        }
                        totalGamesText.setText(totalGame + "");
                        winGamesText.setText(winGame + "");
                        // %.2f uses the default locale, so the decimal separator can be a comma on
                        // some devices.
                        winRateText.setText(String.format("%.2f", rate) + "%");
                    }

                    // Errors are ignored and the three stat views keep whatever text they had.
                    @Override
                    public void onError(int errNo, String errMsg, Object... group) {

                    }
                },
                1, UserPrefs.getUserIdAsLong());
    }

    private void openMarket() {
        // Builds a market: URI for this app's own package name, and the intent is flagged
        // NEW_TASK.
        String marketUrl = "market://details?id=" + getActivity().getPackageName();
        Uri uri = Uri.parse(marketUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "未安装应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void openFeedback() {
        // The host name is read from BaseApp at call time while the path is fixed; UiUtils.openUrl
        // decides how this custom scheme is opened.
        String url = String.format("mctp://%s/article/app/4.html", BaseApp.getInstance().getHostName());
        UiUtils.openUrl(getActivity(), url);
    }

    private void joinQqGroup() {
        String key = "";
        if (!openUrl(key)) {
            Toast.makeText(getActivity(), "未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用给定的key拼出链接并尝试打开
     *
     * @param key
     *            拼接到链接中的key
     * @return 返回true表示打开成功，返回false表示打开失败
     */
    public boolean openUrl(String key) {
        // The intent has only data, no action or component, and any exception from startActivity,
        // not only ActivityNotFoundException, turns into a false result.
        Intent intent = new Intent();
        intent.setData(Uri.parse("" + key));
        boolean opened = true;
        try {
            startActivity(intent);
        } catch (Exception e) {
            opened = false;
            return opened;
        }
        return opened;
    }

    @Override
    public void onClick(View view) {
        // Each id here was given this listener in bindViews; any other id falls to default and
        // does nothing.
        switch (view.getId()) {
            case R.id.user_layout:
                Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.btn_settings:
                Intent intent2 = new Intent(getActivity(), UserSettingsActivity.class);
                getActivity().startActivity(intent2);
                break;
            case R.id.rlayout_user_joinqq:
                joinQqGroup();
                break;
            case R.id.rlayout_user_good:
                openMarket();
                break;
            case R.id.rlayout_user_feedback:
                openFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiSuccess(int apiId, Api.ApiResult result) {
        // The ids are compared as raw numbers: 100 refreshes both the profile text and the
        // statistics, 103 only the profile text. Both need isAdded, because getString and
        // getActivity need an attached fragment, and dataReady, because the views exist only after
        // that.
        if (apiId == 100) {
            if (isAdded() && dataReady) {
                bindUserInfo();
                loadStats();
            }
        } else if (apiId == 103) {
            if (isAdded() && dataReady) {
                bindUserInfo();
            }
        }
    }

    @Override
    public void onApiError(int apiId, int errNo, String errStr) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can run before onCreate, when dataReady is still false, so nothing is touched then; once
        // the data is ready, each time the page becomes visible the profile and statistics are
        // reloaded.
        if (dataReady && isVisibleToUser) {
            bindUserInfo();
            loadStats();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in onCreate, so onApiSuccess stops reaching this
        // instance.
        Api.removeObserver(this);
    }

}
