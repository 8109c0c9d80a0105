/*
 * Hosts an H5 page in the base web view and exposes a JavaScript bridge under the name
 * linhuazhuan. The intent's h5_url and web_view_type extras select behaviour: coupons adds a
 * title-bar icon that runs a page script, read starts a reading task that is reported finished
 * after a timer (readType 1) or on scrolling to the bottom (readType 2), and shopFragment makes
 * Back close the screen directly. finishTask posts with request code 3, and onResponse toasts the
 * score earned. The bridge gives the user token only to pages on the app's own H5 host, and saves
 * base64 images sent from the page after asking for storage permission.
 */
package com.sollelia.jifengqiang.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.umeng.socialize.UMShareAPI;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.ui.base.BaseWebViewActivity;
import com.sollelia.jifengqiang.ui.widget.MyWebView;
import com.sollelia.jifengqiang.util.BitmapUtils;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.StringUtils;
import com.sollelia.jifengqiang.util.TDevice;
import com.sollelia.jifengqiang.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import fsa.wes.ddt.listener.Interface_ActivityListener;
import fsa.wes.ddt.os.OffersBrowserConfig;
import fsa.wes.ddt.os.OffersManager;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONException;

/**
 * 包含JsInterface的H5页面
 */
public class H5WebViewActivity extends BaseWebViewActivity {

    /**
     * Set once from the h5_url extra and loaded again in every onResume, so the page reloads each
     * time the screen returns to the foreground.
     */
    private String url;

    private boolean isShopFragment;

    private SharedPreferencesUtil prefs;

    //定时获取金币的定时器
    private Handler handler;

    //阅读任务id
    private int taskId;

    //文章阅读类型：1 定时完成，2 滑动到底部完成
    private int readType;

    //文章已经完成了没
    private boolean taskFinished;

    private String shareContent;

    @Override
    public void initViews() {
        super.initViews();

        prefs = SharedPreferencesUtil.getInstance(this);

        titleBarView.setTitleBarVisible(true);


        if (!TextUtils.isEmpty(getIntent().getStringExtra("h5_url"))) {

            url = getIntent().getStringExtra("h5_url");
        }

        if (!TextUtils.isEmpty(url)) {

            getWebView().loadUrl(url);
        }


        getWebView().addJavascriptInterface(new JSNotify(), "linhuazhuan");

        if (!TextUtils.isEmpty(getIntent().getStringExtra("web_view_type"))) {

            if (getIntent().getStringExtra("web_view_type").equals("coupons")) {

                titleBarView.setRightTextIcon(R.mipmap.icon_all, "");

                titleBarView.getBar_right_texticon_icon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs a function defined by the loaded page inside the current document.
                        getWebView().loadUrl("JavaScript:rolldateDate('#date')");
                    }
                });
            } else if (getIntent().getStringExtra("web_view_type").equals("read")) {

                //获取阅读定时任务
                taskId = getIntent().getIntExtra("taskID", -1);
                // Missing extras default to -1. readTime is in seconds: scheduleTaskFinish
                // multiplies it by 1000, so 30 becomes a 30000 ms delay.
                int readTime = getIntent().getIntExtra("readTime", -1);
                readType = getIntent().getIntExtra("readType", -1);

                // Only readType 1 uses the timer; readType 2 is finished by the scroll listener
                // installed below.
                if (readType == 1) {

                    scheduleTaskFinish(taskId, readTime);
                }

            } else if (getIntent().getStringExtra("web_view_type").equals("shopFragment")) {

                isShopFragment = true;
            }
        }

        // The scroll listener is installed for every page type but acts only when readType is 2
        // and web_view_type is read.
        finishReadTaskAtBottom();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A shopFragment screen skips web history and closes on Back.
        if (isShopFragment && keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getWebView().canGoBack()) {
                getWebView().goBack();
                // titleHistory is kept in step with the web history: the current title is dropped
                // and the previous one shown, and the last remaining entry is never removed.
                if (titleHistory.size() > 1) {
                    titleHistory.remove(titleHistory.size() - 1);
                    titleBarView.setTitle(titleHistory.get(titleHistory.size() - 1));
                }
                return true;
            }
        }
        // Other keys, and Back when the web view has no history, go to the base class.
        return super.onKeyDown(keyCode, event);
    }


    public class JSNotify {

        @JavascriptInterface
        public void next(String url) {
        }

        @JavascriptInterface
        public void finishPage() {

            H5WebViewActivity.this.finish();
        }

        /**
         * Compares the scheme, host and port of the current pageUrl with Constants.H5_HOST. The
         * same host on another port gets the empty string. A null pageUrl becomes "null", which
         * HttpUrl.parse rejects, so that also returns the empty string.
         */
        @JavascriptInterface
        public String getToken() {

            // Only the app's own H5 pages get the token.
            HttpUrl page = HttpUrl.parse(String.valueOf(pageUrl)), own = HttpUrl.parse(Constants.H5_HOST);
            if (prefs.isLoggedIn() && page != null && page.scheme().equals(own.scheme())
                    && page.host().equals(own.host()) && page.port() == own.port()) {

                return prefs.getUserToken();

            }

            return "";
        }

        @JavascriptInterface
        public void share(String imgUrl) {

            // Kept in a field so onRequestPermissionsResult can save the same image once
            // permission is granted.
            shareContent = imgUrl;
            checkPermissionAndSave(imgUrl);
        }

        @JavascriptInterface
        public void toHome() {

            // The offers browser's title, title colour and points layout are configured before the
            // wall is shown, and this page then closes.
            OffersBrowserConfig.getInstance(BaseActivity.getCurrentActivity()).setBrowserTitleText(TDevice.getAppName(BaseActivity.getCurrentActivity()));
            OffersBrowserConfig.getInstance(BaseActivity.getCurrentActivity()).setBrowserTitleBackgroundColor(BaseActivity.getCurrentActivity().getResources().getColor(R.color.yellow_FFC56D));
            OffersBrowserConfig.getInstance(BaseActivity.getCurrentActivity()).setPointsLayoutVisibility(false);
            OffersManager.getInstance(BaseActivity.getCurrentActivity()).showOffersWall(new Interface_ActivityListener() {
                @Override
                public void onActivityDestroy(Context context) {

                }
            });
            finish();
        }
    }

    /**
     * 检测权限
     *
     * @param imgString 要保存的图片
     */
    private void checkPermissionAndSave(final String imgString) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches the case in onRequestPermissionsResult, which finishes the
            // save once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            saveImage(imgString);
        }
    }


    /**
     * 保存图片
     */
    private void saveImage(final String imgString) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Decodes the base64 string to a bitmap and saves it to the gallery; the boolean
                // result picks the toast.
                if (BitmapUtils.saveBitmapToGallery(BitmapUtils.decodeBase64Bitmap(imgString), H5WebViewActivity.this)) {
                    UIUtils.showToast("保存成功");
                } else {
                    UIUtils.showToast("保存失败");
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                //SD权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(shareContent);
                } else {
                    UIUtils.showToast("访问相册权限失败");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The handler exists only when the timer path ran; clearing its callbacks stops the
        // delayed finishTask after the screen is gone.
        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
        }

    }


    /**
     * 友盟分享回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the share flow receives its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        getWebView().loadUrl(this.url);

        // Copies only the first cookie OkHttp holds for BASE_URL into the WebView's CookieManager
        // for the H5 host, so page requests carry the session the API client received.
        List<Cookie> cookie = OkHttpUtils.getInstance().getOkHttpClient().cookieJar().loadForRequest(HttpUrl.parse(Constants.BASE_URL));
        if (cookie != null && cookie.size() > 0) {
            try {
                this.setCookie(URI.create(Constants.H5_HOST).getHost(), cookie.get(0).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onResume();
    }

    public void setCookie(String domain, String value) {

        // 如果域为空则不设置cookie
        if (StringUtils.isBlank(domain)) {
            return;
        }

        // createInstance must be called before getInstance; sync then flushes the new cookie to
        // the WebView's store.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setCookie(domain, value);

        CookieSyncManager.getInstance().sync();
    }

    // 滑动到底部时完成阅读任务
    private void finishReadTaskAtBottom() {

        getWebView().setOnCustomScrollChangeListener(new MyWebView.ScrollInterface() {

            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                //屏幕高度加上滚动的距离=内容高度，为了安全考虑，加上2个像素点
                if (readType == 2 && getWebView().getContentHeight() * getWebView().getScale() - (getWebView().getHeight() + getWebView().getScrollY() + 2) < 1) {
                    System.out.println("WebView滑动到了底端");

                    // taskFinished limits the scroll path to one finish request per visit, however
                    // often the bottom is reached again.
                    if (!taskFinished && getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("web_view_type")) && getIntent().getStringExtra("web_view_type").equals("read")) {


                        finishTask(taskId);
                        taskFinished = true;
                    }
                }
            }
        });
    }

    private void scheduleTaskFinish(final int taskId, int readTime) {
        handler = new Handler();

        // The delayed runnable does not set taskFinished; a readType 1 task never reaches the
        // scroll path, which needs readType 2.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishTask(taskId);

            }
        }, readTime * 1000);
    }

    private void finishTask(int taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);

        // Request code 3 must match the case in onResponse that shows the score toast.
        netHelper.postJsonMap(3, Constants.BASE_URL + "/api/v1/task/finish", params, null);

    }


    private void setBackThroughWebHistory() {

        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getWebView().canGoBack()) {

                    getWebView().goBack();
                } else {

                    finish();
                }
            }
        });
    }

    @Override
    protected void onResponse(BaseResponse response, int requestCode) {
        super.onResponse(response, requestCode);
        switch (requestCode) {
            case 3:
                if (response.isOk()) {

                    String score = null;
                    try {
                        // If the data has no "score" key, getString throws JSONException and no
                        // toast is shown.
                        score = response.getDataJSONObject().getString("score");
                        UIUtils.showToast("完成任务+" + score);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                break;
        }
    }



}
