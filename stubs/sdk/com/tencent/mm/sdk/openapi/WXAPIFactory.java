// Stand-in for the WeChat SDK (not served): the API it creates plays the WeChat app. It answers each request
// by starting the app's WXEntryActivity with the answer in the intent: a sign-in gives the code of the local
// account (system property stub.account, default "player"), a share succeeds.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

/**
 * Builds an in-process IWXAPI whose sendReq starts the app's WXEntryActivity itself with the
 * answer in the extras, where the WeChat SDK hands the request to the WeChat app. handleIntent
 * turns those extras back into a response.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                Intent answer = new Intent()
                        .setClassName(context.getPackageName(), "com.dallevex.social.loginshare.wechat.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("wx_type", req.getType())
                        .putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
                if (req instanceof SendAuth.Req) {
                    SendAuth.Req auth = (SendAuth.Req) req;
                    if (TextUtils.isEmpty(auth.scope)) {
                        return false;
                    }
                    answer.putExtra("wx_code", System.getProperty("stub.account", "player"))
                            .putExtra("wx_state", auth.state);
                } else {
                    WXMediaMessage message = ((SendMessageToWX.Req) req).message;
                    // WeChat takes thumbnails up to 32 KB.
                    if (message == null || message.mediaObject == null
                            || message.thumbData != null && message.thumbData.length > 32 * 1024) {
                        return false;
                    }
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_type")) {
                    return false;
                }
                BaseResp resp;
                // Type 1 is what SendAuth.Req.getType returns, so sign-ins come back as
                // SendAuth.Resp with code and state, and shares as a plain BaseResp.
                if (intent.getIntExtra("wx_type", 0) == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    auth.state = intent.getStringExtra("wx_state");
                    resp = auth;
                } else {
                    resp = new BaseResp();
                }
                resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
