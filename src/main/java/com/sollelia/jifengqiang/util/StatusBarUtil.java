/*
 * Colors the status bar or lays the page under it. On Lollipop and later the window's own status
 * bar color is set; on KitKat the bar is made translucent and a plain View of status-bar height,
 * found again by its tag, is placed in the decor view to carry the color.
 * setTranslucentForFragment instead draws the content under a transparent bar, puts a black
 * overlay view of the same height over the content, hides the KitKat color view, and pushes one
 * chosen view down by the bar height. Both color paths darken the color first through
 * calculateStatusColor.
 */
package com.sollelia.jifengqiang.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色与沉浸
 */
public class StatusBarUtil {

    /**
     * The tags let later calls find the views added before and reuse them instead of adding
     * another copy each time.
     */
    private static final String FAKE_STATUS_BAR_TAG = "fake_status_bar_view";
    private static final String FAKE_TRANSLUCENT_TAG = "fake_translucent_view";
    /**
     * Key under which a view is tagged true once its top margin has been increased, so the offset
     * is never applied twice.
     */
    private static final int TAG_KEY_HAVE_SET_OFFSET = -123;

    /**
     * 状态栏设为纯色
     */
    public static void setColor(Activity activity, int color) {
        // With alpha 0 calculateStatusColor returns the color unchanged.
        setColorWithAlpha(activity, color, 0);
    }

    /**
     * 状态栏设为color叠加alpha(0~255)的黑色
     */
    public static void setColorWithAlpha(Activity activity, int color, int alpha) {
        int statusColor = calculateStatusColor(color, alpha);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window only paints setStatusBarColor when it draws the system bar backgrounds
            // itself, and the translucent flag, which would override the color, is cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4 上用透明状态栏加一个同高度的着色View
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View fakeStatusBarView = decorView.findViewWithTag(FAKE_STATUS_BAR_TAG);
            // Only the first call adds the view; later calls recolor the same one.
            if (fakeStatusBarView == null) {
                fakeStatusBarView = createStatusBarView(activity, FAKE_STATUS_BAR_TAG);
                decorView.addView(fakeStatusBarView);
            }
            // Shown again because setTranslucentForFragment hides it.
            fakeStatusBarView.setVisibility(View.VISIBLE);
            fakeStatusBarView.setBackgroundColor(statusColor);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            View rootView = content.getChildAt(0);
            // Only a ViewGroup root gets fitsSystemWindows, which pads it by the bar height so its
            // content starts below the colored view; clipToPadding keeps its children out of that
            // padding.
            if (rootView instanceof ViewGroup) {
                rootView.setFitsSystemWindows(true);
                ((ViewGroup) rootView).setClipToPadding(true);
            }
        }
    }

    /**
     * Fragment 页面内容延伸到状态栏下，状态栏上盖一层alpha(0~255)的黑色，needOffsetView 下移一个状态栏高度（只移一次）
     */
    public static void setTranslucentForFragment(Activity activity, int alpha, View needOffsetView) {
        // Below KitKat the bar cannot be made translucent, so nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets the content draw under the now transparent bar; LAYOUT_STABLE
            // keeps the insets the same as bars show and hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View fakeStatusBarView = window.getDecorView().findViewWithTag(FAKE_STATUS_BAR_TAG);
            if (fakeStatusBarView != null) {
                fakeStatusBarView.setVisibility(View.GONE);
            }
        }

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The overlay lives in the content frame, added last so it draws above the page, and is
        // reused on later calls.
        View translucentView = content.findViewWithTag(FAKE_TRANSLUCENT_TAG);
        if (translucentView == null) {
            translucentView = createStatusBarView(activity, FAKE_TRANSLUCENT_TAG);
            content.addView(translucentView);
        }
        translucentView.setVisibility(View.VISIBLE);
        // alpha runs from 0, fully clear, to 255, opaque black.
        translucentView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));

        // The tag check applies the offset once per view; the view's layout params must be
        // MarginLayoutParams or the cast throws.
        if (needOffsetView != null && !Boolean.TRUE.equals(needOffsetView.getTag(TAG_KEY_HAVE_SET_OFFSET))) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + ScreenUtil.getStatusBarHeight(), lp.rightMargin, lp.bottomMargin);
            needOffsetView.setLayoutParams(lp);
            needOffsetView.setTag(TAG_KEY_HAVE_SET_OFFSET, true);
        }
    }

    private static View createStatusBarView(Activity activity, String tag) {
        View view = new View(activity);
        // Full width and exactly the status bar height, so it covers only the bar area at the top
        // of its parent.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.getStatusBarHeight()));
        view.setTag(tag);
        return view;
    }

    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled by 1 - alpha/255 and rounded, like laying black of that alpha
        // over the color: red 200 with alpha 51 gives a = 0.8 and 200 * 0.8 + 0.5 = 160.5, kept as
        // 160.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        // The darkened result is always fully opaque, whatever alpha the input color had.
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
