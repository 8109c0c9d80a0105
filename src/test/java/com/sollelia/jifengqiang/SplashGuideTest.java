package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sollelia.jifengqiang.ui.activity.GuideActivity;
import com.sollelia.jifengqiang.ui.activity.SplashActivity;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

public class SplashGuideTest extends AppTest {

    @Test
    public void explore1() throws Exception {
        grantAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView time = splash.findViewById(R.id.tv_time);
        System.out.println("folder " + new File(Environment.getExternalStorageDirectory(), "零花赚").exists());
        System.out.println("text0 " + time.getText());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("text1 " + time.getText());
        time.performClick();
        System.out.println("after click " + nextStarted() + " " + splash.isFinishing());
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(splash);
        long t0 = System.currentTimeMillis();
        waitFor(() -> okhttp().dispatcher().runningCallsCount() == 0);
        System.out.println("req done in " + (System.currentTimeMillis() - t0) + " go " + prefs.getGoUpdate() + " json " + prefs.getUpdateJson());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("text2 " + time.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("text3 " + time.getText() + " " + nextStarted() + " " + splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.activity_guidance_viewpager);
        View start = guide.findViewById(R.id.activity_guidance_starthome);
        System.out.println("pager " + pager.getWidth() + " count " + pager.getAdapter().getCount() + " vis " + start.getVisibility());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("item " + pager.getCurrentItem() + " vis " + start.getVisibility());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("item " + pager.getCurrentItem() + " vis " + start.getVisibility());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("item " + pager.getCurrentItem() + " vis " + start.getVisibility());
        start.performClick();
        System.out.println("start " + nextStarted() + " " + guide.isFinishing() + " first " + prefs.isFirstStart());
        GuideActivity guide2 = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("back " + guide2.isFinishing() + " " + nextStarted());
    }

    @Test
    public void explore2() throws Exception {
        grantAll();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.sollelia.jifengqiang").versionName = "0.9";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(splash);
        long t0 = System.currentTimeMillis();
        waitFor(() -> prefs.getGoUpdate() != 0);
        System.out.println("req done in " + (System.currentTimeMillis() - t0) + " go " + prefs.getGoUpdate() + " json " + prefs.getUpdateJson());
    }

    @Test
    public void explore3() throws Exception {
        grantAll();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.sollelia.jifengqiang").versionName = "1.99999999999999999999";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long t0 = System.currentTimeMillis();
        String[] n = new String[1];
        waitFor(() -> (n[0] = nextStarted()) != null);
        System.out.println("jump in " + (System.currentTimeMillis() - t0) + " " + n[0] + " " + splash.isFinishing() + " " + Thread.currentThread());
    }

    @Test
    public void explore4() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("req " + java.util.Arrays.toString(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        splash.onRequestPermissionsResult(1, new String[]{"x"}, new int[]{-1});
        System.out.println("denied finishing " + splash.isFinishing());
    }

    private static okhttp3.OkHttpClient okhttp() {
        return com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient();
    }
}
