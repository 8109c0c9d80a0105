// Stand-in for ldoublem LoadingView (com.ldoublem.loadingviewlib.view.LVCircularSmile), which no registry serves.
// A round face in the view colour: two eyes and a smile arc that turns around the face while the
// animation runs (startAnim) and rests at the bottom when stopped (stopAnim).
package com.ldoublem.loadingviewlib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LVCircularSmile extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    private float progress;

    public LVCircularSmile(Context context) {
        this(context, null);
    }

    public LVCircularSmile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularSmile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setViewColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** One full turn of the smile takes {@code time} ms, repeated until stopAnim. */
    public void startAnim(int time) {
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        float stroke = size / 12f;
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStrokeWidth(stroke);
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The mouth: half a circle starting at 3 o'clock (a smile), turned by the animation.
        canvas.drawArc(rect, 360f * progress, 180f, false, paint);
        // The eyes stay put in the upper half.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx - radius / 2.5f, cy - radius / 2.5f, stroke, paint);
        canvas.drawCircle(cx + radius / 2.5f, cy - radius / 2.5f, stroke, paint);
        paint.setStyle(Paint.Style.STROKE);
    }
}
