// Stand-in for the Weibo SDK (not served): creates the share API, playing the Weibo app. A share is
// answered by bringing the sharing activity back (onNewIntent) with the result in the intent: 0 when the
// message has a text or a picture, else 2.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi();
    }

    static class ShareApi implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            WeiboMultiMessage message = request.multiMessage;
            boolean filled = message != null && (message.textObject != null && !TextUtils.isEmpty(message.textObject.text) || message.imageObject != null);
            activity.startActivity(new Intent(activity, activity.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("wb_errCode", filled ? 0 : 2));
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra("wb_errCode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("wb_errCode", 2);
            handler.onResponse(response);
            return true;
        }
    }
}
