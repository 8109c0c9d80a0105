/*
 * Asks for Android runtime permissions through RxPermissions in two steps. requestPermissions
 * builds the request, and subscribe starts it and reports the result to a listener. When
 * permission is refused, a dialog offers to open the app's system settings page, and either choice
 * ends in onDenied.
 */
package com.sollelia.jifengqiang.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

/**
 * @desc: 权限申请的帮助类
 */
public class PermissionsHelper {

    private Activity activity;
    private Observable<Boolean> pendingPermissions;
    private RxPermissions rxPermissions;

    public PermissionsHelper(Activity activity) {
        this.activity = activity;
        this.rxPermissions = new RxPermissions(activity);
    }

    /**
     * Only stores the Observable; RxPermissions shows the system prompt once it is subscribed, so
     * subscribe must follow this call.
     */
    public PermissionsHelper requestPermissions(String... permissions) {
        pendingPermissions = rxPermissions
                .request(permissions);
        return this;
    }

    public interface PermissionListener {
        public void onGranted();

        public void onDenied();
    }

    /**
     * 申请权限
     */
    public void subscribe(final PermissionListener listener) {
        // Without a prior requestPermissions call nothing happens, and the listener is never
        // called.
        if (pendingPermissions != null) {
            pendingPermissions.subscribe(granted -> {
                // granted is true only when all requested permissions were granted.
                if (granted) {
                    listener.onGranted();
                } else {
                    showSettingsDialog(listener);
                }
            });
        }
    }

    private void showSettingsDialog(final PermissionListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前应用缺少必要的运行权限，请打开设置进行允许。")
                .setNegativeButton("取消", (dialogInterface, which) -> listener.onDenied())
                .setPositiveButton("设置", (dialogInterface, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    // onDenied runs right after the settings page opens, and any change made there
                    // is not reported back.
                    listener.onDenied();
                })
                .setCancelable(false)
                .create();
        // The dialog cannot be dismissed by back or outside touches, so the user must press one of
        // its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
