/*
 * Shortcuts for UI work that needs no Activity: resources, inflation and toasts go through the
 * application context from BaseApplication, work is moved onto the main thread through one shared
 * Handler, RecyclerViews get a linear layout, and web pages open in H5WebViewActivity with the
 * address and an optional page type as intent extras.
 */
package com.sollelia.jifengqiang.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.sollelia.jifengqiang.common.BaseApplication;
import com.sollelia.jifengqiang.ui.activity.H5WebViewActivity;

/**
 * 界面相关的工具类：资源、布局、Toast、主线程、H5页面跳转
 */
public class UIUtils {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * All resource lookups, inflation and toasts use this application context, not an Activity's.
     */
    private static Context getContext() {
        return BaseApplication.getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static View inflate(int layoutId) {
        // With a null parent the root element's layout_ attributes are dropped; the caller sets
        // layout params when adding the view.
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // Unchecked: a T that does not match the found view fails with ClassCastException where
        // the result is assigned, and an id not found gives null.
        return (T) parent.findViewById(id);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 = 8
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 在主线程执行，已在主线程时直接执行
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the runnable has finished before this returns; from other threads
            // it is only queued and runs later.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void showToast(final String msg) {
        // Lets callers on background threads, such as network callbacks, show toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastRes(int resId) {
        // The string is resolved on the calling thread; only the toast moves to the main thread.
        showToast(getString(resId));
    }

    /**
     * 列表默认使用纵向的LinearLayoutManager
     */
    public static void initRecyclerView(Context context, RecyclerView recyclerView) {
        // Vertical and not reversed, so items run top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 一行横排的条目（如商城分类）使用横向的LinearLayoutManager
     */
    public static void setupRecyclerView(Context context, RecyclerView recyclerView) {
        // Horizontal and not reversed: items run left to right in one row.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public static void openUrl(Context context, String url) {
        openUrl(context, url, null);
    }

    /**
     * 用H5WebViewActivity打开网页
     *
     * @param type web_view_type，为空时不传
     */
    public static void openUrl(Context context, String url, String type) {
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra("h5_url", url);
        // A null or empty type leaves the extra out entirely.
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra("web_view_type", type);
        }
        context.startActivity(intent);
    }
}
