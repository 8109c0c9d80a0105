/*
 * Reads device state: the active network type, whether the soft keyboard seems open, and the app
 * version plus Build fields. getNetworkType depends on BaseApplication.getContext, so it works
 * only after the application's onCreate.
 */
package com.sollelia.jifengqiang.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sollelia.jifengqiang.common.BaseApplication;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络类型、软键盘、设备信息
 */
public class DeviceUtil {

    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_OTHER = 3;

    /**
     * @return 0 无网络，1 WIFI，2 移动网络，3 其它
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, both count as NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    /**
     * 根布局底部与可见区域底部相差超过100dp即认为软键盘弹出
     */
    public static boolean isKeyboardShown(Activity activity, View rootView) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        float density = activity.getResources().getDisplayMetrics().density;
        // Example: density 3 gives a 300 px threshold; a root bottom of 2000 and a visible bottom
        // of 1200 differ by 800, so the keyboard counts as shown.
        int heightDiff = rootView.getBottom() - rect.bottom;
        return heightDiff > 100 * density;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of view, so view must be attached to the window that holds the
        // keyboard focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 收集应用版本和Build中的设备信息，并打印到日志
     */
    public static Map<String, String> collectDeviceInfo(Context context) {
        // LinkedHashMap keeps insertion order: version entries first, then Build fields in the
        // order reflection returns them.
        Map<String, String> infos = new LinkedHashMap<>();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing versionName is stored as the text null, so map values are never null.
            infos.put("versionName", pi.versionName == null ? "null" : pi.versionName);
            infos.put("versionCode", String.valueOf(pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each field is read and logged on its own; a field that fails is printed and skipped, and
        // the rest are still collected.
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                // get(null) reads static fields; setAccessible also exposes non-public ones.
                Object value = field.get(null);
                infos.put(field.getName(), String.valueOf(value));
                LogUtils.debug(field.getName() + " : " + value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infos;
    }
}
