/*
 * Converts between dp, sp and pixels and scales design-draft sizes to the screen, using display
 * values that init caches in static fields. init must run before the conversion methods, or they
 * work with zeros. The remaining methods query the display or resources directly on each call.
 */
package com.sollelia.jifengqiang.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static float scaledDensity;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        scaledDensity = dm.scaledDensity;
    }

    public static int dpToPx(float dpValue) {
        // Adding 0.5 before the cast rounds positive values to the nearest integer, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * density + 0.5f);
    }

    public static float px2sp(float pxValue) {
        return pxValue / scaledDensity;
    }

    public static int pxToDp(float pxValue) {
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * 设计稿基准高度
     *
     * @param len
     * @return
     */
    public static int designHeightToScreen(int len) {
        // Scales against a 1920 px design height, multiplying first so integer division drops only
        // the remainder, e.g. 100 on a 2340 px screen gives 121.
        return len * screenHeight / 1920;
    }

    /**
     * 获得基于当前屏幕dpi的布局尺寸
     *
     * @param designDpPx UI设计稿给出的该布局的尺寸，基于1080*1920
     * @return 实际要设的尺寸
     */
    public static int designWidthToScreen(int designDpPx) {
        // Scales the same way against a 1080 px design width, e.g. 540 on a 720 px screen gives
        // 360.
        return ScreenUtil.screenWidth * designDpPx / 1080;
    }

    /**
     * 获取自己的屏幕尺寸
     *
     * @return
     */
    public static int[] getScreenSize() {
        return new int[]{screenWidth, screenHeight};
    }

    /**
     * 拉伸尺寸
     *
     * @param ratio
     * @param length
     * @return
     */
    public static int scaleDimension(float ratio, int length) {
        // A zero length returns 0 directly; any other value is rounded, e.g. 7 at ratio 1.5 gives
        // 10.5 and then 11.
        return length==0?0:(int) (length * ratio + 0.5f);
    }

    /**
     * 按比例缩小尺寸并向上取整
     *
     * @param scale
     * @param dimensionPixelSize
     * @return
     */
    public static int pxToDpCeil(float scale, int dimensionPixelSize) {
        // Rounds up, e.g. 25 px at scale 3.0 gives 8.33 and then 9.
        return (int) Math.ceil(dimensionPixelSize / scale);
    }

    /**
     * 获得屏幕尺寸
     *
     * @return
     */
    public static int[] getDisplaySize(Context context) {
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return new int[]{m.getDefaultDisplay().getWidth(), m.getDefaultDisplay().getHeight()};
    }

    /**
     * 获取系统通知栏高度
     */
    public static int getStatusBarHeight() {
        // 获得状态栏高度
        int resourceId = UIUtils.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A resource id of 0 means the system defines no such dimension, and the method then
        // returns 0.
        return resourceId > 0 ? UIUtils.getResources().getDimensionPixelSize(resourceId) : 0;
    }


    /**
     * 获取屏幕真实宽度
     */
    public static int getRealScreenWidth(Activity activity) {
        DisplayMetrics dispMetrics = new DisplayMetrics();
        // getRealMetrics reports the whole display without subtracting areas taken by system
        // decorations, so the result can exceed the cached screenWidth.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dispMetrics);
        return dispMetrics.widthPixels;
    }
}
