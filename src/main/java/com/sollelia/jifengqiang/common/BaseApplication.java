/*
 * Sets up process-wide services once, when the app starts, and keeps static state that screens
 * read and write directly. onCreate stores the context first. It then configures screen
 * measurements, installs into OkHttpUtils one OkHttp client with persistent cookies and 10-second
 * timeouts, and sets up FileDownloader. The static fields are plain values with no
 * synchronization.
 */
package com.sollelia.jifengqiang.common;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.sollelia.jifengqiang.manager.net.SimpleCookieJar;
import com.sollelia.jifengqiang.util.ScreenUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The application: keeps the application context and the process-wide state the screens share,
 * and sets up the screen size, the shared HTTP client and the downloader at start.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs; getContext, and anything that calls it before then, sees null.
     */
    private static Context context;

    /**
     * 渠道号, sent as downloadChannle by SignatureUtil
     */
    public static String channel = "official";

    /**
     * 当前进行中的任务id (download / install task)
     */
    public static int currentTaskId;

    /**
     * 是否有任务正在下载
     */
    public static boolean isDownloading;

    /**
     * 登录状态, cleared on logout
     */
    public static boolean loggedIn;

    /**
     * 切回首页时是否跳过刷新
     */
    public static boolean skipHomeRefresh;

    /**
     * When the current task was opened (installed or downloaded), in milliseconds.
     */
    private static long taskStartTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set first: SimpleCookieJar reads it when the client is built.
        context = getApplicationContext();

        ScreenUtil.init(this);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new SimpleCookieJar())
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        // From here on, every request made through OkHttpUtils uses this client and its cookie
        // jar.
        OkHttpUtils.initClient(okHttpClient);

        FileDownloader.setup(this);

        // The ad / offers SDKs (ad.sdk.AdManager, fsa.wes.ddt.os.OffersManager) are set up by
        // MainActivity, SplashActivity and LoginActivity.
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Starts timing the task the user has just opened (set together with currentTaskId).
     */
    public static void startTaskTimer() {
        // Records wall-clock time in milliseconds; calling it again restarts the timer.
        taskStartTime = System.currentTimeMillis();
    }
}
