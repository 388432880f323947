/*
 * Signs the user in through QQ, WeChat or Weibo. Each button checks the network, shows a progress
 * dialog and starts the platform login through SocialEngine. The platform's answer comes back to
 * onShareEvent, which pulls out token, id, nickname, avatar and gender, stores avatar, sex and
 * login type in UserPrefs and hands the rest to LoginManager. The activity registers as Api
 * observer and SocialEngine listener in onCreate and removes both in onDestroy; the login outcome
 * arrives as Api action 100, which closes the page on success or shows the error.
 */
package com.dallevex.boardgame.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.UserApi;
import com.dallevex.boardgame.ui.login.loginentity.QqUserInfo;
import com.dallevex.boardgame.ui.login.loginentity.WXRespone;
import com.dallevex.boardgame.ui.login.loginentity.WeiboUserInfo;
import com.dallevex.boardgame.util.UiUtils;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.social.PlatformType;
import com.dallevex.social.SocialEngine;
import com.dallevex.social.ShareCallback;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.ui.BaseActivity;
import com.jy.base.util.LogUtils;
import com.jy.base.util.NetworkUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity implements ShareCallback, Api.ApiObserver {

	TextView ruleInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();

		Api.addObserver(this);
		SocialEngine.addListener(this);
	}

	private void initViews() {
		ruleInfoView = (TextView) findViewById(R.id.txt_rule_info);
		// The label is built from three parts appended in order: the prefix text, a clickable span
		// and the closing bracket.
		ruleInfoView.setText("登录代表你已阅读并同意《");
		SpannableString ss = new SpannableString("用户协议和隐私条款");
		// The span covers the whole agreement text, from 0 to its length, and draws it in
		// 0xffe0a486 with an underline.
		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xffe0a486);
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				// The agreement link uses the mctp scheme with the host name from BaseApp, so it
				// follows whatever host the app is set to.
				String url = String.format("mctp://%s/article/app/7.html", BaseApp.getInstance().getHostName());
				UiUtils.openUrl(LoginActivity.this, url);
			}
		}, 0, "用户协议和隐私条款".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight keeps a colored box from flashing over the text when the link is
		// tapped.
		ruleInfoView.setHighlightColor(Color.TRANSPARENT);
		ruleInfoView.append(ss);
		ruleInfoView.append("》");
		// LinkMovementMethod is what passes taps on to the ClickableSpan; without it the link does
		// nothing.
		ruleInfoView.setMovementMethod(LinkMovementMethod.getInstance());

		UiUtils.addPressScaleEffect(findViewById(R.id.img_weixin));
		UiUtils.addPressScaleEffect(findViewById(R.id.img_qq));
		UiUtils.addPressScaleEffect(findViewById(R.id.img_weibo));
	}

	public void wxlogin(View view) {
		if (!NetworkUtil.isNetworkConnected(LoginActivity.this)) {
			Toast.makeText(getApplicationContext(), "请连接网络",
					Toast.LENGTH_SHORT).show();
		} else if (SocialEngine.isAppInstalled(this,"com.tencent.mm")) {
			// The dialog with id 0 stays up until a callback, an Api result or an error path calls
			// hideDialog(0).
			displayDialog(0, null, "正在登录...");
			SocialEngine.login(this, "YOUR_WECHAT_APP_ID", PlatformType.WEIXIN);
		}else{
			Toast.makeText(this, "请下载微信客户端", Toast.LENGTH_SHORT).show();
		}
	}

	public void qqlogin(View view) {
		if (!NetworkUtil.isNetworkConnected(LoginActivity.this)) {
			Toast.makeText(getApplicationContext(), "请连接网络",
					Toast.LENGTH_SHORT).show();
		} else {
			displayDialog(0, null, "正在登录...");
			SocialEngine.login(this, "YOUR_QQ_APP_ID", PlatformType.QQ);
		}
	}

	public void wblogin(View view) {
		if (!NetworkUtil.isNetworkConnected(LoginActivity.this)) {
			Toast.makeText(getApplicationContext(), "请连接网络",
					Toast.LENGTH_SHORT).show();
		} else {
			displayDialog(0, null, "正在登录...");
			SocialEngine.login(this, "YOUR_WEIBO_APP_KEY", PlatformType.SINA_WB);
		}
	}

	@Override
	protected void onDestroy() {
		Api.removeObserver(this);
		SocialEngine.removeListener(this);

		super.onDestroy();
	}

	@Override
	public void onShareError(PlatformType platform, int action, int errorCode, String errorInfo) {
		hideDialog(0);
	}

	@Override
	public void onShareResult(PlatformType platform, int action) {
		hideDialog(0);
	}

	@Override
	public void onShareEvent(PlatformType platform, int action, Object request, Object result) {
		// Only action 10001 is acted on; its objects differ by platform: two JSONObjects for QQ, a
		// BaseResp for WeChat, and a Bundle plus a String for Weibo.
		if (action == 10001 && platform == PlatformType.QQ) {
			handleQqLogin((JSONObject) request, (JSONObject) result);
		} else if (action == 10001 && platform == PlatformType.WEIXIN) {
			BaseResp response = (BaseResp) request;
			// Denied, cancelled and any other WeChat code close the dialog; only ERR_OK carrying a
			// SendAuth.Resp goes on, with its authorization code.
			switch (response.errCode) {
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					hideDialog(0);
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					hideDialog(0);
					break;
				case BaseResp.ErrCode.ERR_OK:
					if (response instanceof SendAuth.Resp) {
						handleWxLogin(((SendAuth.Resp) response).code);
					}
					break;
				default:
					hideDialog(0);
					break;
			}
		} else if (action == 10001 && platform == PlatformType.SINA_WB) {
			handleWeiboLogin((Bundle) request, (String) result);
		}
	}

	private void handleQqLogin(JSONObject tokenJson, JSONObject userJson) {
		// Returns without logging in when either JSON is missing or the token JSON has no keys.
		if (tokenJson == null || userJson == null || (tokenJson != null && tokenJson.length() == 0)) {
			return;
		}

		String token = null;
		String openId = null;
		String figureUrl = null;
		String nickname = null;
		String gender = null;
		try {
			// getString throws if access_token or openid is absent, which lands in the catch below
			// and closes the dialog.
			token = tokenJson.getString("access_token");
			openId = tokenJson.getString("openid");
			QqUserInfo userInfo = QqUserInfo.fromJson(userJson);

			if (userInfo != null) {
				if (userInfo.figureUrlQq2 != null) {
					figureUrl = userInfo.figureUrlQq2;
				}

				if (userInfo.gender != null) {
					gender = userInfo.gender;
					// Sex is stored as "2" only for "女"; "男" and any other value store "1", and a
					// missing gender leaves the stored sex unchanged.
					if (gender.equals("男")) {
						UserPrefs.setSex("1");
					} else if (gender.equals("女")) {
						UserPrefs.setSex("2");
					} else {
						UserPrefs.setSex("1");
					}
				}
				if (userInfo.nickname != null) {
					nickname = userInfo.nickname;
					// Names over 12 characters are cut to their first 11, so a 15-character name
					// keeps characters 0 to 10.
					if (nickname.length() > 12) {
						nickname = nickname.substring(0, 11);
					}
				}
			}

			UserPrefs.setQqHeadUrl(figureUrl);
			UserPrefs.setLoginType("1");
			LogUtils.logger.debug("第三方登录" + nickname + figureUrl + UserPrefs.getQqHeadUrl());
			LogUtils.logger.debug("QQ的OpenId " + openId + "  " + userJson.toString());

			// The login type "1" here matches the one saved by setLoginType above; WeChat pairs
			// "2" and Weibo "3" the same way.
			LoginManager.getInstance().login(this, "1", "YOUR_QQ_APP_ID", token, openId, nickname);
		} catch (Exception e) {
			hideDialog(0);
			e.printStackTrace();
		}
	}

	private void handleWxLogin(String code) {
		if (code != null) {
			// WeChat login takes two requests: the code is exchanged for openid and access_token,
			// which then fetch the user info; an error at either step closes the dialog and no
			// login is made.
			UserApi.getWxAccessToken(code, new Api.ApiListener() {

				@Override
				public void onSuccess(Api.ApiResult apiResult, Object[] extra) {
					WXRespone tokenResponse = (WXRespone) apiResult;

					final String openId = tokenResponse.openid;
					final String accessToken = tokenResponse.access_token;
					UserApi.getWxUserInfo(new Api.ApiListener() {
						@Override
						public void onSuccess(Api.ApiResult apiResult, Object[] extra) {
							WXRespone userinfo = (WXRespone) apiResult;
							String nickname = null;
							String headimgurl = userinfo.headimgurl;
							if (userinfo.nickname != null) {
								nickname = userinfo.nickname;
								if (nickname.length() > 12) {
									nickname = userinfo.nickname.substring(0, 11);
								}
							}
							UserPrefs.setWxHeadUrl(headimgurl);
							UserPrefs.setLoginType("2");
							LogUtils.logger.debug("第三方登录" + nickname + headimgurl + UserPrefs.getWxHeadUrl());
							LogUtils.logger.debug("WX的OpenId " + openId);
							// WeChat's numeric sex is stored as its decimal text, so 2 becomes
							// "2", with no mapping like the QQ and Weibo branches.
							UserPrefs.setSex(Integer.toString(userinfo.sex));
							LoginManager.getInstance().login(LoginActivity.this, "2",
									"YOUR_WECHAT_APP_ID", accessToken, openId, nickname);
						}

						@Override
						public void onError(int errorCode, String error, Object... extra) {
							hideDialog(0);
						}

						@Override
						public boolean isCanceled() {
							return false;
						}
					}, accessToken, openId);
				}

				@Override
				public void onError(int errorCode, String error, Object... extra) {
					hideDialog(0);
				}

				@Override
				public boolean isCanceled() {
					return false;
				}
			});

		}
	}

	private void handleWeiboLogin(Bundle request, String result) {

		if (request != null && result != null) {
			// The Bundle from the Weibo SDK is parsed into a token; an invalid session closes the
			// dialog and stops.
			com.sina.weibo.sdk.auth.Oauth2AccessToken accessToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(request);
			if (accessToken.isSessionValid()) {
				// 获取token/uid
				String token = accessToken.getToken();
				long tokenId = 0;
				try {
					// A uid that is not a number leaves tokenId at 0, so uid becomes "0"; "12345"
					// stays "12345".
					tokenId = Long.parseLong(accessToken.getUid());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String uid = String.valueOf(tokenId);
				WeiboUserInfo weiboUserInfo = WeiboUserInfo.fromJson(result);
				String figureUrl = null;
				String gender = null;
				String nickname = null;
				if (weiboUserInfo != null) {
					if (weiboUserInfo.avatarUrl != null) {
						figureUrl = weiboUserInfo.avatarUrl;
					}
					if (weiboUserInfo.gender != null) {
						gender = weiboUserInfo.gender;
						// Weibo gives gender as "m" or "f"; "f" stores "2", and anything else
						// stores "1".
						if (gender.equals("m")) {
							UserPrefs.setSex("1");
						} else if (gender.equals("f")) {
							UserPrefs.setSex("2");
						} else {
							UserPrefs.setSex("1");
						}
					}

					if (weiboUserInfo.screenName != null) {
						nickname = weiboUserInfo.screenName;
						if (nickname.length() > 12) {
							nickname = nickname.substring(0, 11);
						}
					}
				}
				UserPrefs.setWbHeadUrl(figureUrl);
				UserPrefs.setLoginType("3");
				LogUtils.logger.debug("第三方登录" + nickname + figureUrl + UserPrefs.getWbHeadUrl());
				LogUtils.logger.debug("微博的tokenId " + tokenId + "  " + result + nickname + figureUrl);
				LoginManager.getInstance().login(this, "3", "YOUR_WEIBO_APP_KEY", token, uid, nickname);
			} else {
				hideDialog(0);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SocialEngine.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onApiSuccess(int actionId, Api.ApiResult apiResult) {
		// Action 100, marked in the code as login success, closes the dialog and the page; other
		// actions are ignored here.
		if (actionId == 100) { // 登陆成功
			hideDialog(0);
			finish();
		}
	}

	@Override
	public void onApiError(int actionId, int errorCode, String errorInfo) {
		if (actionId == 100) { // 登陆失败
			// The toast shows the error text followed straight by the code, so "failed" with 500
			// reads "failed500"; actions 100 and 104 are handled alike.
			Toast.makeText(this, errorInfo + errorCode, Toast.LENGTH_LONG).show();
			hideDialog(0);
		}
		if (actionId == 104) {
			Toast.makeText(this, errorInfo + errorCode, Toast.LENGTH_LONG).show();
			hideDialog(0);
		}
	}

	@Override
	public void onBackPressed() {
		// Notifies Api observers of action 102 with a null result before the page closes.
		Api.notifySuccess(102, null);
		super.finish();
	}
}
