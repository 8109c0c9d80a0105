/*
 * Gives a WebView that forwards each scroll position change to one optional listener, set through
 * setOnCustomScrollChangeListener. The listener gets the new and old horizontal and vertical
 * offsets.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {
    public ScrollInterface scrollListener;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView( Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, only the normal WebView handling runs.
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }
    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnCustomScrollChangeListener(ScrollInterface scrollInterface) {
        this.scrollListener = scrollInterface;
    }
    public interface ScrollInterface {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
