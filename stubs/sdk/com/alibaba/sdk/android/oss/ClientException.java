// Stand-in for the Aliyun OSS SDK (not served): the upload failed on this side (file, network).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
