/*
 * Implements QQ login and sharing to QQ and QZone on the Tencent SDK. init creates the Tencent
 * instance and the auth listener, and login then starts authorization. AuthListener stores the
 * token and openid and starts a profile request, and only UserInfoListener reports login success.
 * Shares build a parameter Bundle from the ShareEntity. All results go to SocialEngine with
 * request code 10001 for login and 10002 for share.
 */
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
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQShareHandler extends ShareHandler{

    /**
     * Created in init; login creates it only if it is still null.
     */
    Tencent tencent;
    QQShareHandler.AuthListener authListener;
    /**
     * Profile response set by UserInfoListener; the local UserInfo variable in AuthListener has
     * the same name but is a separate variable.
     */
    JSONObject userInfo = null;
    /**
     * Raw authorization response, kept so UserInfoListener can send it along with the profile.
     */
    JSONObject loginResult;
    Context context;
    Activity activity;

    @Override
    public void init(Context context) {
        this.context = context;
        // Replaces any earlier instance and listener on every call, including each dispatch from
        // SocialEngine.
        tencent = Tencent.createInstance("QQ_APP_ID",this.context);
        authListener = new AuthListener(this.context);
    }

    @Override
    public void login(Activity activity, String appId) {
        this.activity = activity;
        if (tencent == null) {
            tencent = Tencent.createInstance(appId, context);
        }
        if (authListener == null) {
            authListener =new AuthListener(context);
        }
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", authListener);
        } else {
            tencent.logout(activity);
            tencent.login(activity, "all", authListener);
        }
    }

    @Override
    public void share(final Activity activity,final PlatformType platformType, ShareEntity shareEntity, int shareType, final String eventParam){
        // A missing QQ only shows a toast; the share attempt still continues below.
        if (!SocialEngine.isAppInstalled(activity, "com.tencent.mobileqq")) {
            Toast.makeText(activity, "QQ未安装", Toast.LENGTH_SHORT).show();
        }
        Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qq_start", eventParam);
        // Platform types other than QQ and QZONE fall through with no share and no callback.
        if (platformType == PlatformType.QQ) {
            Bundle params = new Bundle();
            // Type 1002 sends the local file path from shareTagBitmap. Any other type is a link
            // share that returns silently unless url, title and content are all non-null.
            if (shareType == 1002) {
                params.putInt("req_type", 5); // image share
                String shareTag = shareEntity.getShareTagBitmap();
                if (!TextUtils.isEmpty(shareTag)) {
                    params.putString("imageLocalUrl", shareTag);
                }
            } else {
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

            // Success and failure also log analytics events; a cancel logs none.
            tencent.shareToQQ(activity, params, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qq_success", eventParam);
                    SocialEngine.notifySuccess(PlatformType.QQ, 10002, response, null);
                }

                @Override
                public void onError(UiError e) {
                    Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qq_FAILED", eventParam);
                    SocialEngine.notifyError(PlatformType.QQ, 10002, e.errorCode, e.errorMessage);
                }

                @Override
                public void onCancel() {
                    SocialEngine.notifyCancel(PlatformType.QQ, 10002);
                }
            });
        } else if(platformType == PlatformType.QZONE) {
            // QZone makes the same shareToQQ call with the link request type, but requires only
            // url and title, so content may be null.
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

            tencent.shareToQQ(activity, params, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qzone_success", eventParam);
                    SocialEngine.notifySuccess(PlatformType.QZONE, 10002, response, null);
                }

                @Override
                public void onError(UiError e) {
                    Analytics.reportTimedEventWithParam(activity, 0L, "event_share_qzone_FAILED", eventParam);
                    SocialEngine.notifyError(PlatformType.QZONE, 10002, e.errorCode, e.errorMessage);
                }

                @Override
                public void onCancel() {
                    SocialEngine.notifyCancel(PlatformType.QZONE, 10002);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls the same static Tencent hook that SocialEngine.onActivityResult calls directly
        // rather than through this handler.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    /**
     * Handles the result of tencent.login. On success it only starts the profile request, so
     * listeners learn of a successful login later, from UserInfoListener.
     */
    public class AuthListener implements IUiListener {

        Context context;

        public AuthListener(Context context) {
            this.context = context;
        }

        @Override
        public void onComplete(Object response) {
            // A response that is not a JSONObject throws here, outside the try. A missing key
            // throws JSONException, reported to the listeners as a login error.
            loginResult = (JSONObject) response;
            try {
                String token = loginResult.getString("access_token");
                String expires = loginResult.getString("expires_in");
                String openId = loginResult.getString("openid");
                // Token and openid are set first so that the QQToken handed to UserInfo carries
                // them.
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
                UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
                userInfo.getUserInfo(new QQShareHandler.UserInfoListener());
            } catch (Exception e) {
                e.printStackTrace();
                SocialEngine.notifyError(PlatformType.QQ, 10001, 0, e.getMessage());
            }

        }

        @Override
        public void onError(UiError e) {
            SocialEngine.notifyError(PlatformType.QQ, 10001, e.errorCode, e.errorMessage);
        }

        @Override
        public void onCancel() {
            SocialEngine.notifyCancel(PlatformType.QQ, 10001);
        }
    }


    public class UserInfoListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A failed cast is caught and only printed, so no listener hears of it.
            try {
                userInfo = (JSONObject) response;
                // data carries loginResult from AuthListener, and extra carries the user info.
                SocialEngine.notifySuccess(PlatformType.QQ, 10001, loginResult, userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            // Errors and cancels while fetching the profile are reported as login events with code
            // 10001.
            SocialEngine.notifyError(PlatformType.QQ, 10001, e.errorCode, e.errorMessage);
        }

        @Override
        public void onCancel() {
            SocialEngine.notifyCancel(PlatformType.QQ, 10001);
        }
    }
}
