/*
 * Holds the pieces of one share: a title, text, a target URL, a thumbnail and a main image as
 * Bitmaps, and two more string fields. Each field sits behind a plain getter and setter with no
 * checks.
 */
package com.dallevex.social;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareEntity implements Serializable {
    private Bitmap thumbBp; // 缩略图
    private Bitmap shareBp; // 分享图
    private String title; // 标题
    private String content; // 内容
    private String tagUrl;

    /**
     * These strings are kept apart from the Bitmap fields; setting one never updates the other.
     */
    private String thumbBitmap;
    private String shareTagBitmap;

    public Bitmap getThumbBp() {
        return thumbBp;
    }

    public void setThumbBp(Bitmap thumbBp) {
        this.thumbBp = thumbBp;
    }

    public Bitmap getShareBp() {
        return shareBp;
    }

    public void setShareBp(Bitmap shareBp) {
        this.shareBp = shareBp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(String thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public String getShareTagBitmap() {
        return shareTagBitmap;
    }

    public void setShareTagBitmap(String shareTagBitmap) {
        this.shareTagBitmap = shareTagBitmap;
    }

    public String getTagUrl() {
        return tagUrl;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }
}
