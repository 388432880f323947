/*
 * Shows a web page whose URL and title come from intent extras. onCreate closes the activity with
 * a toast when the URL is blank. Otherwise it switches the base activity to state 2, whose view is
 * the activity_web layout. The first time that state becomes current, the title bar and WebView
 * are set up and the URL is loaded. Page script can call mctools.clickContent with a JSON object;
 * link types are opened on the main thread through UiUtils.
 */
package com.dallevex.boardgame.ui.web;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.JsToJavaResponse;
import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.ui.BaseActivity;
import com.jy.base.util.LogUtils;

public class WebActivity extends BaseActivity {

    private WebView webView;

    private String url;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are read from the launching intent; only a blank URL stops the activity.
        url = getIntent().getStringExtra("extra_string_url");
        title = getIntent().getStringExtra("extra_string_title");
        if (LogUtils.isBlank(url)) {
            Toast.makeText(this, "无效的链接", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // State 2 is the content state; getStateView inflates activity_web for it.
            setDefaultState(2);
            setContentView(getRootView());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroys the WebView and clears the field, so the null check in onStateSwitched would
        // build a new one.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public View getStateView(int state) {
        if (state == 2) {
            return getLayoutInflater().inflate(R.layout.activity_web, null);
        }
        return super.getStateView(state);
    }

    @Override
    public void onStateSwitched(int previousState, int currentState) {
        // The null check limits setup and loading to the first switch into state 2, even if that
        // state is entered again later.
        if (currentState == 2 && webView == null) {
            initWebView();
            loadUrl();
        }
    }

    private void initWebView() {
        View rootView = getViewForState(2);
        View leftButton = rootView.findViewById(R.id.title_left_button);
        UiUtils.addPressScaleEffect(leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A blank title leaves the title text from the layout unchanged.
        if (!LogUtils.isBlank(title)) {
            TextView textView = (TextView) rootView.findViewById(R.id.title_text);
            textView.setText(title);
        }

        webView = (WebView) rootView.findViewById(R.id.webview);
        // Enables DOM storage and script, fits wide pages to the screen, and allows pinch zoom
        // while hiding the on-screen zoom buttons.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView abandon any load that reports an SSL certificate
                // error.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        /**
         * 指定JS端和Java端通信的监听器,注入后JS可以直接调用该监听器的方法
         */
        webView.addJavascriptInterface(new JsBridge(), "mctools");
        // On Samsung devices running SDK 18, the WebView is switched to software rendering; a
        // failure there is only printed.
        if (isSamsung43()) {
            try {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //for samsung 4.3
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    private class JsBridge {
        @JavascriptInterface
        public void clickContent(String json) {
            try {
                Gson gson = new Gson();
                JsToJavaResponse jsToJavaResponse = gson.fromJson(json,
                        new TypeToken<JsToJavaResponse>() {
                        }.getType());
                final String type = jsToJavaResponse.getType();
                final String src = jsToJavaResponse.getSrc();
                // JavascriptInterface methods run off the UI thread, so opening the URL is posted
                // to the main handler.
                getRegistry().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if ("outerLink".equals(type) || "innerLink".equals(type)) {
                            UiUtils.openUrl(WebActivity.this, src);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the manufacturer string equals "samsung" exactly and SDK_INT is 18; the model
     * is logged in that case.
     */
    public static boolean isSamsung43() {
        boolean isSAMSUNG = Build.MANUFACTURER != null && Build.MANUFACTURER.equals("samsung");
        boolean isV43 = Build.VERSION.SDK_INT == 18;
        boolean isSamsung43 = false;
        if (isSAMSUNG && isV43) {
            isSamsung43 = true;
            LogUtils.logger.info("==========samsung 4.3 model: " + Build.MODEL);
        }

        return isSamsung43;
    }
}
