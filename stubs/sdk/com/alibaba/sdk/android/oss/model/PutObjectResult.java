// Stand-in for the Aliyun OSS SDK (not served): a done upload.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
