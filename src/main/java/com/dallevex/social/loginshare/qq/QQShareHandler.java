package com.dallevex.social.loginshare.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallevex.social.PlatformType;
import com.dallevex.social.SocialEngine;
import com.dallevex.social.ShareEntity;
import com.dallevex.social.loginshare.ShareHandler;
import com.jy.base.util.Analytics;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import org.json.JSONObject;

/**
 * Handles QQ login plus QQ and QZONE sharing. Outcomes reach SocialEngine listeners with request
 * code 10001 for login and 10002 for sharing.
 */
public class QQShareHandler extends ShareHandler{

    com.tencent.tauth.c tencent;
    QQShareHandler.AuthListener authListener;
    JSONObject userInfo = null;
    JSONObject loginResult;
    Context context;
    Activity activity;

    @Override
    public void init(Context context) {
        this.context = context;
        // init always rebuilds both fields from the literal "QQ_APP_ID", so the null checks in
        // login only apply when login runs without init.
        tencent = com.tencent.tauth.c.a("QQ_APP_ID",this.context);
        authListener = new AuthListener(this.context);
    }

    @Override
    public void login(Activity activity, String appId) {
        this.activity = activity;
        if (tencent == null) {
            tencent = com.tencent.tauth.c.a(appId, context);
        }
        if (authListener == null) {
            authListener =new AuthListener(context);
        }
        if (!tencent.a()) {
            tencent.a(activity, "all", authListener);
        } else {
            tencent.a(activity);
            tencent.a(activity, "all", authListener);
        }
    }

    @Override
    public void share(final Activity activity,final PlatformType platformType, ShareEntity shareEntity, int shareType, final String eventParam){
        // The toast does not stop the share. The start event is still reported and the request is
        // still sent.
        if (!SocialEngine.isAppInstalled(activity, "com.tencent.mobileqq")) {
            Toast.makeText(activity, "QQ未安装", Toast.LENGTH_SHORT).show();
        }
        Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qq_start", eventParam);
        if (platformType == PlatformType.QQ) {
            Bundle params = new Bundle();
            // Type 1002 passes a local file path as imageLocalUrl. Every other type is built as a
            // link share.
            if (shareType == 1002) {
                params.putInt("req_type", 5); // image share
                String shareTag = shareEntity.getShareTagBitmap();
                if (!TextUtils.isEmpty(shareTag)) {
                    params.putString("imageLocalUrl", shareTag);
                }
            } else {
                // If any field is null, this returns after the start event with no listener
                // callback.
                if (shareEntity.getTagUrl()==null
                        ||shareEntity.getTitle()==null
                        ||shareEntity.getContent()==null){
                    return;
                }
                params.putInt("req_type", 1);
                params.putString("targetUrl",shareEntity.getTagUrl());
                String shareTag = shareEntity.getShareTagBitmap();
                if (!TextUtils.isEmpty(shareTag)) {
                    params.putString("imageUrl",
                            shareTag);
                }
                params.putString("title",
                        shareEntity.getTitle());
                params.putString("summary",
                        shareEntity.getContent());
            }

            tencent.a(activity, params, new b() {
                @Override
                public void a(Object response) {
                    Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qq_success", eventParam);
                    // 10002 tags share outcomes, and 10001 is reserved for login.
                    SocialEngine.notifySuccess(PlatformType.QQ, 10002, response, null);
                }

                @Override
                public void a(d e) {
                    Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qq_FAILED", eventParam);
                    SocialEngine.notifyError(PlatformType.QQ, 10002, e.a, e.b);
                }

                @Override
                public void a() {
                    SocialEngine.notifyCancel(PlatformType.QQ, 10002);
                }
            });
        } else if(platformType == PlatformType.QZONE) {
            // QZONE always uses req_type 1 and requires only URL and title, so the summary may be
            // null.
            Bundle params = new Bundle();
            String shareTag = shareEntity.getShareTagBitmap();
            if (!TextUtils.isEmpty(shareTag)) {
                params.putString("imageUrl",shareTag);
            }
            if (shareEntity.getTagUrl()==null
                    || shareEntity.getTitle() == null) {
                return;
            }
            params.putInt("req_type", 1);
            params.putString("title", shareEntity.getTitle());
            params.putString("summary", shareEntity.getContent());
            params.putString("targetUrl", shareEntity.getTagUrl());

            tencent.a(activity, params, new b() {
                @Override
                public void a(Object response) {
                    Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qzone_success", eventParam);
                    SocialEngine.notifySuccess(PlatformType.QZONE, 10002, response, null);
                }

                @Override
                public void a(d e) {
                    Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qzone_FAILED", eventParam);
                    SocialEngine.notifyError(PlatformType.QZONE, 10002, e.a, e.b);
                }

                @Override
                public void a() {
                    SocialEngine.notifyCancel(PlatformType.QZONE, 10002);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        c.a(requestCode, resultCode, data, null);
    }

    public class AuthListener implements b {

        Context context;

        public AuthListener(Context context) {
            this.context = context;
        }

        @Override
        public void a(Object response) {
            // A response that is not a JSONObject throws here, outside the try. A missing key
            // throws JSONException, reported to the listeners as a login error.
            loginResult = (JSONObject) response;
            try {
                String token = loginResult.getString("access_token");
                String expires = loginResult.getString("expires_in");
                String openId = loginResult.getString("openid");
                tencent.a(token, expires);
                tencent.a(openId);
                // Login success is reported only after the user-info request answers, through
                // UserInfoListener.
                com.tencent.connect.a_2 userInfo = new com.tencent.connect.a_2(context, tencent.c());
                userInfo.a(new QQShareHandler.UserInfoListener());
            } catch (Exception e) {
                e.printStackTrace();
                SocialEngine.notifyError(PlatformType.QQ, 10001, 0, e.getMessage());
            }

        }

        @Override
        public void a(d e) {
            SocialEngine.notifyError(PlatformType.QQ, 10001, e.a, e.b);
        }

        @Override
        public void a() {
            SocialEngine.notifyCancel(PlatformType.QQ, 10001);
        }
    }


    public class UserInfoListener implements b {

        @Override
        public void a(Object response) {
            try {
                userInfo = (JSONObject) response;
                // data carries loginResult from AuthListener, and data1 carries the user info.
                SocialEngine.notifySuccess(PlatformType.QQ, 10001, loginResult, userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void a(d e) {
            SocialEngine.notifyError(PlatformType.QQ, 10001, e.a, e.b);
        }

        @Override
        public void a() {
            SocialEngine.notifyCancel(PlatformType.QQ, 10001);
        }
    }
}
