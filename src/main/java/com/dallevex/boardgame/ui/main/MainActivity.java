package com.dallevex.boardgame.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.ui.home.HomeFragment;
import com.dallevex.boardgame.ui.contact.ContactFragment;
import com.dallevex.boardgame.ui.home.MineFragment;
import com.dallevex.boardgame.ui.im.RongIMHelper;
import com.dallevex.boardgame.ui.widget.CustomViewPager;
import com.dallevex.boardgame.util.PrefsHelper;
import com.jy.base.ui.BaseFragmentActivity;
import com.jy.base.util.LogUtils;
import com.jy.base.util.StringUtils;
import com.tencent.bugly.beta.Beta;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, IUnReadMessageObserver {

    private CustomViewPager viewPager;
    private CheckBox gameCheck;
    private CheckBox imCheck;
    private CheckBox mineCheck;
    private TextView gameLabel;
    private TextView imLabel;
    private TextView mineLabel;
    private TextView unreadCountView;

    private HomeFragment gameFragment;
    private ContactFragment contactFragment;
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    private String roomId;

    private int backPressCount;
    private Runnable exitRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 移除系统恢复的旧 fragment
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null && fm != null) {
                        try {
                            fm.beginTransaction().remove(f).commit();
                        } catch (NullPointerException e) {

                        }
                    }
                }
            }
        }

        exitRunnable = new Runnable() {
            @Override
            public void run() {
                backPressCount = 0;
            }
        };

        setDefaultState(isAppActive() ? 2 : 1);
        setContentView(getRootView());
        Beta.checkUpgrade(false, false);
        roomId = getIntent().getStringExtra("extra_string_room_id");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        roomId = null;
        if (intent != null) {
            roomId = intent.getStringExtra("extra_string_room_id");
            if (!StringUtils.isBlank(roomId)&&gameFragment!=null) {
                gameFragment.setLaunchRoomId(roomId);
            }
        }
    }

    @Override
    public void onStepDone(int stepFlag, int done, int total) {
        if (done == total) {
            switchState(2);
        }
    }

    @Override
    public View getStateView(int state) {
        if (state == 2) {
            return getLayoutInflater().inflate(R.layout.activity_main_fragment, null);
        } else {
            return super.getStateView(state);
        }
    }

    @SuppressWarnings("all")
    @Override
    public void onStateSwitched(int oldState, int newState) {
        if (newState == 2) {
            View rootView = getViewForState(2);
            assert rootView != null;
            viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(0, false);
            viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            gameCheck.setChecked(true);
                            imCheck.setBackgroundResource(R.drawable.icon_talk_normal_left);
                            mineCheck.setChecked(false);
                            gameLabel.setTextColor(Color.parseColor("#ea8c4d"));
                            imLabel.setTextColor(Color.parseColor("#bbbbbb"));
                            mineLabel.setTextColor(Color.parseColor("#bbbbbb"));
                            break;
                        case 1:
                            gameCheck.setChecked(false);
                            imCheck.setBackgroundResource(R.drawable.icon_talk_press);
                            mineCheck.setChecked(false);
                            gameLabel.setTextColor(Color.parseColor("#bbbbbb"));
                            imLabel.setTextColor(Color.parseColor("#ea8c4d"));
                            mineLabel.setTextColor(Color.parseColor("#bbbbbb"));
                            break;
                        case 2:
                            gameCheck.setChecked(false);
                            imCheck.setBackgroundResource(R.drawable.icon_talk_normal_right);
                            mineCheck.setChecked(true);
                            gameLabel.setTextColor(Color.parseColor("#bbbbbb"));
                            imLabel.setTextColor(Color.parseColor("#bbbbbb"));
                            mineLabel.setTextColor(Color.parseColor("#ea8c4d"));
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            gameCheck = (CheckBox) rootView.findViewById(R.id.game_check);
            imCheck = (CheckBox) rootView.findViewById(R.id.im_check);
            mineCheck = (CheckBox) rootView.findViewById(R.id.mine_check);
            gameLabel = (TextView) rootView.findViewById(R.id.game_txt);
            imLabel = (TextView) rootView.findViewById(R.id.im_txt);
            mineLabel = (TextView) rootView.findViewById(R.id.mine_txt);
            unreadCountView = (TextView) rootView.findViewById(R.id.unread_msg_count);

            rootView.findViewById(R.id.bm_game_layout).setOnClickListener(this);
            rootView.findViewById(R.id.bm_im_layout).setOnClickListener(this);
            rootView.findViewById(R.id.bm_mine_layout).setOnClickListener(this);

            registerUnreadObserver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getHandler().removeCallbacks(exitRunnable);
        unregisterUnreadObserver();
        RongIMHelper.disconnect();
        if (!PrefsHelper.getReceiveNotificationMessage(this)) {
            RongIMHelper.logout();
        }
    }

    @Override
    public void onBackPressed() {
        if (++backPressCount == 2) {
            finish();
        } else {
            Toast.makeText(this, "再按一次退出...", Toast.LENGTH_SHORT).show();
            getHandler().postDelayed(exitRunnable, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bm_game_layout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.bm_im_layout:
                viewPager.setCurrentItem(1);
                break;
            case R.id.bm_mine_layout:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onCountChanged(int unReadMsgCount) {
        if (unreadCountView != null) {
            if (unReadMsgCount > 0) {
                unreadCountView.setText(unReadMsgCount > 9 ? "9+" : String.valueOf(unReadMsgCount));
                unreadCountView.setVisibility(View.VISIBLE);
            } else {
                unreadCountView.setVisibility(View.GONE);
            }
        }
    }

    private void registerUnreadObserver() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().addUnReadMessageCountChangedObserver(this, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PRIVATE);
        }

    }

    private void unregisterUnreadObserver() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
        }

    }

    public void refreshContacts() {
        if (contactFragment != null) {
            if (PrefsHelper.getMessageInit(this)) {
                getRegistry().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactFragment.configureConversationList(true);
                    }
                }, 2000);
                PrefsHelper.setMessageInit(this, false);
            } else {
                contactFragment.configureConversationList(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
           if(gameFragment!=null){
               gameFragment.clickRoom6();
           }
        } else if (requestCode == 2) {
           if(gameFragment!=null){
               gameFragment.createRoom(1);
           }
        }
    }


    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        gameFragment = HomeFragment.newInstance(roomId);
                        fragment = gameFragment;
                        break;
                    case 1:
                        contactFragment = new ContactFragment();
                        fragment = contactFragment;
                        break;
                    case 2:
                        fragment = new MineFragment();
                        break;
                }
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    public static void launch(Context context, String roomId) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!LogUtils.isEmpty(roomId)) {
            intent.putExtra("extra_string_room_id", roomId);
        }
        context.startActivity(intent);
    }
}
