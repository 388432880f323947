/*
 * Supplies the base framework with this app's pieces and settings: the UI proxy and start-up core
 * it builds, the hosts, channel, version and locale values read from resources and the package,
 * the signed-in user id, and OSS and RTC credentials fetched through the API. Server replies come
 * back through parseResponse and parseJsonResponse. Both share parseEnvelope to read the code,
 * message and result fields, and then let Gson turn the result into the requested type. A reply
 * whose envelope can't be read yields null instead of a response.
 */
package com.dallevex.boardgame;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dallevex.boardgame.api.GameApi;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.oss.OssTokenResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.model.BaseModel;
import com.jy.base.ui.BaseUiProxy;
import com.jy.base.ui.UiCallback;
import com.jy.base.util.AppUtils;
import com.jy.base.util.LogUtils;

import java.util.List;
import java.util.Locale;

public class BoardGameApp extends BaseApp {
    private final Gson gson = new Gson();
    /**
     * Held only in memory; setCurrentUserId sets it and getCurrentUserId reads it back.
     */
    private long userId;
    private String token;
    private int status;

    @Override
    public BaseUiProxy createDelegate(Activity activity, UiCallback callback) {
        return new BoardGameUiProxy(activity, callback);
    }

    @Override
    public BaseModel createCore() {
        return new BoardGameCore(this);
    }

    @Override
    public String getChannel() {
        return getString(R.string.channel);
    }

    @Override
    public long getCurrentUserId() {
        return userId;
    }

    @Override
    public boolean isDebug() {
        // True when the installed package carries the debuggable flag, so the answer follows the
        // package's manifest rather than any runtime setting.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The OSS credentials: temporary ones the server hands the signed-in user. Synchronous (the
     * SDK asks off the main thread); null when there are none.
     */
    @Override
    public Object getOssToken() {
        Api.ApiResponse<OssTokenResult> response = Api.requestTyped(OssTokenResult.class, "/api/m/v1/sign/getOssToken", UserPrefs.getMcboxParams());
        // A missing response also gives null, the same as having no credentials.
        return response != null ? response.result : null;
    }

    /**
     * The OSS endpoint.
     */
    @Override
    public String getOssEndpoint() {
        return getString(R.string.oss_endpoint);
    }

    @Override
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name reports version 0 instead of throwing.
            return 0;
        }
    }

    @Override
    public String getVersionName() {
        return AppUtils.getVersionName(this);
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setCurrentUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String resolveHost(String apiPath) {
        // apiPath is not consulted: every path resolves to the one host in resources.
        return getString(R.string.api_host);
    }

    @Override
    public String buildUrl(String host, int port) {
        return "http://" + host + ":" + port;
    }

    @Override
    public String getHostName() {
        return getString(R.string.web_host);
    }

    @Override
    public String getLinkArgument() {
        return getHostName();
    }

    @Override
    public String getRtcAppId() {
        return getString(R.string.rtc_app_id);
    }

    @Override
    public String requestChannelKey(String channel, int uid) {
        return GameApi.getAgoraChannelKey(channel, uid);
    }

    /**
     * Replies are {"code":N,"message":"...","result":X}; null or unreadable data gives null.
     */
    @Override
    public <T extends Api.ApiResult> Api.ApiResponse<T> parseResponse(String json, Class<T> cls) {
        Api.ApiResponse<T> response = new Api.ApiResponse<>();
        JsonElement result = parseEnvelope(json, response);
        try {
            // A Gson failure is only logged. The result stays null, but the response is still
            // returned as long as the envelope set a message.
            response.result = result == null ? null : gson.fromJson(result, cls);
        } catch (Exception e) {
            LogUtils.logger.error("parseResponse: " + e);
        }
        // message marks a readable reply: parseEnvelope sets it, possibly to "", whenever code was
        // read, so only null input or an unreadable envelope returns null here.
        return response.message == null ? null : response;
    }

    /**
     * As parseResponse, with the result an array read into an ApiListResult.
     */
    @Override
    public <E> Api.ApiResponse parseJsonResponse(String data, Class<E> cls) {
        Api.ApiResponse<Api.ApiListResult<E>> response = new Api.ApiResponse<>();
        JsonElement result = parseEnvelope(data, response);
        try {
            if (result != null) {
                response.result = new Api.ApiListResult<>();
                // TypeToken.getParameterized builds the List<cls> type so Gson creates elements of
                // the given class; with a null result no ApiListResult is created and
                // response.result stays null.
                response.result.mList = gson.fromJson(result, TypeToken.getParameterized(List.class, cls).getType());
            }
        } catch (Exception e) {
            LogUtils.logger.error("parseJsonResponse: " + e);
        }
        return response.message == null ? null : response;
    }

    /**
     * Fills code and message (message stays null when json can't be read) and returns the result.
     */
    private JsonElement parseEnvelope(String json, Api.ApiResponse<?> response) {
        if (json == null) {
            return null;
        }
        try {
            // Input that is not a JSON object throws here and lands in the catch, leaving response
            // untouched.
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            // A reply without code throws before message is set, so the caller treats it as
            // unreadable.
            response.code = object.get("code").getAsInt();
            // An absent or JSON-null message becomes "". For example, {"code":0} still counts as a
            // readable reply with no result.
            response.message = object.has("message") && !object.get("message").isJsonNull() ? object.get("message").getAsString() : "";
            JsonElement result = object.get("result");
            // Null here means a readable reply with no payload; code and message are already
            // filled.
            if (result == null || result.isJsonNull()) {
                return null;
            }
            // data keeps the result's raw JSON text alongside the element handed to Gson.
            response.data = result.toString();
            return result;
        } catch (Exception e) {
            LogUtils.logger.error("parse reply: " + e);
            return null;
        }
    }
}
