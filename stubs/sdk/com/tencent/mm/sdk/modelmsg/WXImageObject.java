// Stand-in for the WeChat SDK (not served): a shared picture.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public WXImageObject(Bitmap bitmap) {
        // The stand-in WeChat takes the share without looking at the picture.
    }
}
