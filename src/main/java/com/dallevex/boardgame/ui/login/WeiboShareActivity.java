/*
 * Middle page that shares content and a bitmap to Weibo, then closes. The caller sets the bitmap
 * through setShareBitmap and passes "content" and "report" extras; onCreate starts the share, the
 * Weibo reply comes through onNewIntent to onResponse, which reports the outcome and finishes, and
 * onResume closes the page if the user comes back without a reply. The bitmap is recycled in
 * onDestroy.
 */
package com.dallevex.boardgame.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.social.SocialEngine;
import com.jy.base.util.Analytics;
import com.jy.base.util.LogUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 *  分享微博中间页
 *
 */
public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {

    String report;
    String content;

    /**
     * Static so the caller can hand over a bitmap before the activity exists; every instance
     * shares it, and it is recycled when one is destroyed.
     */
    static Bitmap shareBitmap;

    /**
     * Counts resumes; 0 is the first showing, before leaving for the share.
     */
    private int resumeCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logger.info(":onCreate");
        setContentView(R.layout.activity_weibo_share);
        content = getIntent().getStringExtra("content");
        report = getIntent().getStringExtra("report");
        // A page recreated (after a rotation) has shared already, and its bitmap is recycled.
        if (savedInstanceState == null) {
            Analytics.reportTimedEventWithParam(this, 0L, "event_share_wb_start", report);
            SocialEngine.shareToWeibo(this, shareBitmap, content, report);
        }
    }

    public static void setShareBitmap(Bitmap shareBitmap1) {
        shareBitmap = shareBitmap1;
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        LogUtils.logger.info(":onResponse");
        // Code 0 reports success, and 2 shows a failure toast and reports failure; other codes
        // report nothing, and every case closes the page.
        switch (baseResponse.errCode) {
            case 0:
                Analytics.reportTimedEventWithParam(this, 0L, "event_share_wb_success", report);
                break;
            case 2:
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                Analytics.reportTimedEventWithParam(this, 0L, "event_share_wb_FAILED", report);
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The SDK reads the reply from the new intent and calls onResponse on this activity.
        SocialEngine.weiboApi.handleWeiboResponse(intent, this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialEngine.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume (count 0) never finishes; the second finishes only if the Weibo app is
        // installed, and the third finishes in any case, so a return without a reply still closes
        // the page.
        if (resumeCount == 1 && SocialEngine.isAppInstalled(this, "com.sina.weibo")) {
            finish();
        }else if (resumeCount == 2) {
            finish();
        }
        resumeCount++;
        LogUtils.logger.info(":onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logger.info(":onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logger.info(":onDestroy");
        if (shareBitmap != null) {
            // The field still points to the recycled bitmap, so setShareBitmap must be given a new
            // one before the next share.
            shareBitmap.recycle();
        }
    }
}
