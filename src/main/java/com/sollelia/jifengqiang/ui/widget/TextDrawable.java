/*
 * A TextView that shows up to three compound images, on the left, top and right, each drawn at a
 * fixed pixel size instead of the image's intrinsic size. Images and sizes come from the
 * TextDrawable XML attributes in the constructor, and the setters can swap the images later. Every
 * measure pass sets each image's bounds to its stored size. The first draw after construction, and
 * the first after any setter, hands the images to setCompoundDrawables; the drawablesApplied flag
 * links the setters to that draw step.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.util.UIUtils;

/**
 * 文字和drawable的自定义控件
 *
 */
public class TextDrawable extends AppCompatTextView {

    /**
     * Null means no image on that side; the bottom slot is always passed as null.
     */
    private Drawable topDrawable;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    /**
     * Pixel sizes that onMeasure uses as the drawables' bounds.
     */
    private int topDrawableWidth;
    private int leftDrawableWidth;
    private int rightDrawableWidth;

    private int topDrawableHeight;
    private int leftDrawableHeight;
    private int rightDrawableHeight;

    private Context context;
    /**
     * False until onDraw has passed the current images to setCompoundDrawables; every setter sets
     * it back to false.
     */
    private boolean drawablesApplied = false;

    public TextDrawable(Context context) {
        this(context, null, 0);
    }

    public TextDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadAttributes(context, attrs);
    }

    /**
     * 加载属性
     *
     * @param context
     * @param attrs
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        // With attrs null, as from the one-argument constructor, every read below returns its
        // default, so all three images stay null.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextDrawable);

        leftDrawable = array.getDrawable(R.styleable.TextDrawable_leftDrawable);
        rightDrawable = array.getDrawable(R.styleable.TextDrawable_rightDrawable);
        topDrawable = array.getDrawable(R.styleable.TextDrawable_topDrawable);

        // Sizes default to 20dp, also for a drawable set later through a setter. XML sizes are
        // read only for drawables declared in XML.
        leftDrawableWidth = leftDrawableHeight = rightDrawableWidth = rightDrawableHeight
                = topDrawableWidth = topDrawableHeight = UIUtils.dip2px(context, 20.0F);
        if (leftDrawable != null) {
            // A pixel offset truncates a fractional dimension, so 24.6px becomes 24.
            leftDrawableWidth = array.getDimensionPixelOffset(R.styleable.TextDrawable_leftDrawableWidth,
                    UIUtils.dip2px(context, 20.0F));
            leftDrawableHeight = array.getDimensionPixelOffset(R.styleable.TextDrawable_leftDrawableHeight,
                    UIUtils.dip2px(context, 20.0F));
        }
        if (rightDrawable != null) {
            rightDrawableWidth = array.getDimensionPixelOffset(R.styleable.TextDrawable_rightDrawableWidth,
                    UIUtils.dip2px(context, 20.0F));
            rightDrawableHeight = array.getDimensionPixelOffset(R.styleable.TextDrawable_rightDrawableHeight,
                    UIUtils.dip2px(context, 20.0F));
        }
        if (topDrawable != null) {
            topDrawableWidth = array.getDimensionPixelOffset(R.styleable.TextDrawable_topDrawableWidth,
                    UIUtils.dip2px(context, 20.0F));
            topDrawableHeight = array.getDimensionPixelOffset(R.styleable.TextDrawable_topDrawableHeight,
                    UIUtils.dip2px(context, 20.0F));
        }
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bounds are set after the text is measured, on every pass. setCompoundDrawables uses the
        // bounds a drawable already has, so these bounds fix the drawn size: a left image is 20dp
        // square by default, whatever its source resolution.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
        }
        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0,rightDrawableWidth, rightDrawableHeight);
        }
        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, topDrawableWidth, topDrawableHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //图片只在首次绘制或更换后设置一次
        if (!drawablesApplied) {
            drawablesApplied = true;
            // The argument order is left, top, right, bottom. Applying the images once per change
            // keeps each later redraw from passing the same drawables again.
            this.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
        }
    }

    /**
     * 外部接口
     *
     * @param drawableLeft
     */
    public void setDrawableLeft(Drawable drawableLeft) {
        // The side's size is not reset: it keeps the XML size or the 20dp default. invalidate
        // leads to a new onDraw, which applies the image.
        this.leftDrawable = drawableLeft;
        drawablesApplied = false;
        invalidate();
    }

    public void setDrawableLeft(int resID) {
        // Loads the image through the context kept by the constructor.
        this.leftDrawable = context.getResources().getDrawable(resID);
        drawablesApplied = false;
        invalidate();
    }

    public void setDrawableRight(Drawable drawableRight) {
        this.rightDrawable = drawableRight;
        drawablesApplied = false;
        invalidate();
    }

    public void setDrawableRight(int resID) {
        this.rightDrawable = context.getResources().getDrawable(resID);
        drawablesApplied = false;
        invalidate();
    }

    public void setDrawableTop(Drawable drawableTop) {
        this.topDrawable = drawableTop;
        drawablesApplied = false;
        invalidate();
    }

    public void setDrawableTop(int resID) {
        this.topDrawable = context.getResources().getDrawable(resID);
        drawablesApplied = false;
        invalidate();
    }

}
