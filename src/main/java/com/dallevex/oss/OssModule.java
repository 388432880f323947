/*
 * Uploads local files to an object storage bucket through the Alibaba Cloud OSS client, using
 * temporary credentials the app supplies. initListeners builds the shared client. Each upload call
 * hands out a task id and runs the put on the Engine executor. It reports progress and the final
 * result to an UploadListener by posting to the module registry's main handler.
 */
package com.dallevex.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.jy.base.BaseApp;
import com.jy.base.executor.Engine;
import com.jy.base.module.BaseModule;
import com.jy.base.util.LogUtils;

import java.io.File;
import java.util.Locale;

public class OssModule extends BaseModule {

    private OSSClient client;
    /**
     * Last task id handed out; ids start at 1 because it is incremented before use, which leaves 0
     * for an upload that never started.
     */
    private int uploadCounter;

    public OssModule(BaseApp app) {
        super(app);
    }

    @Override
    public void initListeners() {
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // getOssToken() must hold an OssTokenResult. Returning null means no token is
                // offered.
                OssTokenResult result = (OssTokenResult) app.getOssToken();
                if (result != null) {
                    return new OSSFederationToken(result.accessKeyId, result.accessKeySecret, result.securityToken, result.expiration);
                }
                return null;
            }
        };
        // The endpoint is getOssEndpoint(). upload relies on this client, so it needs initListeners
        // to have run first.
        client = new OSSClient(app, app.getOssEndpoint(), credentialProvider);
    }

    public int upload(String bucket, String key, String path, UploadListener listener) {
        // A blank bucket, key or path is a caller error and throws instead of returning 0.
        if (LogUtils.isEmpty(bucket) || LogUtils.isEmpty(key) || LogUtils.isEmpty(path)) {
            throw new IllegalArgumentException("invalid params for upload, bucket:" + bucket + ", key:" + key + ", path:" + path);
        }
        File file = new File(path);
        // A missing file reports length 0, so this rejects both absent and empty files, returning
        // 0 without calling the listener.
        if (file.length() <= 0 || !file.exists()) {
            LogUtils.logger.error("OssModule upload with un-existed file!");
            return 0;
        }
        LogUtils.logger.info("OssModule upload bucket:" + bucket + ", key:" + key);
        final int taskId = ++uploadCounter;
        Engine.get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = null;
                String msg = null;
                try {
                    // Everything from here on runs on the executor thread, so upload returns the
                    // task id before the transfer starts.
                    PutObjectRequest put = new PutObjectRequest(bucket, key, path);
                    put.setProgressCallback(new OSSProgressCallback() {
                        @Override
                        public void onProgress(Object request, long currentSize, long totalSize) {
                            reportProgress ((PutObjectRequest) request, currentSize, totalSize);
                        }

                        public void reportProgress(PutObjectRequest request, long currentSize, long totalSize) {
                            // The product is taken in long arithmetic before narrowing, e.g. 512
                            // of 2048 bytes gives 25.
                            final int progress = (int)(currentSize * 100/ totalSize);
                            LogUtils.logger.info("OssModule upload key:" + key + ", progress:" + progress);
                            // Listener calls are posted to the main handler so they run there, not
                            // on the upload thread.
                            OssModule.this.getModuleRegistry().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onProgress(taskId, key, progress);
                                    }
                                }
                            });
                        }
                    });
                    PutObjectResult result = client.putObject(put);
                    if (result != null) {
                        // The object as the client uploaded it: <endpoint>/<bucket>/<key>.
                        url = String.format(Locale.ENGLISH, "%s/%s/%s", app.getOssEndpoint(), bucket, key);
                    }
                } catch (ClientException e) {
                    // Each failure leaves url null and records the exception message, which may
                    // itself be null.
                    e.printStackTrace();
                    msg = e.getMessage();
                } catch (ServiceException se) {
                    se.printStackTrace();
                    msg = se.getMessage();
                } catch (Throwable t) {
                    t.printStackTrace();
                    msg = t.getMessage();
                }
                LogUtils.logger.info("OssModule upload key:" + key + " url:" + url + ", msg:" + msg);
                if (listener != null) {
                    final String traceUrl = url;
                    final String traceMsg = msg;
                    getModuleRegistry().getMainHandler().post(new Runnable(){
                        @Override
                        public void run() {
                            // Success is judged by the url alone: a put that returned null also
                            // lands in onFailure, with a null message.
                            if (LogUtils.isEmpty(traceUrl)) {
                                listener.onFailure(taskId, key, traceMsg);
                            } else {
                                listener.onSuccess(taskId, key, traceUrl);
                            }
                        }
                    });
                }
            }
        });
        return taskId;
    }

    /**
     * Receives upload events keyed by the task id that upload returned; every method is invoked
     * through the main handler.
     */
    public interface UploadListener {
        void onProgress(int taskId, String key, int progress);
        void onSuccess(int taskId, String key, String remoteUrl);
        void onFailure(int taskId, String key, String msg);
    }
}
