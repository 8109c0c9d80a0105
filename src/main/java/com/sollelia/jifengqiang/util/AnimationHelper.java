/*
 * Runs a 300 ms horizontal grow-in on a view and offers an empty listener base class to override.
 */
package com.sollelia.jifengqiang.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 简单的View动画
 */
public class AnimationHelper {

    private static final long DURATION = 300;

    /**
     * 从左向右横向展开（scaleX 0 -> 1）
     */
    public static void animateView(View view, SimpleAnimatorListener listener) {
        // A pivot at x 0 keeps the left edge fixed, so the view grows rightward instead of from
        // its center.
        view.setPivotX(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        animator.setDuration(DURATION);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * 空实现的AnimatorListener，按需覆盖
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        /**
         * Subclasses override only the callbacks they need, for example onAnimationEnd to act
         * after the grow-in.
         */
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
