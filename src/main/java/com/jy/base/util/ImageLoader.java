package com.jy.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.g;
import com.bumptech.glide.manager.c;
import com.bumptech.glide.manager.d;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.i;
import com.bumptech.glide.manager.k;
import com.bumptech.glide.manager.l;
import com.bumptech.glide.request.e;
import com.bumptech.glide.request.f;
import com.jy.base.BaseApp;
import com.jy.base.executor.Engine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class ImageLoader {

    /**
     * Volatile, so the shared instance built by one thread is seen by the others.
     */
    private static volatile c_2 glideInstance;

    /**
     * context is used only the first time the shared instance is built. Each call returns a new
     * object tied to LifecycleAdapter and NoopConnectivityFactory, not to the caller's lifecycle.
     */
    public static g getRequestManager(Context context) {
        if (glideInstance == null) {
            synchronized (c_2.class) {
                d_2 glideBuilder = new d_2();

                glideInstance = glideBuilder.a(new d() {
                    @NonNull
                    @Override
                    public c a(@NonNull Context context, @NonNull c.a requestManagerFactory) {
                        return new c() {
                            @Override
                            public void c() {

                            }

                            @Override
                            public void d() {

                            }

                            @Override
                            public void e() {

                            }
                        };
                    }
                }).a(context);
            }
        }
        k.a requestManagerFactory = new k.a() {
            @Override
            public g a(c_2 glide, h lifecycle, l connectivityMonitor) {
                return new g(glide, lifecycle, connectivityMonitor);
            }
        };

        return requestManagerFactory.a(glideInstance,
                new LifecycleAdapter(), new NoopConnectivityFactory());
    }

    public static final class NoopConnectivityFactory implements l {
    }

    /**
     * Calls c() on a listener as soon as it is added, and does nothing when one is removed.
     */
    public static class LifecycleAdapter implements h {

        @Override
        public void a(i listener) {
            listener.c();
        }

        @Override
        public void b(i listener) {

        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(String url, Bitmap bitmap);
    }

    /**
     * Decodes on the Engine executor and calls back on the main thread. A null callback means
     * nothing is delivered. If the load is interrupted or fails, the callback still runs, with a
     * null bitmap.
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
                    callback.onBitmapLoaded(url, result.get(url));
                }
            }

            protected Map<String, Bitmap> decodeBitmap(final Void... params) {
                Bitmap bitmap = null;
                try {
                    // get() blocks until the load finishes, which is why this runs in
                    // doInBackground.
                    bitmap = c_2.b(BaseApp.getInstance()).f().a(url).a(f.a()).b(maxWidth,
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

        getRequestManager(context).b(new f()).a(url).a(imageView);
    }

    /**
     * A size of 0 or less falls back to loadImage(). A null view returns without loading. Only
     * IllegalStateException is caught.
     */
    public static void loadImageResized(Context context, String url, ImageView imageView, int size) {

        if (imageView == null) {
            return;
        }
        try {
            if (size > 0) {
                f options = new f();
                if (size > 0) {
                    options.b(size);
                    options.a(size);
                }

                getRequestManager(context).b(options).a(url).a(imageView);
            } else {
                loadImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each positive dimension is applied on its own. If both are 0 or less, this falls back to
     * loadImage().
     */
    public static void loadImageSized(Context context, String url, ImageView imageView, int width, int height) {

        if (imageView == null) {
            return;
        }

        try {
            if (height > 0 || width > 0) {
                f options = new f();
                if (width > 0) {
                    options.a(width);
                }

                if (height > 0) {
                    options.b(height);
                }

                getRequestManager(context).b(options).a(url).a(imageView);
            } else {
                loadImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void loadCroppedImage(Context context, String url, ImageView imageView) {

        if (imageView == null) {
            return;
        }
        try {
            getRequestManager(context).b(new f()).a(url).a(f.a()).a(imageView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The resource id is boxed as the load source. A size of 0 or less keeps default options.
     */
    public static void loadResourceImage(Context context, int resId, ImageView imageView, int size) {

        if (imageView == null) {
            return;
        }

        try {
            f options = new f();
            if (size > 0) {
                options.a(size);
                options.b(size);
            }

            getRequestManager(context).b(options).a(Integer.valueOf(resId)).a(f.a()).a(imageView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public static void loadResourceImageWithListener(Context context, int resId, ImageView imageView,
                                                     e listener) {

        if (imageView == null) {
            return;
        }
        try {
            getRequestManager(context).b(new f()).a(Integer.valueOf(resId)).a(f.a())
                    .a(listener).a(imageView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void loadCroppedImageResized(Context context, String url, ImageView imageView, int size) {
        if (imageView == null) {
            return;
        }
        try {
            if (size > 0) {
                f options = new f();
                if (size > 0) {
                    options.a(size);
                    options.b(size);
                }
                if (!TextUtils.isEmpty(url)) {
                    getRequestManager(context).b(options).a(url).a(f.a()).a(imageView);
                } else {
                    getRequestManager(context).b(new f()).a(Integer.valueOf(size)).a(f.a()).a(imageView);
                }
            } else {
                loadCroppedImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public static void loadCroppedImageSized(Context context, String url, ImageView imageView, int width, int height) {

        if (imageView == null) {
            return;
        }
        try {
            if (height > 0 || width > 0) {
                f options = new f();
                if (width > 0) {
                    options.a(width);
                }
                if (height > 0) {
                    options.b(height);
                }

                getRequestManager(context).b(options).a(url).a(f.a()).a(imageView);
            } else {
                loadCroppedImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * If both dimensions are 0 or less, this falls back to loadCroppedImage(), and listener is not
     * attached.
     */
    public static void loadImageWithListener(Context context, String url, ImageView imageView, int width,
                                             int height, e listener) {

        if (imageView == null) {
            return;
        }

        try {
            if (height > 0 || width > 0) {
                f options = new f();
                if (width > 0) {
                    options.a(width);
                }
                if (height > 0) {
                    options.b(height);
                }

                getRequestManager(context).b(options).a(url).a(f.a())
                        .a(listener).a(imageView);

            } else {
                loadCroppedImage(context, url, imageView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
