package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollelia.jifengqiang.ui.activity.GuideActivity;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.activity.SplashActivity;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import ad.sdk.AdManager;
import fsa.wes.ddt.os.OffersManager;

public class SplashGuideTest extends AppTest {

    /** The app's version name as the version check sends it. */
    private static void appVersion(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
    }

    private static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launch with permissions, update offered, countdown, skip opens the guide at once, and only once. */
    @Test
    public void splashChecksVersionCountsDownAndOpensGuide() throws Exception {
        grantAll();
        appVersion("0.1"); // older than the server's latest: an update is offered
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "零花赚").isDirectory());
        waitFor(() -> prefs().getGoUpdate() != 0);
        assertTrue(prefs().getUpdateJson().contains("\"status\":" + prefs().getGoUpdate()));

        TextView skip = splash.findViewById(R.id.tv_time);
        assertTrue(skip.getText().toString().matches("跳过 [12]S"));
        skip.performClick();
        assertEquals(".ui.activity.GuideActivity", nextStarted());
        assertTrue(splash.isFinishing());

        idleFor(2000);
        assertEquals("跳过", skip.getText().toString());
        assertNull(nextStarted());
    }

    /** Three pages, start button only on the last; it ends the first start, so the next launch opens Main. */
    @Test
    public void guideStartButtonOpensMainAndEndsFirstStart() throws Exception {
        grantAll();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.activity_guidance_viewpager);
        View start = guide.findViewById(R.id.activity_guidance_starthome);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, start.getVisibility());
        pager.setCurrentItem(1, false);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2, false);
        start.performClick();
        assertEquals(".ui.activity.MainActivity", nextStarted());
        assertTrue(guide.isFinishing());
        assertFalse(prefs().isFirstStart());

        // Next launch: the version is current (status 0 replaces an earlier offer) and the splash opens Main.
        appVersion("99.0");
        prefs().setGoUpdate(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> prefs().getGoUpdate() == 0);
        idleFor(2000);
        assertEquals(".ui.activity.MainActivity", nextStarted());
        assertTrue(splash.isFinishing());

        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertNull(nextStarted());
    }

    /** A failed version check leaves through delayJump after 2 s, with the countdown's clock standing still. */
    @Test
    public void failedVersionCheckJumpsAfterTwoSeconds() throws Exception {
        grantAll();
        appVersion("1.99999999999999999999"); // the server can't read it: code 10002
        long begin = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - begin >= 2000);
        assertEquals(".ui.activity.GuideActivity", nextStarted());
        assertEquals(0, prefs().getGoUpdate());
        idleFor(2000); // the countdown ends too, and jumps no more
        assertNull(nextStarted());
    }

    /** Permissions granted at the prompt: the check runs from the result, not again on resume, and the guide opens once. */
    @Test
    public void grantedPermissionsOpenTheGuideOnce() throws Exception {
        appVersion("99.0");
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup().pause();
        grantAll();
        String[] asked = shadowOf(c.get()).getLastRequestedPermission().requestedPermissions;
        c.get().onRequestPermissionsResult(1, asked, new int[asked.length]);
        c.resume();
        settle();
        idleFor(2000);
        assertEquals(".ui.activity.GuideActivity", nextStarted());
        assertNull(nextStarted());
    }

    /** Back from the background during the countdown: it goes on, and the guide opens when it ends. */
    @Test
    public void resumedSplashKeepsItsCountdown() throws Exception {
        grantAll();
        appVersion("99.0");
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        c.pause().stop().restart().resume();
        idleFor(1000);
        assertEquals(".ui.activity.GuideActivity", nextStarted());
    }

    /** A splash turned during the countdown: only the new one opens the guide. */
    @Test
    public void turnedSplashOpensTheGuideOnce() throws Exception {
        grantAll();
        appVersion("99.0");
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(500);
        c.recreate();
        idleFor(2000);
        assertEquals(".ui.activity.GuideActivity", nextStarted());
        assertNull(nextStarted());
    }

    @Test
    public void deniedPermissionFinishesSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(3, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        splash.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    /** A new launch while logged in hands the stored token to the offers wall and starts the ad SDK. */
    @Test
    public void loggedInSplashSetsUpOffersWithStoredToken() throws Exception {
        grantAll();
        logIn("13900139000");
        // A new process: the SDKs start empty, the stored login stays.
        setStatic(OffersManager.class, "instance", null);
        setStatic(AdManager.class, "instance", null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        OffersManager offers = OffersManager.getInstance(splash);
        assertEquals(prefs().getUserToken(), field(offers, "customUserId"));
        assertFalse(prefs().getUserToken().isEmpty());
        assertEquals(true, field(offers, "usingServerCallBack"));
        assertEquals(true, field(offers, "launched"));
        assertEquals(true, field(AdManager.getInstance(splash), "initialized"));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
