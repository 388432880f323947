// Stand-in for the Aliyun OSS SDK (not served): an upload of a local file as bucket/key.
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

public class PutObjectRequest {

    public final String bucket;
    public final String key;
    public final String path;
    public OSSProgressCallback<PutObjectRequest> progressCallback;

    public PutObjectRequest(String bucket, String key, String path) {
        this.bucket = bucket;
        this.key = key;
        this.path = path;
    }

    public void setProgressCallback(OSSProgressCallback<PutObjectRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }
}
