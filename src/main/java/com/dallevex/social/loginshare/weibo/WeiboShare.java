/*
 * Runs Weibo login and share through the Weibo SDK. Login is a two-step chain. First, SSO
 * authorization, whose result the hosting activity must forward through onActivityResult, yields a
 * token bundle. Then that token is used for an asynchronous users/show request, and only a
 * non-empty reply triggers SocialEngine.notifySuccess with the bundle and the user JSON. Failures
 * at either step are reported as errors, and a cancelled authorization as cancel, with code 10001.
 * Sharing sends the link as text plus an optional image, and only when the Weibo app is installed.
 */
package com.dallevex.social.loginshare.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallevex.social.PlatformType;
import com.dallevex.social.ShareEntity;
import com.dallevex.social.SocialEngine;
import com.dallevex.social.loginshare.ShareHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class WeiboShare extends ShareHandler {

	AuthInfo authInfo;

	String pendingUrl, pendingText, pendingTitle;

	Context context;

	SsoHandler ssoHandler;

	public String userInfoJson;

	public Object authBundle;

	@Override
	public void init(Context context) {
		this.context = context;
		// init must run before login or share, because it creates the shared weiboApi and the
		// AuthInfo that login hands to SsoHandler.
		SocialEngine.weiboApi = WeiboShareSDK.createWeiboAPI(this.context, "YOUR_WEIBO_APP_KEY");
		SocialEngine.weiboApi.registerApp();
		authInfo = new AuthInfo(this.context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}

	@Override
	public void login(Activity activity, String para) {
		pendingUrl = pendingText = pendingTitle = null;
		// Each login gets a new SsoHandler; onActivityResult forwards to the latest one and does
		// nothing before the first login.
		ssoHandler = new SsoHandler(activity, authInfo);
		ssoHandler.authorize(new AuthListener());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	public class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle bundle) {
			// Stored first because userInfoListener passes it to notifySuccess when the user
			// request returns.
			authBundle = bundle;
			mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
			long uid = 0;
			// If the uid is not numeric, the stack trace is printed and uid 0 is sent in the
			// request.
			try {
				uid = Long.parseLong(mAccessToken.getUid());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			WeiboParameters requestParams = new WeiboParameters("YOUR_WEIBO_APP_KEY");
			requestParams.put("uid", uid);
			requestWithAccessToken("https://api.weibo.com/2/users/show.json", requestParams, "GET", userInfoListener);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			SocialEngine.notifyError(PlatformType.SINA_WB, 10001, 0, e.getMessage());
		}

		@Override
		public void onCancel() {
			SocialEngine.notifyCancel(PlatformType.SINA_WB, 10001);
		}

	}

	protected Oauth2AccessToken mAccessToken;

	/**
	 * Adds the access token and runs the request on AsyncWeiboRunner. If the token is null, the
	 * url or method is empty, or parms or listener is null, nothing is sent and no listener is
	 * called.
	 */
	protected void requestWithAccessToken(String api, WeiboParameters parms, String httpMethod, RequestListener listener) {
		if (mAccessToken != null && !TextUtils.isEmpty(api) && parms != null && !TextUtils.isEmpty(httpMethod) && listener != null) {
			parms.put("access_token", mAccessToken.getToken());
			new AsyncWeiboRunner(context).requestAsync(api, parms, httpMethod, listener);
		}
	}

	private RequestListener userInfoListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			// An empty reply reports nothing, neither success nor error.
			if (!TextUtils.isEmpty(response)) {
				userInfoJson = response;
				SocialEngine.notifySuccess(PlatformType.SINA_WB, 10001, authBundle, userInfoJson);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			SocialEngine.notifyError(PlatformType.SINA_WB, 10001, 0, e.getMessage());
		}
	};

	@Override
	public void share(Activity activity, PlatformType platform, ShareEntity share, int actionType, String eventLabel) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		String url = share.getTagUrl();
		// The URL is sent as the post text; an empty URL leaves the message without text.
		if (!TextUtils.isEmpty(url)) {
			TextObject textObject = new TextObject();
			textObject.text = url;
			weiboMessage.textObject = textObject;
		}

		Bitmap shareBp = share.getShareBp();
		if (shareBp != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(shareBp);
			weiboMessage.imageObject = imageObject;

		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// Without the Weibo app, the request is not sent and the passed activity is finished after
		// the toast.
		if (SocialEngine.isAppInstalled(activity, "com.sina.weibo")) {
			SocialEngine.weiboApi.sendRequest(activity, request);
		} else {
			Toast.makeText(activity, "请安装微博客户端", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

}
