/*
 * Hosts a configured MyWebView and decides where each navigation goes. URLs whose scheme is not
 * http(s) are sent out as Android intents, and http(s) pages stay in the view. Main-frame load
 * failures set loadError, and updateViewVisibility turns that flag into swapping the web view for
 * an error layout whose tap reloads the page. Page titles are stacked in titleHistory and popped
 * when the back key steps the web view back, so the title bar follows the history. The alive flag,
 * cleared in onDestroy, keeps late callbacks from touching state, and initViews must run before
 * the other handlers because they dereference webView.
 */
package com.sollelia.jifengqiang.ui.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.ui.widget.MyWebView;
import com.zhy.autolayout.AutoRelativeLayout;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.StringUtils;
import com.sollelia.jifengqiang.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing here loads a first page; subclasses reach the configured view and settings through
 * getWebView and getWebSettings and choose the URL themselves.
 */
public abstract class BaseWebViewActivity extends BaseActivity {
    private MyWebView webView;
    private AutoRelativeLayout loadErrorLayout;
    private WebSettings webSettings;
    private boolean loadPending;
    /**
     * Holds the accepted titles in arrival order, and its last entry is the title on screen; only
     * onKeyDown removes entries, and it always leaves at least one.
     */
    protected List<String> titleHistory = new ArrayList<>();
    /**
     * Stays true until onDestroy; the client callbacks check it before changing loadError or view
     * visibility.
     */
    private boolean alive = true;
    // The main frame's page, as the last load started; the JS bridge reads it on its own thread.
    protected volatile String pageUrl;

    //无网络标签
    private boolean loadError = false;

    //无网络页面
    private String errorHtml = "找不到网页";

    @Override
    protected void initWindow() {
        // The progress feature has to be requested before content is set, which is why this lives
        // in initWindow; the chrome client's onProgressChanged then drives the bar through
        // setProgress.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_basewebview;
    }

    @Override
    public void initViews() {
        // These lookups rely on the views declared in the layout returned by getLayoutId.
        webView = viewHelper.getView(R.id.baseWebview);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.requestFocus();
        loadErrorLayout = viewHelper.getView(R.id.load_reeor);
        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);// 是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(true); //设置出现缩放工具
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSaveFormData(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLoadsImagesAutomatically(true);
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The chromeClient field is initialised with the instance, before initViews runs, so it is
        // already set here.
        webView.setWebChromeClient(chromeClient);
        // A tap on the error layout goes to onClick, which clears the error and retries the load.
        loadErrorLayout.setOnClickListener(this);
        webSettings.setDefaultTextEncodingName("UTF-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //  在android 5.0上默认情况下WebView不会允许我们进行https和http来回切换，需要如下代码
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Downloads are not fetched in-app; the download URL is handed to whatever activity
        // handles ACTION_VIEW for it, and a null URL is ignored.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("mytag", "109====" + url);
                try {
                    // Any non-empty URL that does not start with "http" (this prefix also covers
                    // "https") is parsed as an intent: URI. Component and selector are cleared so
                    // only the system's browsable resolution chooses the target. A parse or launch
                    // failure shows a toast, and true is returned either way, so the WebView never
                    // tries to load the scheme itself.
                    if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https")) {
                        //优先通过url scheme的默认动作来解析URL
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            if (intent != null)
                                startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UIUtils.showToast("尚未安装此应用！");
                        }
                        //已处理，不再执行以下代码
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // In coupons mode the shop and goods-detail pages hide the title bar's right icon,
                // and every other navigation shows it again.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("web_view_type")) && getIntent().getStringExtra("web_view_type").equals("coupons")) {

                    if (url.contains(Constants.BASE_URL + "/ishop-ui/html/shop.html")
                            || url.contains(Constants.BASE_URL + "/ishop-ui/html/goodsDetails.html")) {
                        hideRightIcon();
                    } else {
                        showRightIcon();
                    }
                }
                // http(s) URLs are loaded by this same view and true is returned, so the
                // navigation stays in this activity instead of going to an external browser; the
                // super call is reached only when the URL is empty.
                if (url.contains("http") || url.contains("https")) {
                    view.loadUrl(url);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }


            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        if (!TextUtils.isEmpty(request.getUrl().toString()) && !request.getUrl().toString().startsWith("http")
                                && !request.getUrl().toString().startsWith("https")) {
                            //优先通过url scheme的默认动作来解析URL
                            try {
                                Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                if (intent != null)
                                    startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                UIUtils.showToast("尚未安装此应用！");
                            }
                            //已处理，不再执行以下代码
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A non-empty URL that reaches this point does not start with "http", so the
                    // early return above did not fire; it is loaded in this view.
                    if (!TextUtils.isEmpty(request.getUrl().toString())) {
                        view.loadUrl(request.getUrl().toString());
                    }
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("web_view_type")) && getIntent().getStringExtra("web_view_type").equals("coupons")) {

                        if (request.getUrl().toString().contains(Constants.BASE_URL + "/ishop-ui/html/shop.html")
                                || request.getUrl().toString().contains(Constants.BASE_URL + "/ishop-ui/html/goodsDetails.html")) {
                            hideRightIcon();
                        } else {
                            showRightIcon();
                        }
                    }
                } else {//5.0以下的
                    try {
                        if (!TextUtils.isEmpty(request.toString()) && !request.toString().startsWith("http")
                                && !request.toString().startsWith("https")) {
                            //优先通过url scheme的默认动作来解析URL
                            try {
                                Intent intent = Intent.parseUri(request.toString(), Intent.URI_INTENT_SCHEME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                if (intent != null)
                                    startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                UIUtils.showToast("尚未安装此应用！");
                            }
                            //已处理，不再执行以下代码
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(request.toString())) {
                        view.loadUrl(request.toString());
                    }
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("web_view_type")) && getIntent().getStringExtra("web_view_type").equals("coupons")) {

                        if (request.toString().contains(Constants.BASE_URL + "/ishop-ui/html/shop.html")
                                || request.toString().contains(Constants.BASE_URL + "/ishop-ui/html/goodsDetails.html")) {
                            hideRightIcon();
                        } else {
                            showRightIcon();
                        }
                    }
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!TextUtils.isEmpty(getIntent().getStringExtra("web_view_type")) && getIntent().getStringExtra("web_view_type").equals("coupons")) {

                    if (url.contains(Constants.BASE_URL + "/ishop-ui/html/rollRecord.html")) {
                        showRightIcon();
                    }
                }
                // Records every main-frame start, so pageUrl always names the load in progress
                // rather than the last finished page.
                pageUrl = url;
                // A new load clears the error flag, but the views are not updated until
                // onPageFinished, so an error layout stays on screen until the new page finishes.
                if (alive)
                    loadError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (alive) {
                    // Applies whatever loadError holds once loading ends, so a failure reported
                    // during the load swaps in the error layout at this point.
                    updateViewVisibility();
                }
            }

            /**
             * 网页的访问错误回调方法
             * 在6.0以上执行
             */
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 这个方法在 6.0才出现
                super.onReceivedError(view, request, error);
                // Only main-frame failures count; a failed image or script inside an otherwise
                // loaded page leaves the page visible.
                if (request.isForMainFrame()) {
                    if (alive) {
                        loadError = true;
                    }
                }
                Log.i("mytag", "192===" + error.getErrorCode());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //这里处理webview 在6.0以下时 资源加载错误
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (alive) {
                        resetErrorState();
                        loadError = true;
                        view.loadData(errorHtml, "text/html; charset=UTF-8", null);
                    }
                    Log.i("mytag", "195====" + errorCode);
                }
            }
            /**
             * 接收SSL证书错误
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load; no case lets it proceed.
                handler.cancel();
            }


        });
    }

    /**
     * Each of the two icon helpers changes visibility only from the opposite state, so an icon
     * that is INVISIBLE is left as it is by both.
     */
    private void hideRightIcon() {
        if (titleBarView.getBar_right_texticon_icon().getVisibility() == View.VISIBLE) {
            titleBarView.getBar_right_texticon_icon().setVisibility(View.GONE);
        }
    }

    private void showRightIcon() {
        if (titleBarView.getBar_right_texticon_icon().getVisibility() == View.GONE) {
            titleBarView.getBar_right_texticon_icon().setVisibility(View.VISIBLE);
        }
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
            view.requestFocus();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // 跳过空标题和占位标题
            if (StringUtils.isEmpty(title)) {
            } else if (title.contains("blank")) {
            } else if (title.contains("text/html")) {
            } else {
                // Each accepted title is appended even when it repeats the previous one, so a
                // reload that reports the same title adds a duplicate entry that the back key will
                // pop.
                titleBarView.setTitle(title);
                titleHistory.add(title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        //这里显示为进度的100倍
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, while the window progress bar runs from 0 to
            // 10000; 57 becomes 5700, and 100 becomes 10000, which ends the bar.
            setProgress(newProgress * 100);
        }


    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_reeor:
                // Retry shows the web view at once and reloads the current page; a new failure
                // sets the flag again and brings the layout back when the page finishes.
                loadError = false;
                updateViewVisibility();
                webView.reload();
                break;
        }
    }


    /**
     * Clears the flag and shows the web view straight away, without waiting for a page-finished
     * callback.
     */
    private void resetErrorState() {
        loadError = false;
        updateViewVisibility();
    }

    /**
     * 更新视图显示
     */
    private void updateViewVisibility() {
        // INVISIBLE keeps each view's space in the layout, so switching between them does not
        // reflow the screen.
        if (loadError) {
            webView.setVisibility(View.INVISIBLE);
            loadErrorLayout.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            loadErrorLayout.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, callbacks that still arrive skip their state changes because they check
        // alive; the view itself is destroyed only if initViews created it.
        alive = false;
        if (webView != null) {
            webView.destroy();
        }
    }


    @Override
    protected void onResume() {
        // On every resume while logged in, including the first one before any page may have
        // loaded, the page's refreshPage function is called; a page that defines none is
        // unaffected.
        if (SharedPreferencesUtil.getInstance(this).isLoggedIn()) {
            webView.loadUrl("javascript:refreshPage()");
        }
        super.onResume();
    }


    //点击返回上一页面而不是返回桌面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With titles [A, B, C], back removes C and shows B, matching the web history step. With a
        // single title, nothing is popped and the current title stays. When the view cannot go
        // back, the key falls through to the activity's default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            if (titleHistory.size() > 1) {
                titleHistory.remove(titleHistory.size() - 1);
                titleBarView.setTitle(titleHistory.get(titleHistory.size() - 1));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null until initViews has run.
     */
    public WebSettings getWebSettings() {
        return webSettings;
    }

    public MyWebView getWebView() {
        return webView;
    }
}
