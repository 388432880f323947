/*
 * Receives the WeChat SDK's callbacks for login and share requests, turns each response into a
 * SocialEngine success, cancel or error notification and then closes itself. When
 * SocialEngine.wxApi is still null it creates and registers it here. Both the launching intent and
 * any later one go through handleIntent, which calls back onReq or onResp. For shares it reads the
 * static shareScene and eventLabel that WeChatShare.share set before sending, so the result is
 * reported for the chat or timeline target chosen there.
 */
package com.dallevex.social.loginshare.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallevex.social.PlatformType;
import com.dallevex.social.SocialEngine;
import com.jy.base.util.Analytics;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * WeChatShare.share sets this to 0 for a chat share or 1 for a timeline share, and it is -1
	 * until the first share. It is static so it outlives the activity that sent the request, and
	 * no response resets it.
	 */
	static int shareScene = -1;
	static String eventLabel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (SocialEngine.wxApi == null) {
			SocialEngine.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			SocialEngine.wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}

		SocialEngine.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the one WeChat just delivered.
		setIntent(intent);
		SocialEngine.wxApi.handleIntent(intent, this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onReq(BaseReq req) {
		// A request from WeChat is no login answer (that arrives in onResp): nothing is reported.
		switch (req.getType()) {
		default:
			break;
		}
		this.finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		// A denied login falls through into default, so it is reported like any unlisted error
		// code.
		case BaseResp.ErrCode.ERR_AUTH_DENIED: // -4
		default: // any other error, e.g. a share that failed to send
			// 10001 is passed for every login response and 10002 for every share response.
			if (resp instanceof SendAuth.Resp) {
				SocialEngine.notifyError(PlatformType.WEIXIN, 10001, 0, "weixin");
			} else {
				if (shareScene == 0) {// 微信
					Analytics.reportTimedEventWithParam(this, 0, "event_share_WX_FAILED", eventLabel);
					SocialEngine.notifyError(PlatformType.WEIXIN, 10002, 0, "weixin");

				} else if (shareScene == 1) {
					Analytics.reportTimedEventWithParam(this, 0, "event_share_pyq_FAILED", eventLabel);
					SocialEngine.notifyError(PlatformType.WEIXIN_CIRCLE, 10002, 1, "weixincircle");
				}
			}
			this.finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL: // -2
			if (resp instanceof SendAuth.Resp) {
				SocialEngine.notifyCancel(PlatformType.WEIXIN, 10001);
			} else {
				SocialEngine.notifyCancel(PlatformType.WEIXIN, 10002);
			}
			this.finish();
			break;
		case BaseResp.ErrCode.ERR_OK: // 0
			if (resp instanceof SendAuth.Resp) {
				SocialEngine.notifySuccess(PlatformType.WEIXIN, 10001, resp, "");
			} else {
				if (shareScene == 0) {
					Analytics.reportTimedEventWithParam(this, 0, "event_share_wx_success", eventLabel);
					SocialEngine.notifySuccess(PlatformType.WEIXIN, 10002, resp, "");

				} else if (shareScene == 1) {
					Analytics.reportTimedEventWithParam(this, 0, "event_share_pyq_success", eventLabel);
					SocialEngine.notifySuccess(PlatformType.WEIXIN_CIRCLE, 10002, resp, "");
				}
			}
			this.finish();
			break;
		}
		this.finish();
	}

}
