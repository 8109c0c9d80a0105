/*
 * Finds views by id, caches them, and offers chained setters for text, images, visibility and
 * click listeners, each returning this. Every lookup goes through getView, which searches a root
 * view if one was given or inflated, and otherwise the context when it is an Activity. Glide loads
 * images with the stored context, and the resource getters resolve strings, drawables and colors
 * from it.
 */
package com.sollelia.jifengqiang.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 缓存view，提供便捷的链式API，为TextView和ImageView提供了设置方法
 * 依赖注入上下文Activity，若注入View不为空则使用内部的View去查找，若内部View为空则用Activity去查找
 */
public class ViewHelper {

    private Context context;

    /**
     * Keyed by view id and filled lazily by getView.
     */
    private SparseArray<View> views;
    private View rootView;

    public ViewHelper(Context context) {
        this.context = context;
        views = new SparseArray<>();
    }

    public ViewHelper(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        views = new SparseArray<>();
    }

    public ViewHelper(Context context, int layoutId) {
        this.context = context;
        // Inflated without a parent, so the root's layout_ attributes have no parent to apply to.
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        views = new SparseArray<>();
    }

    /**
     * Like the other typed setters, it throws ClassCastException if the id belongs to another kind
     * of view. It throws NullPointerException if no view has that id.
     */
    public ViewHelper setText(@IdRes int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHelper setTextSize(@IdRes int viewId, float size) {
        TextView tv = getView(viewId);
        tv.setTextSize(size);
        return this;
    }

    /**
     * color is a color value, not a resource id. Pass the result of getColor(resId).
     */
    public ViewHelper setTextColor(@IdRes int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public ViewHelper loadImage(@IdRes int id, String url) {
        ImageView imageView = getView(id);
        Glide.with(context)
                .load(url)
                .into(imageView);
        return this;
    }

    /**
     * Loads the URL as a Bitmap into the given target and does not touch the view cache.
     */
    public ViewHelper loadImageTarget(String url, SimpleTarget target) {
        Glide.with(context)
                .load(url).asBitmap().into(target);
        return this;
    }

    public ViewHelper setImageResource(@IdRes int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ViewHelper setBackground(@IdRes int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    /**
     * false uses GONE, so the view also gives up its layout space; setVisibility can pass
     * INVISIBLE instead.
     */
    public ViewHelper setVisible(@IdRes int viewId, boolean visible) {
        if (visible) {
            getView(viewId).setVisibility(View.VISIBLE);
        } else {
            getView(viewId).setVisibility(View.GONE);
        }
        return this;
    }

    public ViewHelper setVisibility(@IdRes int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHelper setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Looks in the cache first, then in the root view, then in the Activity, and throws when there
     * is neither a root view nor an Activity context. A null result from findViewById is cached
     * too, but SparseArray.get returns null for it, so the next call searches again.
     */
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            if (rootView != null) {
                view = rootView.findViewById(viewId);
            } else if (context instanceof Activity && rootView == null) {
                view = ((Activity) context).findViewById(viewId);
            } else {
                throw new NullPointerException("找不到view，依赖注入的Context不是Activity或者注入的父View为空");
            }
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's variable type decides T, so a type mismatch fails at the
        // call site.
        return (T) view;
    }

    public String getString(int resId) {
        return context.getResources().getString(resId);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Returns a resolved color value, the form setTextColor expects.
     */
    public int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

}
