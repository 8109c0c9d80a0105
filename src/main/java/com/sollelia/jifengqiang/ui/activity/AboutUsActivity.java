/*
 * Shows the app logo and version and offers two actions: logging out and checking for a newer
 * release. Logging out asks for confirmation in a dialog, then clears the stored user data, the
 * request-header token and the shared logged-in flag, pauses all downloads and returns to
 * MainActivity on its home page. The version check posts with request code 2. onResponse parses
 * the reply into a SplashEntity and, for a non-zero status, handleVersionStatus opens
 * showUpdateDialog, which parses the same JSON again to fill in and configure the dialog.
 */
package com.sollelia.jifengqiang.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.BaseApplication;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.manager.net.RequestHeader;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.model.SplashEntity;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.ui.base.BaseDialog;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.TDevice;
import com.sollelia.jifengqiang.util.UIUtils;

import java.util.HashMap;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * Assigned in initViews before any click listener is registered, so the handlers below can
     * read it without a null check.
     */
    private SharedPreferencesUtil prefs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {

        prefs = SharedPreferencesUtil.getInstance(this);

        titleBarView.setTitle("关于我们");
        titleBarView.setTitleBarVisible(true);
        titleBarView.setBackVisible(true);

        viewHelper.setImageResource(R.id.activity_about_us_img, R.mipmap.app_logo);
        viewHelper.setText(R.id.activity_about_us_version, "版本号V" + TDevice.getAppVersion());
        viewHelper.setOnClickListener(R.id.activity_about_us_logout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout is offered only to a logged-in user; otherwise the tap just shows a toast
                // and no dialog is built.
                if (prefs.isLoggedIn()) {

                    showLogoutDialog();
                } else {
                    UIUtils.showToast("您还未登录");
                }
            }
        });
        viewHelper.setOnClickListener(R.id.activity_about_us_platform_introduced, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Only the confirm button gets a listener here; the close button is wired through
     * setClickViewId on the builder, and setCancelable(false) leaves those two buttons as the only
     * ways to close the dialog.
     */
    private void showLogoutDialog() {
        BaseDialog.Builder builder = new BaseDialog.Builder(this);
        Dialog dialog = null;
        View dialogLogoutView = getLayoutInflater().inflate(R.layout.dialog_logout, null);


        dialogLogoutView.findViewById(R.id.dialog_logout_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //清除登录数据
                prefs.clearUserData();
                // The header token and the application-wide loggedIn flag are reset along with the
                // stored data, so the in-memory session state matches the cleared preferences.
                RequestHeader.setToken("");
                BaseApplication.loggedIn = false;
                FileDownloader.getImpl().pauseAll();

                //回到首页
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The map goes in as a Serializable extra under "params_map"; HashMap is
                // Serializable, so the intent can carry it.
                params.put("page", "home");

                Intent intent = new Intent(AboutUsActivity.this, MainActivity.class);
                intent.putExtra("params_map", params);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it are removed, instead of a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);

                finish();
            }
        });


        dialog = builder.setView(dialogLogoutView).setGravity(Gravity.CENTER).setTheme(R.style.dialog_repayment).
                setCancelable(false).setClickViewId(R.id.dialog_logout_close).setMargin(0, 0, 0, 0).build();
        dialog.show();
    }

    private void checkVersion() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", 1);

        // Request code 2 must match the case in onResponse, or the reply is never handled.
        netHelper.postJsonMap(2, Constants.BASE_URL + "/api/v1/version/check", params, null);

    }

    @Override
    protected void onResponse(BaseResponse response, int requestCode) {
        super.onResponse(response, requestCode);
        switch (requestCode) {
            case 2:
                // A failed response or empty data is ignored here beyond whatever the base class
                // does, so the user sees no message in that case.
                if (response.isOk() && response.getData() != null) {
                    String json = response.getData();
                    SplashEntity entity = GsonTools.fromJson(json, SplashEntity.class);

                    // Status 0 gets only the "already latest" toast. Any other status goes to
                    // handleVersionStatus, which acts only on 1 and 2, so other values show
                    // nothing.
                    if (entity.getStatus() == 0) {
                        UIUtils.showToast("已是最新版本");
                    } else {
                        handleVersionStatus(entity.getStatus(), response.getData());
                    }
                }
                break;
        }
    }

    /**
     * Both statuses open the same dialog. showUpdateDialog then reads the status from the JSON:
     * for 1 it hides the exit option, for 2 it hides the refuse option.
     */
    private void handleVersionStatus(int status, String jsonResponse) {
        switch (status) {
            case 1:
                showUpdateDialog(AboutUsActivity.this, jsonResponse, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case 2:
                showUpdateDialog(AboutUsActivity.this, jsonResponse, null);
                break;
        }
    }

    /**
     * 显示版本更新对话框
     */
    public void showUpdateDialog(final Context context, String jsonResponse, final View.OnClickListener listener) {

        final BaseDialog alertDialog = new BaseDialog.Builder(context)
                .setLayout(R.layout.layout_app_update_dialog).
                        setPadding(0, 0, 0, 0).setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setTheme(R.style.dialog_repayment).
                setGravity(Gravity.CENTER).setCancelable(false).build();

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the Back key, together with setCancelable(false), means the dialog
                // closes only through one of its own buttons.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        final SplashEntity entity = GsonTools.fromJson(jsonResponse, SplashEntity.class);

        TextView tv_version_name = alertDialog.findView(R.id.tv_version_name);
        tv_version_name.setText("最新版本号" + entity.getVersionCode());
        TextView tv_content = alertDialog.findView(R.id.tv_content);
        tv_content.setText(entity.getVersionContent());
        Button bt_upate = alertDialog.findView(R.id.bt_upate);
        View layout_refuse = alertDialog.findView(R.id.layout_refuse);
        View layout_exit = alertDialog.findView(R.id.layout_exit);
        bt_upate.setOnClickListener(view -> {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            context.startActivity(intent);
        });
        // The caller's listener runs before the dialog is dismissed; when the listener is null,
        // the dialog is simply dismissed.
        layout_refuse.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(view);
            }
            alertDialog.dismissSafely();
        });

        // Exit closes every activity through BaseActivity.finishAll, not just this screen.
        layout_exit.setOnClickListener(view -> BaseActivity.finishAll());

        alertDialog.show();

        // Visibility is adjusted after show(), based on the parsed status. Status 1 hides exit and
        // stores 0 through setGoUpdate. Status 2 hides refuse, which leaves only update or exiting
        // the app.
        switch (entity.getStatus()) {
            case 1:
                layout_exit.setVisibility(View.GONE);
                SharedPreferencesUtil.getInstance(context).setGoUpdate(0);
                break;
            case 2:
                layout_refuse.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


}
