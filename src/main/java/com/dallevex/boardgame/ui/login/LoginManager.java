/*
 * Runs a third-party login, a first-login avatar upload and logout, and reports each outcome
 * through Api.notifySuccess and Api.notifyError. login hands params to UserApi.loginThirdParty
 * and, on success, stores the key, user info and logged-in flag in UserPrefs. The status code then
 * picks the path: finish at once, or run cacheAvatar, then uploadAvatar, then UserApi.updateAvatar
 * before success is reported. cacheAvatar downloads on the Engine executor and hands the file path
 * back through the main handler. State is shared through UserPrefs and the single lazily created
 * instance.
 */
package com.dallevex.boardgame.ui.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.dallevex.boardgame.BoardGameApp;
import com.dallevex.boardgame.api.UserApi;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;
import com.dallevex.boardgame.ui.login.loginentity.UserInfo;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.oss.OssModule;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.executor.Engine;
import com.jy.base.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginManager {
    /**
     * Created on the first getInstance call; the constructor is private, so getInstance is the
     * only way to obtain the manager.
     */
    private static LoginManager instance;
    /**
     * Read once when the singleton is built; the cast needs the running application to be a
     * BoardGameApp or construction throws ClassCastException. cacheAvatar uses it to reach the
     * main handler.
     */
    BoardGameApp app = (BoardGameApp) BaseApp.getInstance();
    /**
     * Holds the URL from the last successful OSS upload; the server is sent the upload key, not
     * this URL.
     */
    private String uploadedAvatarUrl;
    private LoginManager() {

    }

    public static LoginManager getInstance() {

        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }


    /**
     * Returns as soon as the request is sent; the outcome arrives in the listener below, and
     * params are passed unchanged to UserApi.loginThirdParty.
     */
    public void login(Activity activity, String... params) {

        final Api.ApiListener<LoginRespone> apiListener = new Api.ApiListener<LoginRespone>() {
            @Override
            public void onSuccess(LoginRespone data, Object... extras) {
                onLoginSuccess(data, extras);

            }

            private void onLoginSuccess(LoginRespone loginRespone, Object... extras) {
                // Stored before the user check, so the key is kept even when the response has no
                // user and an error is reported.
                UserPrefs.setMcboxKey(loginRespone.getMcboxKey());
                UserInfo userInfo = loginRespone.getUser();
                if (null == userInfo) {
                    Api.notifyError(104, 0, "no user");
                    return;
                }
                // User info and the logged-in flag are written before the code is checked, so they
                // stay set even on the default error branch.
                UserPrefs.saveUserInfo(userInfo);
                UserPrefs.setLogin(true);

                int code = loginRespone.getCode();
                // The branch is chosen from extras[0], and extras[1] supplies the message; the
                // caller of onSuccess must pass both, or the index or cast throws.
                code = (int) extras[0];
                String errorMsg = (String) extras[1];
                switch (code) {
                    // 200 keeps the avatar the server already has and reports success at once.
                    case 200:
                        UserPrefs.setAvatarUrl(userInfo.getAvatarUrl());
                        Api.notifySuccess(100, loginRespone);
                        break;
                    // No success is sent here; it comes later from the avatar update listener in
                    // uploadAvatar, or an error comes from cacheAvatar or the upload.
                    case 201:
                        // first login: fetch the third-party avatar and upload it
                        cacheAvatar();
                        break;
                    // Any other code, for example 500, goes to listeners with the message from
                    // extras[1], while the user info saved above stays in place.
                    default:
                        Api.notifyError(100, code, errorMsg);
                        break;

                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Object... extras) {
                Api.notifyError(100, errorCode, errorMsg);
            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };

        UserApi.loginThirdParty(apiListener, params);

    }


    /**
     * Picks the stored head image URL by login type ("1", "2" or "3"; other values leave headurl
     * null) and downloads it. It writes the image as a JPEG into the cache dir and posts
     * uploadAvatar to the main handler, returning before any of that work is done.
     */
    public void cacheAvatar() {
        final String loginType = UserPrefs.getLoginType();

        // Glide's get() below blocks until the image is loaded and must not run on the main
        // thread, so the work goes to the Engine executor.
        Engine.get().getExecutor().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String headurl = null;
                                                    if (loginType.equals("1")) {
                                                        headurl = UserPrefs.getQqHeadUrl();

                                                    } else if (loginType.equals("2")) {
                                                        headurl = UserPrefs.getWxHeadUrl();

                                                    } else if (loginType.equals("3")) {
                                                        headurl = UserPrefs.getWbHeadUrl();

                                                    }
                                                    Bitmap bitmap = null;
                                                    try {
                                                        LogUtils.logger.info(headurl);
                                                        // The request targets 500 by 500 pixels; get()
                                                        // blocks until the load finishes and throws if it
                                                        // fails, which lands in the catch below.
                                                        bitmap = Glide.with(BaseApp.getInstance()).asBitmap().load(headurl).submit(500, 500).get();
                                                        final int bitmapSize = bitmap.getByteCount();
                                                        LogUtils.logger.info(":" + bitmapSize);
                                                        // The file name is fixed, so each call overwrites
                                                        // the previous avatar in the cache dir.
                                                        File file = new File(BaseApp.getInstance().getCacheDir(),
                                                                "loginavatar.jpg");
                                                        FileOutputStream fo = new FileOutputStream(file);
                                                        // Quality 100 is the highest JPEG quality; the
                                                        // stream is flushed and closed before file.length()
                                                        // is read, so the logged size counts every written
                                                        // byte.
                                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                                                        fo.flush();
                                                        fo.close();
                                                        final long fileSize = file.length();
                                                        final String filePath = file.getAbsolutePath();
                                                        LogUtils.logger.info(filePath + "-" + bitmapSize + "-" + fileSize);

                                                        // The upload runs only for a non-empty file; an
                                                        // empty file ends the flow with no notification.
                                                        if (file.exists()) {
                                                            if (file.length() > 0) {
                                                                // The upload is started from the main handler's
                                                                // thread rather than from this executor thread.
                                                                app.getCore().getMainHandler().post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        uploadAvatar(filePath);
                                                                    }
                                                                });
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        // Any failure in download, compression or writing is
                                                        // reported with error code 0 and an empty message.
                                                        Api.notifyError(100, 0, "");
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
        );


    }

    /**
     * Uploads the file to the "boardgame" bucket under a time-based key, then on success sends
     * that key to the server through UserApi.updateAvatar.
     */
    public void uploadAvatar(String filePath) {
        // HH is the 24-hour clock; Locale.ENGLISH keeps the digits Latin whatever the device
        // locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM/dd/HHmmss", Locale.ENGLISH);
        String bucketName = "boardgame";
        String account_id = UserPrefs.getId();
        String sub_path = "boardgame/face";
        String timeStamp = sdf.format(new Date().getTime());
        // timeStamp holds slashes, so for user id 42 the key is
        // boardgame/face/<yyyyMM>/<dd>/<HHmmss>/42.jpg; two uploads by one user in the same second
        // get the same key.
        String key = String.format(Locale.ENGLISH,
                "%s/%s/%s.jpg",
                sub_path,
                timeStamp,
                account_id
        );

        OssModule ossModule = BaseApp.getInstance().getCore().getModule(OssModule.class);

        ossModule.upload(bucketName, key, filePath, new OssModule.UploadListener() {
            @Override
            public void onSuccess(int taskId, String uploadKey, String url) {
                uploadedAvatarUrl = url;
                Api.ApiListener<UserInfo> apiListener = new Api.ApiListener<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data, Object... extras) {
                        onAvatarUpdated(data, extras);
                    }

                    private void onAvatarUpdated(UserInfo data, Object... extras) {
                        // The stored avatar is replaced only when the server returns a non-empty
                        // URL; otherwise the earlier value in UserPrefs stays.
                        String avatarUrl = data.getAvatarUrl();
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            UserPrefs.setAvatarUrl(avatarUrl);
                        }
                        LogUtils.logger.info("返回头像地址" + avatarUrl);
                        int code = (int) extras[0];
                        // This is where success for the first-login flow is finally reported,
                        // carrying the updated UserInfo.
                        Api.notifySuccess(100, data);
                    }


                    @Override
                    public void onError(int errorCode, String errorMsg, Object... extras) {
                        Api.notifyError(100, errorCode, errorMsg);
                        LogUtils.logger.debug("onUploadComplete" + errorCode + errorMsg);

                    }

                    @Override
                    public boolean isCanceled() {
                        return false;
                    }
                };
                // The server is given the OSS object key, not the full URL.
                UserApi.updateAvatar(apiListener, uploadKey);


            }

            @Override
            public void onFailure(int taskId, String uploadKey, String message) {
                // taskId is passed in the error-code slot.
                Api.notifyError(100, taskId, message);
                LogUtils.logger.debug("onUploadFailed");
            }


            @Override
            public void onProgress(int taskId, String uploadKey, int progress) {

                LogUtils.logger.debug("onUploadProgress" + taskId + progress);

            }

        });

    }

    /**
     * Stored user info is cleared, and 101 success is sent, only after the server accepts the
     * logout; onError does neither.
     */
    public void logout() {
        Api.ApiListener<Api.ApiResult> apiListener = new Api.ApiListener<Api.ApiResult>() {

            @Override
            public void onSuccess(Api.ApiResult data, Object... extras) {
                UserPrefs.clearUserInfo();
                Api.notifySuccess(101, null);

            }


            @Override
            public void onError(int errorCode, String errorMsg, Object... extras) {

            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
        UserApi.logout(apiListener);
    }

}
