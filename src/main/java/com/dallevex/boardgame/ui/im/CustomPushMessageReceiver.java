/*
 * Customises how IM push notifications are handled when they arrive and when they are tapped. A
 * push for target "333" carries operation data, which is handed to RongIMHelper.handleOperation;
 * other pushes depend on the user's notification preference. A tap needs a logged-in user, and a
 * tap on target "222" opens the friend-application list.
 */
package com.dallevex.boardgame.ui.im;

import android.content.Context;
import android.widget.Toast;

import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.util.LogUtils;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class CustomPushMessageReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        // The push data of an operation push is parsed as JSON by handleOperation, and the method
        // returns true.
        if (pushNotificationMessage != null && "333".equals(pushNotificationMessage.getTargetId())) {
            LogUtils.logger.info("=============onNotificationMessageArrived targetId: " + pushNotificationMessage.getTargetId() + "  \n" +
                    "data:" + pushNotificationMessage.getPushData());
            RongIMHelper.handleOperation(pushNotificationMessage.getPushData());
            return true;
        }
        // The result is true exactly when PrefsHelper.getReceiveNotificationMessage returns false.
        return !PrefsHelper.getReceiveNotificationMessage(context);
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        // With no login, the tap is consumed after a toast.
        if (!UserPrefs.isLogin()) {
            Toast.makeText(context, "请先登录有画说", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (pushNotificationMessage != null) {
            LogUtils.logger.info("=============onNotificationMessageClicked targetId: " + pushNotificationMessage.getTargetId());
            if ("222".equals(pushNotificationMessage.getTargetId())) {
                RongIMHelper.openApplyFriendList(context);
                return true;
            }
        }


        // Any other tap returns false and is left to the base receiver.
        return false;
    }
}
