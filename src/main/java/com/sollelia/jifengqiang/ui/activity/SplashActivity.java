/*
 * Splash screen that waits for storage and phone-state permissions, posts a version check, and
 * then moves on to the guide or main screen. onResume calls checkPermissions until the version
 * request has started. Once all permissions are held, either at once or through
 * onRequestPermissionsResult, it creates the app folder and calls onRefresh. onRefresh posts
 * request code 1 and starts a two-second countdown. The end of the countdown, a tap on the skip
 * label, or a two-second delay after a failed or not-ok response each set countdownFinished and
 * call jumpToNext, while a denied permission closes the splash instead.
 */
package com.sollelia.jifengqiang.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.model.SplashEntity;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.util.DeviceUtil;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;

import ad.sdk.AdManager;
import fsa.wes.ddt.os.OffersManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

/**
 * @Description: SPLASH
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class SplashActivity extends BaseActivity {

    private SharedPreferencesUtil sharedPreferencesUtil;
    private TextView timeTextView;
    /**
     * Set just before each call to jumpToNext, which does nothing while it is false.
     */
    private boolean countdownFinished = false;
    /**
     * Set by onRefresh, so resuming again after the permission dialog or a pause does not repeat
     * the checks and the request.
     */
    private boolean versionCheckStarted = false;
    /**
     * Subscription from delayJump, kept so that onDestroy can dispose of it.
     */
    private Disposable delayJumpTimer;
    private final int countdownMillis = 2000;
    /**
     * Code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private int permissionRequestCode = 1;
    private String appFolderName = "零花赚";
    protected String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Two-second countdown ticking each second. Each tick shows the whole seconds left by integer
     * division, for example 1999 ms left shows 1S. When it ends, the label drops the number and
     * the screen moves on.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            timeTextView.setText("跳过 " + millisUntilFinished / 1000 + "S");
        }

        @Override
        public void onFinish() {
            timeTextView.setText("跳过");
            countdownFinished = true;
            jumpToNext();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs until the version request has started; a later resume leaves the countdown running.
        if (!versionCheckStarted) {
            checkPermissions();
        }
    }

    //检查存储和手机状态权限
    void checkPermissions() {
        // Each missing permission is added to a list that is created only when needed, so a null
        // list means all three are held. For example, with only phone state missing, the dialog
        // asks for that one permission. Below API M the folder and version check run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = null;
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (permissionList == null) {
                    permissionList = new ArrayList<>();
                }
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (permissionList == null) {
                    permissionList = new ArrayList<>();
                }
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionList == null) {
                //创建文件夹
                createFolder(appFolderName);
                //请求版本
                onRefresh();
            } else {
                // toArray fills the array of the right size, which requestPermissions then takes.
                String[] missingPermissions = new String[permissionList.size()];
                permissionList.toArray(missingPermissions);
                requestPermissions(missingPermissions, permissionRequestCode);
            }
        } else {
            //创建文件夹
            createFolder(appFolderName);
            //请求版本
            onRefresh();
        }
    }

    // 用户点击Grant后的回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {

            // Every requested permission must be granted. An empty result from a cancelled dialog
            // also closes the splash.
            boolean granted = grantResults.length > 0;
            // AND-ing keeps granted true only if every result is PERMISSION_GRANTED, so a single
            // denial makes it false.
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                //创建文件夹
                createFolder(appFolderName);
                //请求版本
                onRefresh();
            } else {
                // 没有获取 到权限
                finish();
            }
        }
    }


    @Override
    public void onRefresh() {
        // 请求网络
        versionCheckStarted = true;
        HashMap param = new HashMap();
        param.put("platform", 1);
        // Request code 1 is the one handled as the version check in onResponse.
        netHelper.postJsonMap(1, Constants.BASE_URL + "/api/v1/version/check", param, null);

        // The countdown starts alongside the version request, so the screen moves on after two
        // seconds whatever the request does. A failure only schedules its own two-second delayJump
        // on top.
        countDownTimer.start();
        // Tapping skip ends the wait at once.
        timeTextView.setOnClickListener(v -> {
            countdownFinished = true;
            jumpToNext();
        });
    }

    @Override
    protected void onRequestStart(Request request, int requestCode) {
        // Replaces the base behaviour so that it only dismisses the loading dialog, and none
        // covers the splash while requests run.
        dismissLoadingDialog();
    }

    @Override
    protected void onRequestError(Call call, Exception e, int requestCode) {
        // A failed request still moves on two seconds later, so the splash never waits on the
        // network.
        super.onRequestError(call, e, requestCode);
        delayJump();
    }

    @Override
    protected void onResponse(BaseResponse response, int requestCode) {
        super.onResponse(response, requestCode);
        // Any not-ok response schedules the delayed jump, whatever its code. An ok response with
        // code 1 only stores the version data.
        if (!response.isOk()) {
            delayJump();
        } else {
            switch (requestCode) {
                case 1:
                    //检测新版本
                    if (response.isOk()) {
                        handleVersionInfo(response.getData());
                    } else {
                        delayJump();
                    }
                    break;
            }
        }
    }

    /**
     * 创建文件夹
     */
    public void createFolder(String folderName) {
        // The path is the external storage root, then "/", then the folder name. mkdirs also makes
        // any missing parent folders, and its result is not checked.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        if (!folder.exists()) {
            folder.mkdirs();
            Log.i("mytag", "179=文件夹创建成功=");
        } else {
            Log.i("mytag", "204=文件夹已存在=");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        // When the launch intent only brought an existing task to the front, the splash closes at
        // once and skips all setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            //隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
            timeTextView = viewHelper.getView(R.id.tv_time);
            //检查登录状态
            if (sharedPreferencesUtil.isLoggedIn()) {
                OffersManager.getInstance(this).setCustomUserId(sharedPreferencesUtil.getUserToken());
                OffersManager.getInstance(this).setUsingServerCallBack(true);
                AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET", true);
                OffersManager.getInstance(this).onAppLaunch();
            }
        }
    }

    private void initDeviceInfo() {
        DeviceUtil.collectDeviceInfo(this);
    }

    //处理版本信息
    public void handleVersionInfo(String jsonData) {
        // Stores the status from the version JSON, and any nonzero status also stores the whole
        // JSON. With status 0 only the status is written, and an earlier update JSON is left as it
        // was.
        SplashEntity entity = GsonTools.fromJson(jsonData, SplashEntity.class);
        int updateStatus = entity.getStatus();
        sharedPreferencesUtil.setGoUpdate(updateStatus);
        if (updateStatus != 0) {
            sharedPreferencesUtil.setUpdateJson(jsonData);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void delayJump() {
        // Fires once after two seconds and then moves on, as the end of the countdown would.
        delayJumpTimer = Observable.timer(2, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(@NonNull Long aLong) throws Exception {
                countdownFinished = true;
                jumpToNext();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and any pending delayed jump, so neither touches the view or starts
        // an activity after the splash is gone.
        countDownTimer.cancel();
        if (delayJumpTimer != null) {
            delayJumpTimer.dispose();
        }
    }

    public void jumpToNext() {
        // First start goes to GuideActivity, otherwise to MainActivity. finish() keeps the splash
        // out of the back stack, and a splash already finishing jumps no more.
        if (countdownFinished && !isFinishing()) {
            // Several paths reach this point: the end of the countdown, a skip tap and delayJump.
            // The isFinishing check lets only the first of them navigate.
            if (SharedPreferencesUtil.getInstance(this).isFirstStart()) {
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
            finish();
        }
    }

}
