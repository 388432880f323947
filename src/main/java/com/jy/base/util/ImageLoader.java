/*
 * Loads images into ImageViews through one lazily built Glide instance, whose connectivity monitor
 * does nothing, and a new RequestManager for each call, tied to a lifecycle that starts listeners
 * at once. Each ImageView loader returns without work when the view is null. The overloads set
 * placeholder and error drawables only for positive ids and otherwise fall back to a plainer
 * loader. The cropped, resource and listener variants add a circle crop. loadBitmap fetches a
 * circle-cropped bitmap by blocking on Engine's executor and hands it to a callback through
 * AsyncTask.
 */
package com.jy.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.jy.base.BaseApp;
import com.jy.base.executor.Engine;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class ImageLoader {

    /**
     * Built on first use by getRequestManager; loadBitmap does not use it.
     */
    private static volatile Glide glideInstance;

    /**
     * context is used only the first time the shared instance is built. Each call returns a new
     * object tied to LifecycleAdapter and NoDescendantsTreeNode, not to the caller's lifecycle.
     */
    public static RequestManager getRequestManager(Context context) {
        if (glideInstance == null) {
            synchronized (Glide.class) {
                GlideBuilder glideBuilder = new GlideBuilder();

                // Every callback of this monitor is empty and the listener is never called, so no
                // connectivity events reach Glide through it.
                glideInstance = glideBuilder.setConnectivityMonitorFactory(new ConnectivityMonitorFactory() {
                    @NonNull
                    @Override
                    public ConnectivityMonitor build(@NonNull Context context, @NonNull ConnectivityMonitor.ConnectivityListener listener) {
                        return new ConnectivityMonitor() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onStop() {

                            }

                            @Override
                            public void onDestroy() {

                            }
                        };
                    }
                }).build(context);
            }
        }
        RequestManagerRetriever.RequestManagerFactory requestManagerFactory = new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
                return new RequestManager(glide, lifecycle, treeNode);
            }
        };

        // The LifecycleAdapter here starts the new manager's listeners as soon as they register,
        // and never stops them.
        return requestManagerFactory.build(glideInstance,
                new LifecycleAdapter(), new NoDescendantsTreeNode());
    }

    /**
     * Reports no child request managers, so none are reached through this node.
     */
    public static final class NoDescendantsTreeNode implements RequestManagerTreeNode {
        @Override
        public Set<RequestManager> getDescendants() {
            return Collections.emptySet();
        }
    }

    /**
     * Calls onStart() on a listener as soon as it is added, and does nothing when one is removed.
     */
    public static class LifecycleAdapter implements Lifecycle {

        @Override
        public void addListener(LifecycleListener listener) {
            // Whatever registers here is started at once, and this lifecycle never calls onStop or
            // onDestroy.
            listener.onStart();
        }

        @Override
        public void removeListener(LifecycleListener listener) {

        }
    }

    /**
     * bitmap is null when the load was interrupted or failed with an ExecutionException.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(String url, Bitmap bitmap);
    }

    /**
     * The callback runs on the main thread via onPostExecute; maxWidth and maxHeight are the size
     * requested from Glide.
     */
    public static void loadBitmap(final String url, final int maxWidth, final int maxHeight,
                                  final BitmapCallback callback) {
        new AsyncTask<Void, Void, Map<String, Bitmap>>() {
            @Override
            protected Map<String, Bitmap> doInBackground(final Void... params) {
                return decodeBitmap(params);
            }

            @Override
            protected void onPostExecute(final Map<String, Bitmap> result) {
                deliverResult(result);
            }

            protected void deliverResult(final Map<String, Bitmap> result) {
                if (callback != null && result != null) {
                    // result holds url mapped to the decoded bitmap, which may be null.
                    callback.onBitmapLoaded(url, result.get(url));
                }
            }

            protected Map<String, Bitmap> decodeBitmap(final Void... params) {
                Bitmap bitmap = null;
                try {
                    // Blocks the background thread until Glide finishes; this goes through
                    // Glide.with on the app instance, not getRequestManager.
                    bitmap = Glide.with(BaseApp.getInstance()).asBitmap().load(url).apply(RequestOptions.circleCropTransform()).submit(maxWidth,
                            maxHeight).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                Map<String, Bitmap> result = new HashMap<String, Bitmap>();
                result.put(url, bitmap);
                return result;
            }
        }.executeOnExecutor(Engine.get().getExecutor());
    }

    public static void loadImage(Context context, String url, ImageView imageView) {

        if (imageView == null) {
            return;
        }

        // An IllegalStateException is not caught here, though the overloads that fall back to this
        // call catch it.
        getRequestManager(context).applyDefaultRequestOptions(new RequestOptions()).load(url).into(imageView);
    }

    /**
     * defaultResId is the drawable shown while loading and on error; 0 or less falls back to
     * loadImage(). A null view returns without loading. Only IllegalStateException is caught.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int defaultResId) {

        if (imageView == null) {
            return;
        }
        try {
            if (defaultResId > 0) {
                RequestOptions options = new RequestOptions();
                if (defaultResId > 0) {
                    options.error(defaultResId);
                    options.placeholder(defaultResId);
                }

                getRequestManager(context).applyDefaultRequestOptions(options).load(url).into(imageView);
            } else {
                loadImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each positive drawable id is applied on its own. If both are 0 or less, this falls back to
     * loadImage().
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {

        if (imageView == null) {
            return;
        }

        try {
            // Example: placeholderResId 0 with a positive errorResId sets only the error drawable,
            // and no placeholder is shown.
            if (errorResId > 0 || placeholderResId > 0) {
                RequestOptions options = new RequestOptions();
                if (placeholderResId > 0) {
                    options.placeholder(placeholderResId);
                }

                if (errorResId > 0) {
                    options.error(errorResId);
                }

                getRequestManager(context).applyDefaultRequestOptions(options).load(url).into(imageView);
            } else {
                loadImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadImage with default options, plus a circle crop.
     */
    public static void loadCroppedImage(Context context, String url, ImageView imageView) {

        if (imageView == null) {
            return;
        }
        try {
            getRequestManager(context).applyDefaultRequestOptions(new RequestOptions()).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The resource id is boxed as the load source. A defaultResId of 0 or less keeps default options.
     */
    public static void loadResourceImage(Context context, int resId, ImageView imageView, int defaultResId) {

        if (imageView == null) {
            return;
        }

        try {
            RequestOptions options = new RequestOptions();
            if (defaultResId > 0) {
                options.placeholder(defaultResId);
                options.error(defaultResId);
            }

            // A circle crop is applied here as well.
            getRequestManager(context).applyDefaultRequestOptions(options).load(Integer.valueOf(resId)).apply(RequestOptions.circleCropTransform()).into(imageView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Circle-cropped like loadResourceImage, with listener attached and no placeholder or error
     * drawable.
     */
    public static void loadResourceImageWithListener(Context context, int resId, ImageView imageView,
                                                     RequestListener listener) {

        if (imageView == null) {
            return;
        }
        try {
            getRequestManager(context).applyDefaultRequestOptions(new RequestOptions()).load(Integer.valueOf(resId)).apply(RequestOptions.circleCropTransform())
                    .listener(listener).into(imageView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a positive defaultResId and a null or empty url, the default drawable is loaded itself
     * as the image. With defaultResId 0 or less, the three-argument loader loads url as given,
     * even when it is empty.
     */
    public static void loadCroppedImage(Context context, String url, ImageView imageView, int defaultResId) {
        if (imageView == null) {
            return;
        }
        try {
            if (defaultResId > 0) {
                RequestOptions options = new RequestOptions();
                if (defaultResId > 0) {
                    options.placeholder(defaultResId);
                    options.error(defaultResId);
                }
                if (!TextUtils.isEmpty(url)) {
                    getRequestManager(context).applyDefaultRequestOptions(options).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
                } else {
                    getRequestManager(context).applyDefaultRequestOptions(new RequestOptions()).load(Integer.valueOf(defaultResId)).apply(RequestOptions.circleCropTransform()).into(imageView);
                }
            } else {
                loadCroppedImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same choice of drawables as the five-argument loadImage, with a circle crop added.
     */
    public static void loadCroppedImage(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {

        if (imageView == null) {
            return;
        }
        try {
            if (errorResId > 0 || placeholderResId > 0) {
                RequestOptions options = new RequestOptions();
                if (placeholderResId > 0) {
                    options.placeholder(placeholderResId);
                }
                if (errorResId > 0) {
                    options.error(errorResId);
                }

                getRequestManager(context).applyDefaultRequestOptions(options).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
            } else {
                loadCroppedImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * If both drawable ids are 0 or less, this falls back to loadCroppedImage(), and listener is not
     * attached.
     */
    public static void loadImageWithListener(Context context, String url, ImageView imageView, int placeholderResId,
                                             int errorResId, RequestListener listener) {

        if (imageView == null) {
            return;
        }

        try {
            if (errorResId > 0 || placeholderResId > 0) {
                RequestOptions options = new RequestOptions();
                if (placeholderResId > 0) {
                    options.placeholder(placeholderResId);
                }
                if (errorResId > 0) {
                    options.error(errorResId);
                }

                // A circle crop is applied here, as in loadCroppedImage, and listener applies to
                // this request only.
                getRequestManager(context).applyDefaultRequestOptions(options).load(url).apply(RequestOptions.circleCropTransform())
                        .listener(listener).into(imageView);

            } else {
                loadCroppedImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
