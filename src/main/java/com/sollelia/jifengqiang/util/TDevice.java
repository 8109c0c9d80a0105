/*
 * Reads facts about the device and the installed app and starts the package installer. Methods
 * without a Context argument use BaseApplication.getContext(). The device UUID is computed on
 * first use and kept in a static field for the rest of the process, so every later call returns
 * the same string.
 */
package com.sollelia.jifengqiang.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.sollelia.jifengqiang.common.BaseApplication;

import java.io.File;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备与应用信息
 */
public class TDevice {

    /**
     * Null until getDeviceUuid first runs; never reset afterwards.
     */
    private static String deviceUuid;

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // The label the package manager shows for this app, as a String.
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * 应用的版本名(versionName)
     */
    public static String getAppVersion() {
        Context context = BaseApplication.getContext();
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure yields an empty string instead of throwing.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        // Can be null or empty, which getDeviceUuid handles.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 由ANDROID_ID得出的UUID，取不到ANDROID_ID时本进程内用一个随机UUID
     */
    public static String getDeviceUuid() {
        // Checked once per process: the first call decides the value.
        if (deviceUuid == null) {
            String androidId = getDeviceId(BaseApplication.getContext());
            if (TextUtils.isEmpty(androidId)) {
                // A random UUID is not stored anywhere, so it changes with each process start.
                deviceUuid = UUID.randomUUID().toString();
            } else {
                // nameUUIDFromBytes makes a name-based version 3 UUID, so the same ANDROID_ID
                // always gives the same UUID and the raw id is not passed on.
                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
            }
        }
        return deviceUuid;
    }

    /**
     * 手机型号
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 调起系统安装界面
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
