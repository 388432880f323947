package com.dallevex.boardgame;

import com.dallevex.boardgame.ui.im.RongIMHelper;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.BaseApp;
import com.jy.base.model.BaseModel;
import com.jy.base.util.ImageLoader;
import com.jy.base.util.LogUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imkit.RongIM;

/**
 * The app's start-up: step 0 restores the signed-in user, step 1 builds the image loader, step 2
 * starts Bugly (its upgrade check talks to the server the settings name), step 3 the IM kit.
 */
public class BoardGameCore extends BaseModel {
    private static final int STEP_COUNT = 4;

    public BoardGameCore(BaseApp app) {
        super(app);
    }

    @Override
    public void onSetup() {
        LogUtils.logger.info("BoardGameCore setup, channel " + app.getChannel());
    }

    @Override
    public void onStep(int step) {
        switch (step) {
            case 0:
                app.setCurrentUserId(UserPrefs.getUserIdAsLong());
                break;
            case 1:
                ImageLoader.getRequestManager(app);
                break;
            case 2:
                CrashReport.setServerUrl(app.getString(R.string.bugly_server_url));
                Bugly.init(app, app.getString(R.string.bugly_app_id), app.isDebug());
                break;
            case 3: // the IM kit: init, user info, conversation list clicks, chat plugins
                RongIM.init(app);
                RongIMHelper.initUserInfoProvider();
                RongIMHelper.initConversationListListener();
                RongIMHelper.replaceExtensionModule();
                break;
        }
    }

    @Override
    public int getStepMask() {
        return (1 << STEP_COUNT) - 1;
    }

    @Override
    public int getStepCount() {
        return STEP_COUNT;
    }
}
