/*
 * Static entry point for social login and sharing with Weibo, WeChat and QQ. Each share method
 * packs its arguments into a ShareEntity, sometimes saving a scaled bitmap to a file and storing
 * its path. It then calls dispatchShare, which takes a per-platform ShareHandler from a lazily
 * filled map and calls init and then share. Handlers report outcomes through notifySuccess,
 * notifyError and notifyCancel, which fan out to every registered ShareCallback. Web-page shares
 * use share type 1001 and image shares 1002.
 */
package com.dallevex.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.dallevex.social.loginshare.ShareHandler;
import com.dallevex.social.loginshare.weibo.WeiboShare;
import com.dallevex.social.loginshare.qq.QQShareHandler;
import com.dallevex.social.loginshare.wechat.WeChatShare;
import com.jy.base.util.LogUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SocialEngine {

    /**
     * One cached handler per platform type, filled by getHandler and registerHandler; WEIXIN and
     * WEIXIN_CIRCLE get separate WeChatShare instances, as do QQ and QZONE with QQShareHandler.
     */
    public static final Map<PlatformType, ShareHandler> platformHandlers = new HashMap<>();

    public static IWXAPI wxApi;

    public static IWeiboShareAPI weiboApi;

    /**
     * addListener, removeListener and the notify methods all lock the class, but the list is
     * public and can also be reached without that lock.
     */
    public static List<ShareCallback> listeners = new ArrayList<ShareCallback>();

    /**
     * Only SINA_WB, WEIXIN and QQ are handled, and any other type does nothing. Weibo reuses the
     * cached handler, WeChat uses a fresh WeChatShare that is never cached, and QQ caches its new
     * handler only if none is stored yet.
     */
    public static void login(Activity activity, String appId, PlatformType platformType) {
        ShareHandler handler;
        switch (platformType) {
            case SINA_WB:
                handler = (WeiboShare) getHandler(PlatformType.SINA_WB);
                handler.init(activity);
                handler.login(activity, appId);
                break;
            case WEIXIN:
                handler = new WeChatShare();
                handler.init(activity);
                handler.login(activity, appId);
                break;
            case QQ:
                handler = new QQShareHandler();
                // registerHandler keeps an existing entry, so when a QQ handler is already cached,
                // this login runs on a different instance from the one later shares use.
                registerHandler(PlatformType.QQ, handler);
                handler.init(activity);
                handler.login(activity, appId);
                break;
        }
    }

    /**
     * Scales the bitmap with a limit of 512, saves it to a file named ".share" and sends the path
     * as a QQ image share (type 1002). The scaled copy and the caller's bitmap are both recycled,
     * so the caller must not draw it afterwards. A null bitmap returns with no callback.
     */
    public static void shareImageToQQ(Activity activity, Bitmap bitmap, String eventParam){
        LogUtils.logger.info("SocialEngine-shareImageToQQ");
        ShareEntity entity = new ShareEntity();
        if (bitmap !=null ){
            Bitmap scaled = ShareImageUtils.scaleAndCompress(bitmap, 512);
            File file = ShareImageUtils.saveBitmapToFile(scaled,".share");
            Log.e("file", file.getAbsolutePath());
            if (!scaled.isRecycled()) {
                scaled.recycle();
            }
            entity.setShareTagBitmap(file.getAbsolutePath());
            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            dispatchShare(activity, PlatformType.QQ, entity, 1002, eventParam);
        }
    }

    /**
     * A given thumb is scaled with a limit of 100 and saved under a name built from the current
     * time in milliseconds. Without one, the launcher icon is decoded and saved unscaled. The
     * thumbnail travels as a file path, and the caller's thumb is recycled at the end.
     */
    public static void shareWebPage(Activity activity, final PlatformType type, String title, String linkUrl, String description, Bitmap thumb, String eventParam) {
        ShareEntity entity = new ShareEntity();
        entity.setTitle(title);
        entity.setTagUrl(linkUrl);
        entity.setContent(description);
        if (thumb!=null) {
            Bitmap scaled = ShareImageUtils.scaleAndCompress(thumb, 100);
            File file = ShareImageUtils.saveBitmapToFile(scaled,"share"+System.currentTimeMillis());
            Log.e("file", file.getAbsolutePath());
            if (!scaled.isRecycled()) {
                scaled.recycle();
            }
            entity.setShareTagBitmap(file.getAbsolutePath());
        } else {
            Bitmap tempBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            File file = ShareImageUtils.saveBitmapToFile(tempBitmap,"share"+System.currentTimeMillis());
            Log.e("file thumb", file.getAbsolutePath());
            entity.setShareTagBitmap(file.getAbsolutePath());
        }
        if (thumb != null){
            thumb.recycle();
        }
        dispatchShare(activity, type, entity, 1001, eventParam);
    }

    /**
     * The same bitmap goes in memory as both thumbnail and shared image and is not recycled; a
     * null bitmap sends nothing.
     */
    public static void shareImage(Activity activity, final PlatformType type, Bitmap bitmap, String eventParam) {
        LogUtils.logger.info("SocialEngine-shareTextToWX shareBp:" +bitmap);
        ShareEntity entity = new ShareEntity();
        if (bitmap !=null ){
            entity.setThumbBp(bitmap);
            entity.setShareBp(bitmap);
            dispatchShare(activity, type, entity, 1002, eventParam);
        }
    }

    /**
     * Returns without sharing or notifying when title or linkUrl is null or empty. The thumbnail
     * is an in-memory bitmap, with the launcher icon as fallback.
     */
    public static void shareWebPageWithThumb(Activity activity, PlatformType type, Bitmap bitmap, String title, String linkUrl, String description, String eventParam) {
        LogUtils.logger.info("SocialEngine-shareTextToWX shareBp:" +bitmap +", type:"+type.name()+", title:"+title+", linkUrl:"+linkUrl+", content:"+description);
        ShareEntity entity = new ShareEntity();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(linkUrl)){
            return;
        }
        if (bitmap == null){
            entity.setThumbBp(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
        } else{
            entity.setThumbBp(bitmap);
        }
        entity.setTitle(title);
        entity.setTagUrl(linkUrl);
        entity.setContent(description);
        dispatchShare(activity, type, entity, 1001, eventParam);
    }

    /**
     * Sends when there is a bitmap, text or both. The text goes in the tagUrl field, and the
     * bitmap is replaced by a copy scaled with a limit of 512.
     */
    public static void shareToWeibo(Activity activity, Bitmap bitmap, String text, String eventParam){
        ShareEntity entity = new ShareEntity();
        if (bitmap !=null || !TextUtils.isEmpty(text)){
            if (bitmap !=null) {
                bitmap = ShareImageUtils.scaleAndCompress(bitmap, 512);
                entity.setShareBp(bitmap);
            }
            entity.setTagUrl(text);
            dispatchShare(activity, PlatformType.SINA_WB, entity, 1001, eventParam);
        }
    }

    /**
     * init runs before every share, so the handler is set up again on each dispatch. getHandler
     * returns a handler only for the five types it lists.
     */
    public static void dispatchShare(Activity activity, PlatformType platformType, ShareEntity shareEntity, int shareType, String eventParam) {
        ShareHandler handler = getHandler(platformType);
        handler.init(activity);
        handler.share(activity, platformType, shareEntity, shareType, eventParam);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, leaving installed false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    private static void registerHandler(PlatformType platformType, ShareHandler handler){
        if (!platformHandlers.containsKey(platformType)) {
            platformHandlers.put(platformType, handler);
        }
    };

    /**
     * Creates and caches a handler on the first request for each listed type; an unlisted type
     * stays unmapped and gets null.
     */
    private static ShareHandler getHandler(PlatformType platformType){
        if (platformHandlers.get(platformType) == null) {
            switch (platformType) {
                case SINA_WB:
                    platformHandlers.put(PlatformType.SINA_WB, new WeiboShare());
                    break;
                case WEIXIN:
                    platformHandlers.put(PlatformType.WEIXIN, new WeChatShare());
                    break;
                case WEIXIN_CIRCLE:
                    platformHandlers.put(PlatformType.WEIXIN_CIRCLE, new WeChatShare());
                    break;
                case QQ:
                    platformHandlers.put(PlatformType.QQ, new QQShareHandler());
                    break;
                case QZONE:
                    platformHandlers.put(PlatformType.QZONE, new QQShareHandler());
                    break;
            }
        }
        return platformHandlers.get(platformType);
    }

    /**
     * The Tencent hook gets a null listener. getHandler creates a WeiboShare when none is cached,
     * so the Weibo handler is instantiated here if needed and always receives the result.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, null);
        if (getHandler(PlatformType.SINA_WB) != null) {
            getHandler(PlatformType.SINA_WB).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ignores null and duplicates, so each callback hears an event at most once.
     */
    public static synchronized void addListener(ShareCallback callback) {
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public static synchronized void removeListener(ShareCallback callback) {
        if (callback != null) {
            listeners.remove(callback);
        }
    }

    /**
     * Calls listeners in registration order while holding the class lock.
     */
    public static synchronized void notifySuccess(PlatformType platformType, int requestCode, Object data, Object extra) {
        Iterator<ShareCallback> iter = listeners.iterator();
        while (iter.hasNext()) {
            iter.next().onShareEvent(platformType, requestCode, data, extra);
        }
    }

    public static synchronized void notifyError(PlatformType platformType, int requestCode, int errorCode, String errorInfo) {
        Iterator<ShareCallback> iter = listeners.iterator();
        while (iter.hasNext()) {
            iter.next().onShareError(platformType, requestCode, errorCode, errorInfo);
        }
    }

    /**
     * A cancel reaches listeners through onShareResult, carrying only the platform and request
     * code.
     */
    public static synchronized void notifyCancel(PlatformType platformType, int requestCode) {
        Iterator<ShareCallback> iter = listeners.iterator();
        while (iter.hasNext()) {
            iter.next().onShareResult(platformType, requestCode);
        }
    }
}
