/*
 * Sends WeChat login and share requests through the shared SocialEngine.wxApi, and the answers
 * come back asynchronously to WXEntryActivity.onResp. Before a share is sent, it stores the
 * analytics label and the target scene in WXEntryActivity's static fields, which is how the
 * response is matched to chat or timeline. A share builds either a webpage or an image message,
 * attaches an optional thumbnail kept under 32 KB and picks the scene from the platform.
 */
package com.dallevex.social.loginshare.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.dallevex.social.PlatformType;
import com.dallevex.social.ShareEntity;
import com.dallevex.social.ShareImageUtils;
import com.dallevex.social.SocialEngine;
import com.dallevex.social.loginshare.ShareHandler;
import com.jy.base.util.Analytics;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatShare extends ShareHandler {

	Context context;

	@Override
	public void init(Context context) {
		this.context = context;
		// Replaces any existing wxApi, whereas login only creates one when it is null.
		SocialEngine.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		SocialEngine.wxApi.registerApp("YOUR_WECHAT_APP_ID");

	}

	@Override
	public void login(Activity activity, String para) {
		if (SocialEngine.wxApi == null) {
			SocialEngine.wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
			SocialEngine.wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}

		SendAuth.Req req = new SendAuth.Req();
		// The result arrives as a SendAuth.Resp in WXEntryActivity.onResp and is reported with
		// code 10001.
		req.scope = "snsapi_userinfo";
		SocialEngine.wxApi.sendReq(req);

	}

	@Override
	public void share(Activity activity, PlatformType platform, ShareEntity share, int actionType, String eventLabel) {

		if (!SocialEngine.isAppInstalled(activity, "com.tencent.mm")) {
			Toast.makeText(activity, "微信未安装", Toast.LENGTH_SHORT).show();
		}

		Analytics.reportTimedEventWithParam(activity, 0, "event_share_wx_start", eventLabel);
		// Must be stored before sendReq, because onResp in another activity reads it.
		WXEntryActivity.eventLabel = eventLabel;

		WXMediaMessage msg = null;
		// 1001 builds a webpage message and 1002 an image message; any other actionType returns
		// without sending.
		if (actionType == 1001) {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = share.getTagUrl();
			msg = new WXMediaMessage(webpage);
			msg.title = share.getTitle();
			msg.description = share.getContent();
		} else if (actionType == 1002) {
			Bitmap shareBp = share.getShareBp();

			Bitmap scaleBp = ShareImageUtils.scaleAndCompress(shareBp, 512);
			Log.e("file", "sharebp" + shareBp.getByteCount());
			if (scaleBp == null)
				return;

			WXImageObject imgObj = new WXImageObject(scaleBp);

			msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

		}else{
			return;
		}
		Bitmap thumbBp = share.getThumbBp();// 缩略图
		if (thumbBp != null) {
			msg.thumbData = ShareImageUtils.bitmapToBytes(thumbBp, false);
			// Size is in whole kilobytes: a 40,000-byte thumbnail gives 39 and is recompressed
			// with limit 32, while 32,767 bytes gives 31 and is kept.
			int origi = msg.thumbData.length / 1024;
			Log.e("file", "origi" + origi);
			if (origi >= 32) {
				msg.thumbData = ShareImageUtils.compressForShare(thumbBp, 32);
				origi = msg.thumbData.length / 1024;
				Log.e("file size:", "0thumbbp" + origi);
			} else
				Log.e("file size:", "1thumbbp" + origi);

			if (thumbBp != null && !thumbBp.isRecycled()) {
				// The entity's thumbnail bitmap is recycled once its bytes are taken, so it cannot
				// be drawn again afterwards.
				thumbBp.recycle();
			}

		} else {
			msg.thumbData = null;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "boardgame" + System.currentTimeMillis();
		req.message = msg;

		// The scene decides whether WXEntryActivity reports the result as WEIXIN (0) or
		// WEIXIN_CIRCLE (1).
		if (platform == PlatformType.WEIXIN) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
			WXEntryActivity.shareScene = 0;
		} else if (platform == PlatformType.WEIXIN_CIRCLE) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			WXEntryActivity.shareScene = 1;// 朋友圈分享
		}
		SocialEngine.wxApi.sendReq(req);
	}
}
