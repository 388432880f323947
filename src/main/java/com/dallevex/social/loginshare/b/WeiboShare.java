package com.dallevex.social.loginshare.b;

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
import com.sina.weibo.sdk.api.a.h;
import com.sina.weibo.sdk.api.a.l;
import com.sina.weibo.sdk.auth.b;
import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.d;
import com.sina.weibo.sdk.net.f;

/**
 * Handles Weibo login and share. Login reports success only after the user-info request returns,
 * so success listeners get both the auth bundle and the profile JSON.
 */
public class WeiboShare extends ShareHandler {

	com.sina.weibo.sdk.auth.a authInfo;

	String pendingUrl, pendingText, pendingTitle;

	Context context;

	SsoHandler ssoHandler;

	public String userInfoJson;

	public Object authBundle;

	@Override
	public void init(Context context) {
		this.context = context;
		SocialEngine.weiboApi = l.a(this.context, "YOUR_WEIBO_APP_KEY");
		SocialEngine.weiboApi.a();
		authInfo = new com.sina.weibo.sdk.auth.a(this.context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}

	@Override
	public void login(Activity activity, String para) {
		// Login starts with no pending share values, so nothing from an earlier share is carried
		// into it.
		pendingUrl = pendingText = pendingTitle = null;
		ssoHandler = new SsoHandler(activity, authInfo);
		ssoHandler.a(new AuthListener());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before the first login there is no handler, and the activity result is dropped.
		if (ssoHandler != null)
			ssoHandler.a(requestCode, resultCode, data);
	}

	public class AuthListener implements c {

		@Override
		public void a(Bundle bundle) {
			// Stored before the user-info request so the response listener can pass it along with
			// the profile.
			authBundle = bundle;
			mAccessToken = b.a(bundle);
			// If the string does not parse as a number, uid stays 0 and the request is still sent
			// with uid 0.
			long uid = 0;
			try {
				uid = Long.parseLong(mAccessToken.b());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			f requestParams = new f("YOUR_WEIBO_APP_KEY");
			requestParams.a("uid", uid);
			requestWithAccessToken("https://api.weibo.com/2/users/show.json", requestParams, "GET", userInfoListener);
		}

		@Override
		public void a(WeiboException e) {
			SocialEngine.notifyError(PlatformType.SINA_WB, 10001, 0, e.getMessage());
		}

		@Override
		public void a() {
			SocialEngine.notifyCancel(PlatformType.SINA_WB, 10001);
		}

	}

	protected b mAccessToken;

	protected void requestWithAccessToken(String api, f parms, String httpMethod, d listener) {
		// If there is no token or any argument is null or empty, no request is sent, and neither
		// success nor error is notified.
		if (mAccessToken != null && !TextUtils.isEmpty(api) && parms != null && !TextUtils.isEmpty(httpMethod) && listener != null) {
			parms.a("access_token", mAccessToken.c());
			new com.sina.weibo.sdk.net.a(context).a(api, parms, httpMethod, listener);
		}
	}

	private d userInfoListener = new d() {

		@Override
		public void a(String response) {
			// An empty response sends no notification at all.
			if (!TextUtils.isEmpty(response)) {
				userInfoJson = response;
				SocialEngine.notifySuccess(PlatformType.SINA_WB, 10001, authBundle, userInfoJson);
			}
		}

		@Override
		public void a(WeiboException e) {
			SocialEngine.notifyError(PlatformType.SINA_WB, 10001, 0, e.getMessage());
		}
	};

	@Override
	public void share(Activity activity, PlatformType platform, ShareEntity share, int actionType, String eventLabel) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// The text object carries only the tag URL. Title and content are not sent.
		String url = share.getTagUrl();
		if (!TextUtils.isEmpty(url)) {
			TextObject textObject = new TextObject();
			textObject.g = url;
			weiboMessage.a = textObject;
		}

		Bitmap shareBp = share.getShareBp();
		if (shareBp != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.a(shareBp);
			weiboMessage.b = imageObject;

		}

		h request = new h();
		// Transaction id is the current time in milliseconds.
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = weiboMessage;

		if (SocialEngine.isAppInstalled(activity, "com.sina.weibo")) {
			SocialEngine.weiboApi.a(activity, request);
		} else {
			Toast.makeText(activity, "请安装微博客户端", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

}
