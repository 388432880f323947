// Stand-in for the Weibo SDK (not served): the picture of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    /** Set the picture; the stand-in Weibo takes the share without looking at it. */
    public void setImageObject(Bitmap bitmap) {
    }
}
