/*
 * Draws a badge: one of three bubble bitmaps with a short text on top, sized exactly to that
 * bitmap. setText normalises the text, turning numbers over 99 into "99+" and cutting non-numeric
 * text of three or more characters to two plus a dot. It then stores the bitmap size and the text
 * position. onMeasure reports that size, and onDraw picks the same bitmap by text length and digit
 * check. Until setText accepts a value the text is empty, the size is zero and nothing is drawn.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.util.ScreenUtil;
import com.sollelia.jifengqiang.util.StringUtils;

/**
 * 气泡view
 */
public class BubbleView extends View {
    private Context context;

    /**
     * Used for one-character text.
     */
    private Bitmap singleBitmap;
    /**
     * Used for two-digit text.
     */
    private Bitmap numericBitmap;
    /**
     * Used for two non-digit characters and for anything three or more characters long.
     */
    private Bitmap defaultBitmap;

    private Paint paint;

    /**
     * Left as the identity matrix, so bitmaps are drawn unscaled at the view's top-left corner.
     */
    private Matrix matrix;
    /**
     * 文本边界
     */
    private Rect textBounds;

    /**
     * Width and height of the chosen bitmap, set in setText and reported by onMeasure; zero before
     * the first accepted text.
     */
    private int bubbleWidth;
    private int bubbleHeight;
    private String text;

    /**
     * Length of the normalised text. Both setText and onDraw branch on it, and they must agree so
     * the drawn bitmap matches the measured size.
     */
    private int textLength;
    /**
     * Left edge and baseline of the text, as fractions of the bubble size, chosen per bitmap in
     * setText.
     */
    private float textX;
    private float textY;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        init();
    }

    private void init() {
        textBounds = new Rect();
        matrix = new Matrix();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // A 10dp text size converted to pixels.
        paint.setTextSize(ScreenUtil.dpToPx(10.0F));
        paint.setColor(Color.WHITE);

        singleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bubble_single);
        numericBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bubble_numeric);
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bubble_default);
        text = "";
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces whatever super measured and ignores the parent's spec, so the view is always
        // exactly the chosen bitmap size.
        setMeasuredDimension(bubbleWidth, bubbleHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(text)) {
            // Mirrors the branch in setText that picked bubbleWidth and bubbleHeight.
            if (textLength == 1) {
                canvas.drawBitmap(singleBitmap, matrix, paint);
            } else if (textLength == 2){
                if (StringUtils.isDigits(text)) {
                    canvas.drawBitmap(numericBitmap, matrix, paint);
                } else {
                    canvas.drawBitmap(defaultBitmap, matrix, paint);
                }
            } else {
                canvas.drawBitmap(defaultBitmap, matrix, paint);
            }

            // drawText takes textY as the baseline, not the top of the glyphs.
            canvas.drawText(text, textX, textY, paint);
        }
    }

    public void setText(String text) {
        // Empty text and "0" are ignored outright, so whatever badge was set before stays drawn.
        if (!TextUtils.isEmpty(text) && !TextUtils.equals("0", text)) {
            if (StringUtils.isDigits(text)) {
                int number = Integer.parseInt(text);
                // Example: "150" parses to 150 and becomes "99+", length 3, so the default bitmap
                // is used with text at 0.3 of its width.
                if (number > 99) {
                    text = "99+";
                }
            } else {
                if (text.length() >= 3) {
                    // Example: "new" becomes "ne·", length 3, and uses the default bitmap.
                    text = text.substring(0, 2) + "·";
                }
            }
            this.text = text;

            textLength = text.length();
            paint.getTextBounds(this.text, 0, textLength, textBounds);
            if (textLength == 1) {
                bubbleWidth = singleBitmap.getWidth();
                bubbleHeight = singleBitmap.getHeight();

                textX = bubbleWidth * 0.45f;
                textY = bubbleHeight * 0.55f;
            } else if (textLength == 2) {
                // Two digits such as "42" use the numeric bitmap with text at 0.35 of its width.
                // Two other characters such as "hi" use the default bitmap with text further left,
                // at 0.25.
                if (StringUtils.isDigits(this.text)) {
                    bubbleWidth = numericBitmap.getWidth();
                    bubbleHeight = numericBitmap.getHeight();

                    textX = bubbleWidth * 0.35f;
                    textY = bubbleHeight * 0.55f;
                } else {
                    bubbleWidth = defaultBitmap.getWidth();
                    bubbleHeight = defaultBitmap.getHeight();

                    textX = bubbleWidth * 0.25f;
                    textY = bubbleHeight * 0.55f;
                }
            } else {
                bubbleWidth = defaultBitmap.getWidth();
                bubbleHeight = defaultBitmap.getHeight();

                textX = bubbleWidth * 0.3f;
                textY = bubbleHeight * 0.55f;
            }

            // requestLayout is needed because the bitmap, and so the size, may change; invalidate
            // redraws the new text.
            requestLayout();
            invalidate();
        }
    }
}
