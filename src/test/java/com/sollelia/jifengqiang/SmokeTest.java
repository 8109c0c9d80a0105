package com.sollelia.jifengqiang;

import static org.junit.Assert.*;

import com.sollelia.jifengqiang.ui.activity.SplashActivity;
import com.sollelia.jifengqiang.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SmokeTest extends AppTest {
    @Test
    public void splashAndMain() throws Exception {
        grantAll();
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("splash created " + c.get());
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("main created " + m.get());
    }
}
