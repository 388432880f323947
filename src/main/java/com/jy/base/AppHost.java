/*
 * Declares what the base layer needs from the application: build, locale and user details, token
 * and status setters, URL building, and parsing of server JSON into Api responses.
 */
package com.jy.base;

import com.jy.base.api.Api;

public interface AppHost {
    String getChannel();
    long getCurrentUserId();
    boolean isDebug();
    Object getOssToken();
    String getOssEndpoint();
    int getVersionCode();
    String getVersionName();
    String getLanguage();
    String getCountry();
    void setToken(String token);
    void setStatus(int status);
    void setCurrentUserId(long userId);
    /**
     * Api passes the request path here and uses the returned string as the https host.
     */
    String resolveHost(String apiPath);
    String buildUrl(String host, int port);
    String getHostName();
    String getLinkArgument();
    String getRtcAppId();
    String requestChannelKey(String channel, int uid);
    <T extends Api.ApiResult> Api.ApiResponse<T> parseResponse(String json, Class<T> cls);
    <E> Api.ApiResponse parseJsonResponse(String data, Class<E> cls);
}
