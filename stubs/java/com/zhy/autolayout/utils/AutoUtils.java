// Stand-in for com.zhy:autolayout (com.zhy.autolayout.utils.AutoUtils), which no registry serves.
// Sizes are written against a 1080x1920 design (the base ScreenUtil uses) and scaled to the screen:
// widths and left/right margins by screen width / 1080, heights and top/bottom margins by
// screen height / 1920.
package com.zhy.autolayout.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class AutoUtils {
    /**
     * The design size is fixed here; the library reads design_width and design_height meta-data
     * from the manifest instead.
     */
    public static final int DESIGN_WIDTH = 1080;
    public static final int DESIGN_HEIGHT = 1920;

    public static int scaleWidth(View view, int designPx) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return dm.widthPixels * designPx / DESIGN_WIDTH;
    }

    public static int scaleHeight(View view, int designPx) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return dm.heightPixels * designPx / DESIGN_HEIGHT;
    }

    /**
     * Takes the view's current layout width, height (when not match/wrap) and margins as design
     * pixels and scales them to the screen. Each call scales again, so call it once per view.
     */
    public static void auto(View view) {
        // Padding and text size stay unscaled here, unlike the library's auto, which scales them
        // too.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (lp.width > 0) {
            lp.width = scaleWidth(view, lp.width);
        }
        if (lp.height > 0) {
            lp.height = scaleHeight(view, lp.height);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = scaleWidth(view, mlp.leftMargin);
            mlp.rightMargin = scaleWidth(view, mlp.rightMargin);
            mlp.topMargin = scaleHeight(view, mlp.topMargin);
            mlp.bottomMargin = scaleHeight(view, mlp.bottomMargin);
        }
        view.setLayoutParams(lp);
    }
}
