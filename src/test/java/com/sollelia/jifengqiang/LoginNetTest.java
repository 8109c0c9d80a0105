package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.manager.net.PersistentCookieStore;
import com.sollelia.jifengqiang.manager.net.RequestHeader;
import com.sollelia.jifengqiang.manager.net.RequestParams;
import com.sollelia.jifengqiang.manager.net.StringCallBack;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.TDevice;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import fsa.wes.ddt.os.OffersManager;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class LoginNetTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance(app());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static NetHelper netHelper(BaseActivity activity) throws Exception {
        return (NetHelper) field(BaseActivity.class, activity, "netHelper");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static LoginActivity logIn(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_mobile_et, mobile);
        login.findViewById(R.id.activity_login_timeButton).performClick();
        waitFor(() -> server.lastCode(mobile) != null);
        type(login, R.id.activity_login_verification_code_et, server.lastCode(mobile));
        login.findViewById(R.id.activity_login_btn).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void loginFromMineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.mTabLayout)).getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText mobile = login.findViewById(R.id.activity_login_mobile_et);
        TextView getCode = login.findViewById(R.id.activity_login_timeButton);
        View loginButton = login.findViewById(R.id.activity_login_btn);
        for (char c : "13855555555".toCharArray()) mobile.append(String.valueOf(c));
        assertEquals("138 5555 5555", mobile.getText().toString());
        assertFalse(loginButton.isEnabled());

        getCode.performClick();
        assertTrue(dialogShowing());
        waitFor(() -> server.lastCode("13855555555") != null && "60s".equals(getCode.getText().toString()));
        assertFalse(dialogShowing());
        assertFalse(getCode.isEnabled());

        // The countdown is saved and resumes on a reopened screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView againCode = again.findViewById(R.id.activity_login_timeButton);
        waitFor(() -> againCode.getText().toString().matches("(60|59)s") && !againCode.isEnabled());
        again.finish();

        type(login, R.id.activity_login_verification_code_et, server.lastCode("13855555555"));
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = prefs().getUserToken();
        assertTrue(prefs().isLoggedIn() && token.length() > 0);
        assertEquals("13855555555", prefs().getMobile());
        assertEquals(token, RequestHeader.getHeaders(app()).get("token"));
        assertEquals(token, field(OffersManager.class, OffersManager.getInstance(app()), "customUserId"));
    }
}
