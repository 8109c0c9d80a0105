/*
 * Provides a ViewPager that scales its children through AutoLayout and can be locked against
 * swiping. Children get AutoFrameLayout params, which are adjusted before each measure. When
 * noScroll is true, both touch handling and interception return false, so a finger can neither
 * start nor move a page change. Page changes made in code are not blocked here.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.utils.AutoLayoutHelper;

/**
 * 支持 AutoLayout 适配、可禁止滑动的 ViewPager
 * @see android.support.v4.view.ViewPager
 */
public class AutoViewPager extends ViewPager {
    private final AutoLayoutHelper layoutHelper = new AutoLayoutHelper(this);
    /**
     * 是否允许滚动
     * true - 不允许滚动
     * false - 允许滚动
     */
    private boolean noScroll = false;

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Child XML attributes become AutoFrameLayout params so the helper can read its scaled
        // attributes.
        return createLayoutParams(attrs);
    }

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据传入的属性创建新的布局参数
     */
    public AutoFrameLayout.LayoutParams createLayoutParams(AttributeSet attrs) {
        return new AutoFrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode()) {
            // Runs before super.onMeasure so pages are measured with their scaled sizes; skipped
            // in the editor preview.
            layoutHelper.adjustChildren();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置是否允许滚动
     *
     * @param noScroll false - 允许滚动
     *                 true - 不允许滚动
     */
    public void setNoScroll(boolean noScroll) {
        // Read on every touch event, so the change applies from the next event on.
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the event, so it goes back up to parent views instead of
        // dragging pages.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves every touch to the page content while scrolling is locked.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }
}
