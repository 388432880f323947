/*
 * Collects static UI helpers: view geometry and screen size, view-to-bitmap capture, animations
 * including Bézier paths through BezierEvaluator, a press-scale touch effect, a shared
 * double-click guard, circular image loading and navigation-bar queries. openUrl dispatches link
 * strings by their prefix to the browser, to an in-app activity described by JSON through
 * ActivityLink, or to WebActivity. The only shared state is the last click time used by
 * isDoubleClick.
 */
package com.dallevex.boardgame.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.dallevex.boardgame.R;
import com.dallevex.boardgame.ui.login.WeiboShareActivity;
import com.dallevex.boardgame.ui.web.WebActivity;
import com.dallevex.boardgame.ui.widget.bezier.BezierEvaluator;
import com.dallevex.boardgame.ui.widget.bezier.BezierPoints;
import com.jy.base.BaseApp;
import com.dallevex.social.SocialEngine;
import com.jy.base.util.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UiUtils {

    /**
     * Shared by every isDoubleClick caller, so a tap on one screen affects the check on another.
     */
    private static long lastClickTime;

    /**
     * 获得view在屏幕上的左上角的x/y位置
     *
     * @return 返回2个元素的数组，元素0为x位置，元素1为y位置
     */
    public static int[] getScreenLocation(View view) {
        // Stays {0, 0} when view is null.
        int[] location = {0, 0};
        if (view != null) {
            view.getLocationOnScreen(location);
            // If either screen coordinate comes back 0, both are replaced by the top-left of the
            // view's global visible rectangle.
            if (location[0] == 0 || location[1] == 0) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                location[0] = rect.left;
                location[1] = rect.top;
            }
        }
        return location;
    }

    /**
     * 分享到微博
     */
    public static void shareToWeibo(final Activity activity, Bitmap bitmap, String content, String report) {
        // The bitmap goes through a static setter on WeiboShareActivity instead of the Intent;
        // only the two strings travel as extras.
        Intent intent = new Intent(activity, WeiboShareActivity.class);
        WeiboShareActivity.setShareBitmap(bitmap);
        intent.putExtra("content", content);
        intent.putExtra("report", report);
        activity.startActivity(intent);
    }

    /**
     * Returns null if any step throws; RGB_565 has no alpha channel, so transparent parts of the
     * view are not kept.
     */
    public static Bitmap viewToBitmap(View view, int width, int height) {
        Bitmap bitmap = null;
        try {
            view.measure(width, height);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            view.layout(0, 0, width, height);
            view.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * x and y must be screen coordinates, matching getLocationOnScreen; bounds are inclusive and
     * use the measured size. Example: a view at (100,200) sized 50 by 40 accepts x from 100 to 150
     * and y from 200 to 240.
     */
    public static boolean isPointInView(View view, float x, float y) {
        boolean isIn = false;
        if (view == null) {
            return isIn;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int sx = viewLocation[0];
        int sy = viewLocation[1];
        int ex = viewLocation[0] + view.getMeasuredWidth();
        int ey = viewLocation[1] + view.getMeasuredHeight();
        if (y >= sy && y <= ey && x >= sx && x <= ex) {
            isIn = true;
        }

        return isIn;
    }

    /**
     * Adding 0.5 rounds to the nearest pixel: density 1.5 and 3 dp give 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context, null).y;
    }

    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context, Point _point) {
        // Fills the caller's Point when given one, avoiding an allocation.
        Point point = _point == null ? new Point() : _point;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Before API 13 Display.getSize is missing, so the deprecated width and height getters are
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        } else {
            display.getSize(point);
        }
        return point;
    }

    /**
     * 动画按照贝塞尔曲线
     */
    public static void animateWithBezier(Object target, String property, BezierPoints points) {
        // The points become keyframes, so the evaluator is called for each consecutive pair; the
        // run lasts 3000 ms and slows toward the end.
        ObjectAnimator anim = ObjectAnimator.ofObject(target, property, new BezierEvaluator(), points.getPoints().toArray());
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(3000);
        anim.start();
    }

    /**
     * The pivot holders get a single value, which ObjectAnimator treats as the end value and
     * animates to from the view's current pivot.
     */
    public static void animateScalePivot(View target,
                                         float fromScaleX, float fromScaleY,
                                         float toScaleX, float toScaleY,
                                         float pivotX, float pivotY,
                                         long duration) {
        Animator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("scaleX", fromScaleX, toScaleX),
                PropertyValuesHolder.ofFloat("scaleY", fromScaleY, toScaleY),
                PropertyValuesHolder.ofFloat("pivotX", pivotX),
                PropertyValuesHolder.ofFloat("pivotY", pivotY));
        scaleAnim.setDuration(duration);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.start();
    }

    /**
     * 添加按下View的缩放效果
     */
    public static void addPressScaleEffect(View view) {
        // animGrow scales the view from 1 down to 0.9 and animShrink returns it to 1, each over
        // 100 ms.
        final Animator animGrow = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f));
        animGrow.setDuration(100);
        animGrow.setInterpolator(new LinearInterpolator());

        final Animator animShrink = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1f));
        animShrink.setDuration(100);
        animShrink.setInterpolator(new LinearInterpolator());

        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {

            // The view's own bounds, read on the first move, in the same local coordinates as
            // event.getX and getY.
            Rect rect = new Rect();
            boolean hasOut = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animGrow.start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (rect.isEmpty()) {
                            v.getDrawingRect(rect);
                        }

                        // The first move outside the bounds restores the size at once and sets
                        // hasOut, so a later up or cancel does not start the restore again.
                        if (!hasOut) {
                            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                                animShrink.start();
                                hasOut = true;
                                break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!hasOut) {
                            animShrink.start();
                        }

                        // Reset so the next press starts fresh.
                        hasOut = false;
                        break;
                }
                // Returning false lets the view's normal click and press handling still run.
                return false;
            }
        });
    }

    /**
     * Returns true when less than 1000 ms passed since the previous call; each call updates the
     * time. Example: calls at 5000 and 5800 ms give false, then true.
     */
    public static boolean isDoubleClick() {
        boolean result = false;
        long currentTimeMillis = System.currentTimeMillis();

        if (currentTimeMillis - lastClickTime < 1000) {
            result = true;
        }

        lastClickTime = currentTimeMillis;
        return result;
    }

    /**
     * The default image is shown both while loading and on failure, and the loaded image is
     * cropped to a circle.
     */
    public static void loadImage(Context context, String url, ImageView target, int defImageId) {
        RequestOptions options = new RequestOptions();
        options.placeholder(defImageId);
        options.error(defImageId);
        ImageLoader.getRequestManager(context).applyDefaultRequestOptions(options).load(url).apply(RequestOptions.circleCropTransform()).into(target);
    }

    public static void loadImage(Context context, String url, ImageView target) {
        loadImage(context, url, target, R.drawable.user_profile_default);
    }

    /**
     * From API 17 it compares the full display height with the usable height; for example 1920
     * against 1776 means a bar is present. Older devices count a bar when there is neither a menu
     * key nor a back key. Any exception gives false.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display d = windowManager.getDefaultDisplay();
                Point realDisplaySize = new Point();
                Point displaySize = new Point();
                d.getSize(displaySize);
                d.getRealSize(realDisplaySize);
                hasNavigationBar = realDisplaySize.y != displaySize.y;
            } else {
                boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                hasNavigationBar = !hasMenuKey && !hasBackKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasNavigationBar;
    }

    /**
     * Returns 0 when no bar is detected; otherwise reads the platform's navigation_bar_height
     * dimension.
     */
    public static int getNavigationBarHeight(Context context) {
        boolean hasNavigationBar = hasNavigationBar(context);
        if (!hasNavigationBar) {
            return 0;
        }

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);

        return height;
    }

    /**
     * Chooses the handling by prefix in the order http, activity, mctp, mcbox; any other string
     * does nothing.
     */
    public static void openUrl(Context aContext, String aUrl) {
        if (aUrl.startsWith("http")) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Prefers the stock browser activity when that package is installed; the setup
                // throwing anything falls back to a plain VIEW intent.
                if (SocialEngine.isAppInstalled(aContext, "com.android.browser")) {
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                }
                intent.setData(Uri.parse(aUrl));
                aContext.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(aUrl));
                    aContext.startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    exception.printStackTrace();
                    // Reached only when no activity can handle the plain VIEW intent; a long toast
                    // is shown on the application context.
                    Toast.makeText(aContext.getApplicationContext(),
                            "\u65e0\u6cd5\u6253\u5f00\uff0c\u8bf7\u5b89\u88c5\u6d4f\u89c8\u5668\u540e\u91cd\u8bd5",
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (aUrl.startsWith("activity")) {
            String result = aUrl.substring(11);
            try {
                ActivityLink activityLink;

                try {
                    activityLink = new ActivityLink(new JSONObject(result));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure all backslashes are removed and the parse is tried once
                    // more; a second failure lands in the outer JSONException handler.
                    result = result.replace("\\", "");
                    activityLink = new ActivityLink(new JSONObject(result));
                }
                Intent intent = new Intent();
                // The target class is resolved inside this app's own package.
                intent.setClassName(aContext.getPackageName(), activityLink.activity);

                if (activityLink.extras != null) {
                    for (Map.Entry<String, String> entry : activityLink.extras.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }

                // NEW_TASK is needed because aContext may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    aContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (aUrl.startsWith("mctp")) {
            Intent intent = new Intent();

            if (aUrl.contains("http")) {
                intent.putExtra("extra_string_url", aUrl.substring(7));
            } else {
                intent.putExtra("extra_string_url", aUrl.replace("mctp", "http"));
            }
            intent.setClass(aContext, WebActivity.class);
            aContext.startActivity(intent);
        } else if (aUrl.startsWith("mcbox")) {
            String result = aUrl.substring(8);

            String[] splits = result.split("/");

            String targetType = splits[0];
            String targetId = "";
            if (splits.length > 1) {
                targetId = splits[1];
            }
            // Only type "2" is handled, opening the article page for the id on the app's host;
            // other types are ignored.
            if ("2".equals(targetType)) {
                Intent intent = new Intent();

                StringBuilder sb = new StringBuilder();
                sb.append("http://").append(BaseApp.getInstance().getHostName()).append("/article/app/").append(targetId).append(".html");
                intent.putExtra("extra_string_url", sb.toString());
                intent.setClass(aContext, WebActivity.class);
                aContext.startActivity(intent);

            }
        }
    }

    /**
     * Parses the JSON used by "activity" links.
     */
    public static class ActivityLink {

        public ActivityLink(JSONObject jsonObject) throws JSONException {
            json = jsonObject;

            // "body" is required and getJSONObject throws without it; "after_open" and "activity"
            // default to empty strings.
            JSONObject body = jsonObject.getJSONObject("body");
            afterOpen = body.optString("after_open");
            activity = body.optString("activity");

            // "extra" is optional; when present each value is read as a string, so numbers arrive
            // as their text form.
            JSONObject extra = jsonObject.optJSONObject("extra");
            if (extra != null && extra.keys() != null) {
                extras = new HashMap<String, String>();

                Iterator iterator = extra.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    extras.put(key, extra.getString(key));
                }
            }
        }

        private JSONObject json;
        public String afterOpen;
        public String activity;
        public Map<String, String> extras;
    }
}
