/*
 * Shared base for the app's Robolectric tests. Before each test it nulls the static state of the
 * app's singletons and empties the activity stack; after each test it closes open windows, waits
 * for network calls to end and their callbacks to run, and drops the HTTP client. The helpers
 * drive the main looper while polling, log in through the real login screen against the server,
 * read the next started activity, switch the network off and on, and take the server down for one
 * step.
 */
package com.sollelia.jifengqiang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import apiserver.ApiServer;

import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the app's Robolectric tests: one stand-in API server for the JVM, with Constants pointed at it
 * through the "app.server" setting before Constants is first read, and the app's singletons cleared
 * between tests (Robolectric gives every test a fresh Application, but static fields stay).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so every test class in the JVM shares one server; whileServerDown replaces it on the
     * same port.
     */
    protected static ApiServer server;

    @BeforeClass
    public static synchronized void startServer() throws Exception {
        // synchronized together with the null check starts the server once, however many classes
        // run.
        if (server == null) {
            // a test that restarts the server on its port leaves no kept-alive connection to the old one
            System.setProperty("http.keepAlive", "false");
            // Port 0 picks a free port; its URL then becomes the app.server setting.
            server = ApiServer.start(0);
            System.setProperty("app.server", server.getBaseUrl());
        }
    }

    @Before
    public void resetSingletons() throws Exception {
        clearStatic("com.sollelia.jifengqiang.util.SharedPreferencesUtil");
        clearStatic("com.sollelia.jifengqiang.manager.net.RequestHeader");
        clearStatic("com.sollelia.jifengqiang.manager.net.RequestParams");
        clearStatic("com.bumptech.glide.Glide");
        // The stack list is emptied in place, because clearStatic leaves final fields alone.
        Field stack = Class.forName("com.sollelia.jifengqiang.ui.base.BaseActivity").getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(null)).clear();
    }

    /**
     * Closes the windows left open, lets the requests and image loads still under way deliver to this test's
     * main looper, not to the next test's start; then drops the OkHttp client, so that the next test's Application sets up its own.
     */
    @After
    public void finishPendingWork() throws Exception {
        // windows still open close, as when the system ends their screens: their views stop their timers
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Every open root view is removed immediately.
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Waits up to 5 s for running and queued calls to finish.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && calls.runningCallsCount() + calls.queuedCallsCount() > 0; ) Thread.sleep(20);
        // The short sleep lets callbacks from just-finished calls post to the main looper before
        // it is drained.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared last, after its dispatcher was used above.
        clearStatic("com.zhy.http.okhttp.OkHttpUtils");
    }

    /** Nulls the static reference fields of a class (its cached instance, maps and so on). */
    private static void clearStatic(String className) throws Exception {
        for (Field f : Class.forName(className).getDeclaredFields()) {
            int m = f.getModifiers();
            // Final fields are skipped as reflection cannot set them, and primitives because they
            // cannot hold null; only reference fields are nulled, so the class builds fresh state
            // when next used.
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling each round runs callbacks that network threads posted, then the condition is
            // checked; it polls every 20 ms for up to 20 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        fail("condition not met in 20 s");
    }

    /** Waits until no request is under way and every answer has been handled on the main thread. */
    protected static void settle() throws Exception {
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Done means no queued or running call and no pending main-looper task.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Logs in for real: types the mobile and the SMS code the server issued into a new LoginActivity. */
    protected static void logIn(String mobile) throws Exception {
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile);
    }

    protected static void logIn(LoginActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.activity_login_mobile_et)).setText(mobile);
        // The timer button asks the server for an SMS code; the server records the last code per
        // mobile, which is then typed in.
        login.findViewById(R.id.activity_login_timeButton).performClick();
        waitFor(() -> server.lastCode(mobile) != null);
        ((EditText) login.findViewById(R.id.activity_login_verification_code_et)).setText(server.lastCode(mobile));
        login.findViewById(R.id.activity_login_btn).performClick();
        // Login is done when the screen finishes itself.
        waitFor(login::isFinishing);
    }

    /** The activity class of the next started intent, or null. */
    protected static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started or the intent names no component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    /** Turns the device's network off (null) or back on (the network it had); returns the network it had. */
    protected static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo had = cm.getActiveNetworkInfo();
        // Passing null simulates no network; passing back the returned value restores the old one.
        shadowOf(cm).setActiveNetworkInfo(info);
        return had;
    }

    /** Runs the step while the stand-in server is down, then starts it again on its port. */
    protected static void whileServerDown(Callable<?> step) throws Exception {
        // Same port, so the base URL already given to the app stays valid after the restart.
        int port = server.getPort();
        server.stop();
        try {
            step.call();
        } finally {
            // In finally, so the server comes back even when the step throws.
            server = ApiServer.start(port);
        }
    }

    protected static void grantAll() {
        // The storage and phone-state permissions the app's screens ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
    }
}
