/*
 * Gives a pull-to-refresh container that scales its children through AutoLayout and lets go of a
 * gesture once it turns mostly horizontal, so children that scroll sideways keep it. A down event
 * records the touch position. Each move compares the travel so far against the touch slop, and the
 * horizontal flag is cleared on down, up and cancel. Children get AutoFrameLayout params, and the
 * helper adjusts them before every measure pass.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.utils.AutoLayoutHelper;

public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {
    private final AutoLayoutHelper layoutHelper = new AutoLayoutHelper(this);
    // 手指落下的屏幕位置
    private float downX;
    private float downY;

    /**
     * Horizontal travel in pixels that a move must pass to count as a sideways drag. It comes from
     * the system configuration in the XML constructor, or is passed in directly.
     */
    private final int touchSlop;
    // 是否正在横向滑动（此时不截获 touch 事件）
    private boolean draggingHorizontally;

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Child XML attributes are turned into AutoFrameLayout params so that layoutHelper can
        // find its scaled attributes on each child.
        return createLayoutParams(attrs);
    }

    public AutoSwipeRefreshLayout(Context context, int touchSlop) {
        super(context);
        this.touchSlop = touchSlop;
    }

    public AutoSwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 重写此方法，避免与横向滑动产生冲突
     *
     * @param event MotionEvent
     * @return 是否截获事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                draggingHorizontally = false;

                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, every later move in it is left to the
                // children until the next down resets the flag.
                if (draggingHorizontally) {
                    return false;
                }

                final float y = event.getY();
                final float x = event.getX();
                final float dx = Math.abs(x - downX);
                final float dy = Math.abs(y - downY);
                // Example: with a slop of 16, a move of dx 20 and dy 10 marks the gesture
                // horizontal. A move of dx 20 and dy 25 does not, and falls through to the refresh
                // logic.
                if (dx > touchSlop && dx > dy) {
                    draggingHorizontally = true;
                    return false;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                draggingHorizontally = false;

                break;
        }

        // Down, up, cancel and vertical moves still reach the parent logic, so pull-to-refresh
        // sees the whole gesture.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 根据传入的属性创建新的布局参数
     * @param attrs AttributeSet 属性
     * @return 新的布局参数
     */
    public AutoFrameLayout.LayoutParams createLayoutParams(AttributeSet attrs) {
        return new AutoFrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode()) {
            // Children are adjusted before super.onMeasure so the measured sizes use the scaled
            // values. This is skipped in the layout editor preview.
            layoutHelper.adjustChildren();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
