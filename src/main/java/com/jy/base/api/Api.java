/*
 * Runs HTTP calls against the host the application resolves for each path, over a shared OkHttp
 * client and the Engine executor. The async methods wrap an AsyncTask: the blocking GET or form
 * POST runs on the executor, is retried once if it yields null, is parsed by the application into
 * an ApiResponse, and the outcome goes to the listener on the main thread. A static observer list,
 * guarded by the class lock, receives success and error notices posted to the core's main handler.
 * Gson helpers turn JSON into objects, giving null on failure.
 */
package com.jy.base.api;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.jy.base.BaseApp;
import com.jy.base.executor.Engine;
import com.jy.base.util.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

/**
 * Api 接口
 *
 */

public class Api {

    private static OkHttpClient client;
    private static ExecutorService executor;
    private static List<ApiObserver> observers;
    private static Gson gson;

    static {
        client = new OkHttpClient.Builder().build(); //线程安全，请复用
        // Engine.get throws unless Engine.create ran first, so Engine must be created before
        // anything first touches this class, or its static setup fails.
        executor = Engine.get().getExecutor();  //初始化请求线程池
        observers = new ArrayList<>();

        gson = new Gson();
    }

    //1 Getter
    public static OkHttpClient getClient() {
        return client;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static class ApiResponse<T extends ApiResult> {
        static final int OK = 200;

        /**
         * Holds the server status; isOk treats 200 and 201 as success and any other value as an
         * error for the listener.
         */
        public int code;
        public String data; //Json

        public String message;

        public T result; //如果 ApiResult 是List 类型，T就是ApiListResult

        public boolean isOk() {
            return this.code == OK || this.code == 201; //TODO: 别人成功码可能不是200
        }
    }

    //2 All kinds of request

    //2.1 Async(内部切换线程)
    public static <T extends ApiResult> void requestAsync(final String path, final Map<String, String> cookies, final Class cls, final ApiListener<T> listener, final String... queries) {
        // doInBackground runs on the executor passed to executeOnExecutor and onPostExecute on the
        // main thread; the listener is checked for null or cancel on both sides, so a cancel
        // during the request drops the result.
        new AsyncTask<Void, Void, ApiResponse<T>>() {

            @Override
            protected ApiResponse<T> doInBackground(Void... params) {

                if (listener == null || listener.isCanceled()) {
                    // Returning null skips the request; onPostExecute then sees the same null or
                    // cancel and delivers nothing.
                    return null;
                }

                //此运行线程是executor（请注意是executor）
                return requestTyped(cls, path, cookies, queries);

            }

            @Override
            protected void onPostExecute(ApiResponse<T> resp) {
                //此运行线程是mainThread
                if (listener == null || listener.isCanceled()) {
                    return;
                }
                if (resp != null) {
                    if (resp.isOk()) {
                        listener.onSuccess(resp.result);    //此运行线程是mainThread
                    } else {
                        listener.onError(resp.code, resp.message);  //此运行线程是mainThread，主线程里不干活
                    }
                } else {    //没数据
                    // A null response from requestTyped is reported as an error with code 500.
                    listener.onError(500, "网络请求异常");    //此运行线程是mainThread
                }
            }
        }.executeOnExecutor(getExecutor());
    }

    //2.2 Async Raw

    public static <E extends ApiResult> void requestAsyncRaw(final String path, final Map<String, String> cookies, final Class cls, final ApiListener<E> listener, final String... queries) {
        (new AsyncTask<Void, Void, ApiResponse<E>>() {
            @Override
            protected ApiResponse<E> doInBackground(Void... params) {
                // Same flow as requestAsync, but fetched through request and parsed by the
                // application's parseJsonResponse.
                return listener != null && !listener.isCanceled() ? request(path, cookies, cls, queries) : null;
            }

            @Override
            protected void onPostExecute(ApiResponse<E> resp) {
                if (listener != null && !listener.isCanceled()) {
                    if (resp != null) {
                        if (resp.isOk()) {
                            listener.onSuccess(resp.result);
                        } else {
                            listener.onError(resp.code, resp.message);
                        }
                    } else {
                        listener.onError(500, "网络请求异常");
                    }

                }
            }
        }).executeOnExecutor(getExecutor());
    }

    //2.3 Async Post

    public static <E extends ApiResult> void requestAsyncPost(final String path, final Map<String, String> cookies, final Class cls, final ApiListener<E> listener, final String... queries) {
        (new AsyncTask<Void, Void, ApiResponse<E>>() {
            @Override
            protected ApiResponse<E> doInBackground(Void... params) {
                // Same flow again, sending the queries as a POST form through requestPost.
                return listener != null && !listener.isCanceled() ? requestPost(cls, path, cookies, queries) : null;
            }

            @Override
            protected void onPostExecute(ApiResponse<E> resp) {
                if (listener != null && !listener.isCanceled())
                {
                    if (resp != null)
                    {
                        if (resp.isOk())
                        {
                            listener.onSuccess(resp.result);
                        } else
                            {
                            listener.onError(resp.code, resp.message);
                        }

                    } else
                        {
                        listener.onError(500, "网络请求异常");
                    }

                }
            }
        }).executeOnExecutor(getExecutor());
    }

    //2.4 Sync
    public static String httpGet(String scheme, String host, String path, Map<String, String> cookies, String... queries) {

        OkHttpClient client = getClient();

        // The path is taken as already percent-encoded, and OkHttp rejects one that does not start
        // with a slash; this happens outside the try, so such an error reaches the caller.
        HttpUrl.Builder httpUrl = new HttpUrl.Builder();
        //协议
        httpUrl.scheme(scheme)
                .host(host)
                .encodedPath(path);

        // queries is read as key, value pairs, so it needs even length; for example
        // ("page","2","size","20") gives ?page=2&size=20.
        for (int i=0;i<queries.length;i+=2) {
            //key value
            httpUrl.addQueryParameter(queries[i], queries[i+1]); //queries是键值对参数
        }

        HttpUrl url = httpUrl.build();
        LogUtils.logger.info("request: " + url.toString());

        Request.Builder reqBuilder = new Request.Builder();

        // Cookies are sent as one Cookie header, only when the map has entries.
        if (cookies != null && cookies.size() > 0) {
            reqBuilder.header("Cookie", buildCookieHeader(cookies));
        }


        Request req = reqBuilder.url(url)
                .get()
                .build();

        try {
            Response res = client.newCall(req).execute();

            int status = res.code();
            // Only 200 counts; any other status, an I/O error or any other exception returns null,
            // which the request methods treat as a failure to retry.
            if (status != 200) {
                LogUtils.logger.info("response status code " + status + ": " + url);
                // Closed here because the body is not read; on 200, reading the body as a string
                // closes it.
                res.close();
                return null;
            }

            return res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String httpPost(String scheme, String host, String path, Map<String, String> cookies, String... queries) {
        OkHttpClient client = getClient();

        HttpUrl.Builder httpUrl = new HttpUrl.Builder();
        httpUrl.scheme(scheme)
                .host(host)
                .encodedPath(path);

        // Unlike httpGet, the pairs go into a form-encoded body and the URL carries no query
        // string.
        FormBody.Builder formBody = new FormBody.Builder();
        for (int i=0;i<queries.length;i+=2) {
            formBody.add(queries[i], queries[i+1]); //queries是键值对参数
        }


        HttpUrl url = httpUrl.build();

        LogUtils.logger.info("request: " + url.toString());

        Request.Builder reqBuilder = new Request.Builder();

        if (cookies != null && cookies.size() > 0) {
            reqBuilder.header("Cookie", buildCookieHeader(cookies));
        }

        Request req = reqBuilder.url(url).post(formBody.build()).build();
        try {
            Response res = client.newCall(req).execute();

            int status = res.code();
            if (status != 200) {
                LogUtils.logger.info("response status code " + status + ": " + url);
                res.close();
                return null;
            }

            return res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins entries as key=value separated by ';' and trims the trailing separator, so {a=1, b=2}
     * becomes a=1;b=2 in the map's iteration order; an empty map gives an empty string.
     */
    private static String buildCookieHeader(Map<String, String> cookies) {
        StringBuilder cookieValue = new StringBuilder();

        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            cookieValue.append(entry.getKey()).append("=").append(entry.getValue().toString()).append(";");
        }
        if (cookieValue.length() > 0) {
            cookieValue.setLength(cookieValue.length() - 1);
        }

        return cookieValue.toString();
    }

    //3 Sync request, retried once on failure
    public static <E> ApiResponse request(final String path, final Map<String, String> cookies, final Class<E> cls, final String... queries) {
        // Needs the BaseApp instance, which exists only in the main process after onCreate.
        String host = BaseApp.getInstance().resolveHost(path);

        // Scheme is always https; one failed attempt gets exactly one more, so a path is fetched
        // at most twice.
        String httpType = "https";
        String data = httpGet(httpType, host, path, cookies, queries);
        if (null == data) { //请求返回失败数据，有限次重试
            data = httpGet(httpType, host, path, cookies, queries);
        }

        // data may still be null after the retry; it is passed to the application parser as it is.
        return BaseApp.getInstance().parseJsonResponse(data, cls);

    }

    /**
     * Same two-attempt GET as request, parsed by the application's parseResponse into an
     * ApiResponse of cls.
     */
    public static <T extends ApiResult> ApiResponse<T> requestTyped(final Class<T> cls, final String path, final Map<String, String> cookies, final String... queries) {
        String host = BaseApp.getInstance().resolveHost(path);

        String httpType = "https";
        String data = httpGet(httpType, host, path, cookies, queries);
        if (null == data) { //请求返回失败数据，有限次重试
            data = httpGet(httpType, host, path, cookies, queries);
        }

        return BaseApp.getInstance().parseResponse(data, cls);
    }

    /**
     * Two-attempt form POST, parsed the same way as requestTyped.
     */
    public static <T extends ApiResult> ApiResponse<T> requestPost(final Class<T> cls, final String path, final Map<String, String> cookies, final String... queries) {
        String host = BaseApp.getInstance().resolveHost(path);

        String httpType = "https";
        String data = httpPost(httpType, host, path, cookies, queries);
        if (null == data) { //请求返回失败数据，有限次重试
            data = httpPost(httpType, host, path, cookies, queries);
        }

        return BaseApp.getInstance().parseResponse(data, cls);

    }



    //4 JSON
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T result;

        // Any Gson failure is logged and turned into null, so callers must check for null.
        try {
            result = gson.fromJson(json, classOfT);
        } catch (Exception ex) {
            LogUtils.logger.error("Api fromJson met an error json:" + ex);
            result = null;
        }

        return result;
    }

    /**
     * Variant for generic types given as a Type; same null on failure.
     */
    public static <T> T fromJsonType(String json, Type type) {
        T result = null;
        try {
            result = gson.fromJson(json, type);
        } catch (Exception ex) {
            LogUtils.logger.error("Api fromJson met an error json:" + ex);
        }

        return result;
    }


    //5 Interface
    public interface ApiResult {
    }

    public interface ApiListener<T extends ApiResult> {
        /**
         * The async methods call these with no extra args, on the main thread.
         */
        void onSuccess(T data, Object... args);
        void onError(int errCode, String errMsg, Object... args);
        /**
         * Checked before the request and again before delivery.
         */
        boolean isCanceled();
    }

    public static class ApiListResult<E> implements ApiResult {
        /**
         * Wraps list results so they can satisfy the ApiResult bound.
         */
        public List<E> mList;
    }

    public static synchronized void addObserver(ApiObserver o) {
        // Null and already-present observers are ignored, so each observer is held at most once.
        if (o != null && ! observers.contains(o)) {
            observers.add(o);
        }
    }

    public static synchronized void removeObserver(ApiObserver o) {
        if (o != null) {
            observers.remove(o);
        }
    }

    // A copy taken under the lock, so observers may come and go while others are told.
    private static synchronized List<ApiObserver> copyObservers() {
        return new ArrayList<>(observers);
    }

    /**
     * The lock covers only the post; observers are called later on the main thread from a fresh
     * copy of the list.
     */
    public static synchronized void notifySuccess(final int resId, final ApiResult result) {

        BaseApp.getInstance().getCore().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (ApiObserver o : copyObservers()) {
                    o.onApiSuccess(resId, result);
                }
            }
        });
    }

    /**
     * Same as notifySuccess, calling onApiError with the status and description.
     */
    public static synchronized void notifyError(final int resId, final int status, final String description) {

        BaseApp.getInstance().getCore().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (ApiObserver o : copyObservers()) {
                    o.onApiError(resId, status, description);
                }
            }
        });
    }

    //6 Obs
    public static interface ApiObserver {
        void onApiSuccess(int resId, ApiResult result);
        void onApiError(int resId, int status, String description);
    }
}
