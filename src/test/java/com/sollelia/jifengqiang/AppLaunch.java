/*
 * Walks through the app's first screens under Robolectric. Starting at SplashActivity, it prints
 * each screen, lets the main looper run three seconds so timed moves fire, skips the guide by
 * jumping to its last page and tapping start, and builds whatever activity was started next from
 * that intent, for at most three screens. print shows the tab labels and home list size on the tab
 * screen, or every visible text otherwise.
 */
package com.sollelia.jifengqiang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.sollelia.jifengqiang.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches SplashActivity
 * in Robolectric and follows each screen it opens, printing what it shows.
 */
public class AppLaunch extends AppTest {
    @Test
    public void launch() throws Exception {
        System.out.println("stand-in API server at " + server.getBaseUrl());
        grantAll();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops after three screens or as soon as a screen starts nothing.
        for (int i = 0; i < 3 && screen != null; i++) {
            print(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ViewPager guide = screen.findViewById(R.id.activity_guidance_viewpager);
            if (guide != null) { // the guide waits for its start button on the last page
                // Jumps straight to the last page rather than swiping through each one.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("   last guide page, tapping the start button");
                screen.findViewById(R.id.activity_guidance_starthome).performClick();
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The next screen is built from the recorded intent, so its extras reach it as they
            // would in the app.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private void print(Activity a) throws Exception {
        // A condition that is always true just runs the main looper once so pending work shows
        // before printing.
        waitFor(() -> true);
        System.out.println("== screen: " + a.getClass().getSimpleName());
        CommonTabLayout tabs = a.findViewById(R.id.mTabLayout);
        if (tabs != null) {
            printTexts(tabs, "   tab ");
            RecyclerView list = a.findViewById(R.id.mRecyclerView);
            // The home list fills from the server on another thread; more than two rows means data
            // has arrived.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
            System.out.println("   home list rows: " + list.getAdapter().getItemCount());
        } else {
            printTexts(a.getWindow().getDecorView(), "   ");
        }
    }

    private void printTexts(View v, String indent) {
        // Recurses through every child, printing only visible TextViews that have text.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
            System.out.println(indent + "text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), indent);
    }
}
