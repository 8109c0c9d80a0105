/*
 * Tests the mine tab inside MainActivity and AboutUsActivity against the local ApiServer. The
 * first two tests start with mineTab, which logs in through the real login screen and stores the
 * main controller in main. That stored controller is later used to deliver the about screen's
 * intent back to MainActivity. The last test uses AboutUsActivity alone, logged out. There it
 * changes the package's versionName so that the server answers the version check with an optional
 * or a forced update dialog.
 */
package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.sollelia.jifengqiang.manager.net.RequestHeader;
import com.sollelia.jifengqiang.manager.net.StringCallBack;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.activity.AboutUsActivity;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.ui.base.BaseDialog;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.ui.widget.AutoSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class MineAboutTest extends AppTest {

    /**
     * Set only by mineTab; it stays null in the test that never calls it.
     */
    private ActivityController<MainActivity> main;

    /** Opens MainActivity, taps the mine tab, logs in through LoginActivity and the server, and taps the mine tab again. */
    private View mineTab(String mobile) throws Exception {
        grantAll();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = ((ViewGroup) main.get().findViewById(R.id.mTabLayout)).getChildAt(2);
        tab.performClick();
        // The logged-out tap's login intent is consumed here and used to build LoginActivity, so
        // the login runs through that screen. The second tap then opens the mine tab, whose
        // fragment is index 2.
        Intent toLogin = shadowOf(main.get()).getNextStartedActivity();
        logIn(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get(), mobile);
        tab.performClick();
        return main.get().getSupportFragmentManager().getFragments().get(2).getView();
    }

    /** Points on show and on pull (spinner stopped when the request ends), and where each row leads. */
    @Test
    public void mineTabShowsPointsAndOpensRows() throws Exception {
        View mine = mineTab("13900001101");
        TextView residue = mine.findViewById(R.id.fragment_mine_residue);
        AutoSwipeRefreshLayout refresh = mine.findViewById(R.id.mSwipeRefreshLayout);
        // The points text is cleared first, so the wait cannot pass on stale text and only passes
        // once a fresh load has written "0" and the spinner has stopped.
        residue.setText("");
        waitFor(() -> "0".contentEquals(residue.getText()) && !refresh.isRefreshing());
        // earn points on the server, then pull to refresh
        boolean[] done = {false};
        // The check-in request goes through the app's own network stack; done becomes true only on
        // an ok response, and the test waits for it before pulling.
        new NetHelper(main.get(), new StringCallBack(main.get()) {
            @Override public void onResponse(BaseResponse response, int id) { done[0] = response.isOk(); }
        }).postJsonOrEmpty(1, server.getBaseUrl() + "/api/v1/checkIn/checkIn", "", null);
        waitFor(() -> done[0]);
        // a pull ends in the layout's OnRefreshListener (its spinner animation doesn't run without real drawing)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The check-in earns 5 points, so after the refresh the text goes from "0" to "5".
        waitFor(() -> "5".contentEquals(residue.getText()) && !refresh.isRefreshing());

        // rows and pages are parallel arrays: row i opens the H5 page pages[i]. Only the coupons
        // row (i == 3) also sets web_view_type; the others leave it null.
        int[] rows = {R.id.fragment_mine_go_shop, R.id.fragment_mine_record, R.id.fragment_mine_money, R.id.fragment_mine_coupons};
        String[] pages = {"shop", "creditsLog", "cash", "rollRecord"};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            Intent h5 = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(".ui.activity.H5WebViewActivity", h5.getComponent().getShortClassName());
            assertEquals(server.getBaseUrl() + "/ishop-ui/html/" + pages[i] + ".html?channel=android", h5.getStringExtra("h5_url"));
            assertEquals(i == 3 ? "coupons" : null, h5.getStringExtra("web_view_type"));
        }
        mine.findViewById(R.id.fragment_mine_about_us).performClick();
        assertEquals(".ui.activity.AboutUsActivity", shadowOf(main.get()).getNextStartedActivity().getComponent().getShortClassName());
    }

    /** Version line and logo, status 0 check, logout asked in a dialog and back on the home tab. */
    @Test
    public void aboutShowsVersionAndLogsOut() throws Exception {
        View mine = mineTab("13900001102");
        mine.findViewById(R.id.fragment_mine_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The version line is built from the package's versionName, and the logo must have a
        // drawable.
        assertEquals("版本号V1.0.0", ((TextView) about.findViewById(R.id.activity_about_us_version)).getText().toString());
        assertNotNull(((ImageView) about.findViewById(R.id.activity_about_us_img)).getDrawable());
        about.findViewById(R.id.activity_about_us_platform_introduced).performClick();
        // The version check is answered asynchronously, so the test waits for the up-to-date toast
        // (status 0).
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Logout asks in a dialog first; confirming clears the login state and empties the token
        // request header.
        about.findViewById(R.id.activity_about_us_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_logout_yes).performClick();
        assertFalse(SharedPreferencesUtil.getInstance(about).isLoggedIn());
        assertEquals("", RequestHeader.getHeaders(about).get("token"));
        // The about screen starts an intent to MainActivity and finishes. Delivering that intent
        // to the existing controller by newIntent puts the tabs back on home.
        Intent home = shadowOf(about).getNextStartedActivity();
        assertTrue(about.isFinishing());
        main.newIntent(home);
        CommonTabLayout tabs = main.get().findViewById(R.id.mTabLayout);
        assertEquals(0, tabs.getCurrentTab());
        // logged out now: the mine tab sends to login and the tabs stay on home
        tabs.getChildAt(2).performClick();
        assertEquals(".ui.activity.LoginActivity", nextStarted());
        assertEquals(0, tabs.getCurrentTab());
    }

    /** Logged out, logout only toasts. The server answers platform 1 by the app's version: from 0.9.5 below 1.0.0 may update (status 1), below 0.9.5 must (2). */
    @Test
    public void olderVersionsGetTheUpdateDialog() throws Exception {
        // Built with no intent and no login, so logout only shows the not-logged-in toast.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.activity_about_us_logout).performClick();
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
        String[] versions = {"0.9.8", "0.9"};
        for (int status = 1; status <= 2; status++) {
            // versions[status - 1] is set as the installed versionName: 0.9.8 makes the server
            // answer status 1 and 0.9 makes it answer status 2.
            shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionName = versions[status - 1];
            // The previous dialog is kept so the wait demands a new one; the BaseDialog check
            // skips any other kind of dialog that might be latest.
            Dialog before = ShadowDialog.getLatestDialog();
            about.findViewById(R.id.activity_about_us_platform_introduced).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof BaseDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("最新版本号1.0.0", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
            // The refuse button shows only for the optional update and the exit button only for
            // the forced one. Refusing closes the dialog, while exiting finishes the about screen.
            assertEquals(status == 1, dialog.findViewById(R.id.layout_refuse).getVisibility() == View.VISIBLE);
            assertEquals(status == 2, dialog.findViewById(R.id.layout_exit).getVisibility() == View.VISIBLE);
            if (status == 1) {
                dialog.findViewById(R.id.layout_refuse).performClick();
                waitFor(() -> !dialog.isShowing());
            } else {
                dialog.findViewById(R.id.layout_exit).performClick();
                assertTrue(about.isFinishing());
            }
        }
    }
}
