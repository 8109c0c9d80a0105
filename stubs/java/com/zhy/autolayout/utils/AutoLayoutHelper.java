// Stand-in for com.zhy:autolayout (com.zhy.autolayout.utils.AutoLayoutHelper), which no registry serves.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Used by a ViewGroup whose children carry AutoLayoutParams: before each measure the layout sizes
 * that the XML gave in px are taken as 1080x1920 design pixels and set, scaled, on the children.
 * Sizes in other units (dp, match_parent, ...) are left as they are.
 */
public class AutoLayoutHelper {
    // Sorted ascending, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {
            android.R.attr.layout_width,
            android.R.attr.layout_height,
            android.R.attr.layout_margin,
            android.R.attr.layout_marginLeft,
            android.R.attr.layout_marginTop,
            android.R.attr.layout_marginRight,
            android.R.attr.layout_marginBottom
    };
    private static final int WIDTH = 0, HEIGHT = 1, MARGIN = 2, LEFT = 3, TOP = 4, RIGHT = 5, BOTTOM = 6;

    private final ViewGroup mHost;

    public AutoLayoutHelper(ViewGroup host) {
        mHost = host;
    }

    public void adjustChildren() {
        for (int i = 0; i < mHost.getChildCount(); i++) {
            View view = mHost.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof AutoLayoutParams) {
                ((AutoLayoutParams) params).getAutoLayoutInfo().fillAttrs(view);
            }
        }
    }

    /**
     * Only width, height and the five margin attributes given in px are read here; the library's
     * helper also scales padding, textSize and min/max sizes.
     */
    public static AutoLayoutInfo getAutoLayoutInfo(Context context, AttributeSet attrs) {
        AutoLayoutInfo info = new AutoLayoutInfo();
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        for (int i = 0; i < ATTRS.length; i++) {
            TypedValue value = a.peekValue(i);
            if (value != null && value.type == TypedValue.TYPE_DIMENSION
                    && value.getComplexUnit() == TypedValue.COMPLEX_UNIT_PX) {
                info.designPx[i] = a.getDimensionPixelOffset(i, 0);
                info.isPx[i] = true;
            }
        }
        a.recycle();
        return info;
    }

    public interface AutoLayoutParams {
        AutoLayoutInfo getAutoLayoutInfo();
    }

    /**
     * The px layout sizes of one child as written in the XML.
     */
    public static class AutoLayoutInfo {
        private final int[] designPx = new int[ATTRS.length];
        private final boolean[] isPx = new boolean[ATTRS.length];

        public void fillAttrs(View view) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (isPx[WIDTH]) lp.width = AutoUtils.scaleWidth(view, designPx[WIDTH]);
            if (isPx[HEIGHT]) lp.height = AutoUtils.scaleHeight(view, designPx[HEIGHT]);
            if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
                return;
            }
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            // layout_margin sets all four; a side given on its own wins over it.
            int[] sides = {LEFT, TOP, RIGHT, BOTTOM};
            for (int side : sides) {
                int index = isPx[side] ? side : isPx[MARGIN] ? MARGIN : -1;
                if (index == -1) continue;
                boolean horizontal = side == LEFT || side == RIGHT;
                int px = horizontal ? AutoUtils.scaleWidth(view, designPx[index]) : AutoUtils.scaleHeight(view, designPx[index]);
                if (side == LEFT) mlp.leftMargin = px;
                else if (side == TOP) mlp.topMargin = px;
                else if (side == RIGHT) mlp.rightMargin = px;
                else mlp.bottomMargin = px;
            }
        }
    }
}
