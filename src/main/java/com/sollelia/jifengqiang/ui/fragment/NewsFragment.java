/*
 * Shows a fixed remote news list page in a WebView set up for scripts and local storage. The
 * tab-selection callbacks do nothing.
 */
package com.sollelia.jifengqiang.ui.fragment;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.ui.base.BaseFragment;

public class NewsFragment extends BaseFragment implements OnTabSelectListener {
    private WebView webView;
    private WebSettings webSettings;

    @Override
    protected void initViews() {
        //加载
        webView = viewHelper.getView(R.id.fragment_news_web_view);
        webView.loadUrl(
                "https://youliao.163yun.com/h5/list/?appkey=YOUR_APP_KEY&secretkey=YOUR_SECRET_KEY&s=semi"
        );
        // The settings object is read after loadUrl has started.
        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript, DOM storage, database and app cache are all enabled for the page, and script
        // is allowed to open windows.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSaveFormData(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.requestFocusFromTouch();

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    /**
     * Selecting or reselecting a tab has no effect here.
     */
    @Override public void onTabSelect(int position) {

    }

    @Override public void onTabReselect(int position) {

    }


}
