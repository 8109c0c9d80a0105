/*
 * Robolectric tests of login and the network layer against the test server: logging in from the
 * Mine tab with the code countdown, the countdown timer's lifetime, input and network errors, the
 * parameters, headers and cookies sent, and logout on a stale or expired token. Direct requests go
 * through NetHelper with a callback that appends each BaseResponse to a caller's list, and the
 * tests wait on that list's size. Several tests replace static singletons by reflection, chiefly
 * the OkHttpUtils instance, and restore or rebuild them before the test ends so later tests get
 * the normal client.
 */
package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.manager.net.PersistentCookieStore;
import com.sollelia.jifengqiang.manager.net.RequestHeader;
import com.sollelia.jifengqiang.manager.net.RequestParams;
import com.sollelia.jifengqiang.manager.net.StringCallBack;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.TDevice;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import fsa.wes.ddt.os.OffersManager;
import okhttp3.HttpUrl;

public class LoginNetTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance(app());
    }

    /**
     * Builds an endpoint under API_HOST, e.g. "banner/query" becomes API_HOST +
     * "/api/v1/banner/query".
     */
    private static String api(String path) {
        return Constants.API_HOST + "/api/v1/" + path;
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    private static TextView view(LoginActivity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Returns the accessible Field, used both on static fields with a null owner and on instance
     * fields.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Responses arrive asynchronously, so callers wait for the list to reach the expected size.
     */
    private static NetHelper net(List<BaseResponse> answers) {
        return new NetHelper(app(), new StringCallBack(app()) {
            @Override
            public void onResponse(BaseResponse response, int id) {
                answers.add(response);
            }
        });
    }

    /**
     * Takes alternating keys and values, e.g. ("mobile", m) gives {mobile=m}; the pairs must come
     * in an even count or the last key reads past the array.
     */
    private static HashMap<String, Object> fields(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /** A process restart: BaseApplication builds a new client and cookie store. */
    private void restartApp() throws Exception {
        resetSingletons();
        // Clearing the static OkHttpUtils instance before onCreate drops the old client, so only
        // cookies the store persisted survive the restart.
        field(OkHttpUtils.class, "mInstance").set(null, null);
        app().onCreate();
    }

    private static String cookies() {
        // A new PersistentCookieStore reads what was persisted for API_HOST; the string form lets
        // two snapshots be compared with equals.
        return new PersistentCookieStore(app()).get(HttpUrl.get(Constants.API_HOST)).toString();
    }

    @Test
    public void loginFromMineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.mTabLayout)).getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TextView mobile = view(login, R.id.activity_login_mobile_et), getCode = view(login, R.id.activity_login_timeButton);
        TextView loginButton = view(login, R.id.activity_login_btn);
        // Typing one character at a time lets the input formatting insert spaces, giving the 3-4-4
        // grouping asserted below.
        for (char c : "13855555555".toCharArray()) mobile.append(String.valueOf(c));
        assertEquals("138 5555 5555", mobile.getText().toString());
        assertFalse(loginButton.isEnabled());

        getCode.performClick();
        assertTrue(dialogShowing());
        // The loading dialog shows while the code is requested; then it closes and the button
        // counts down in seconds.
        waitFor(() -> getCode.getText().toString().matches("\\d+s") && !dialogShowing());
        assertFalse(getCode.isEnabled());
        // The countdown is saved and resumes on a reopened screen.
        TextView againCode = view(openLogin(), R.id.activity_login_timeButton);
        waitFor(() -> againCode.getText().toString().matches("\\d+s") && !againCode.isEnabled());

        // The code the server recorded for this number is the only input that enables login.
        view(login, R.id.activity_login_verification_code_et).setText(server.lastCode("13855555555"));
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        waitFor(login::isFinishing);
        assertEquals(LoginActivity.RESULT_OK, shadowOf(login).getResultCode());
        String token = prefs().getUserToken();
        assertTrue(prefs().isLoggedIn() && token.length() > 0);
        assertEquals("13855555555", prefs().getMobile());
        // The token is also copied into OffersManager's private customUserId, read here by
        // reflection.
        assertEquals(token, field(OffersManager.class, "customUserId").get(OffersManager.getInstance(app())));
    }

    /** The countdown's ticks stop with the login screen: its timer thread ends at destroy. */
    @Test
    public void countdownEndsWithScreen() throws Exception {
        // Snapshots the running threads so the new java.util.Timer thread, named "Timer-" plus a
        // number by default, can be picked out.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        login.pause().stop().destroy();
        waitFor(() -> !timer.isAlive());
    }

    private static void clickToast(TextView button, String toast) {
        button.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginErrorPaths() throws Exception {
        LoginActivity login = openLogin();
        NetHelper net = net(new ArrayList<>());
        TextView mobile = view(login, R.id.activity_login_mobile_et), getCode = view(login, R.id.activity_login_timeButton);
        TextView code = view(login, R.id.activity_login_verification_code_et), loginButton = view(login, R.id.activity_login_btn);
        // Keeps what network(null) returns and passes it back later to restore the connection for
        // the rest of the test.
        NetworkInfo network = network(null);
        mobile.setText("13955500001");
        clickToast(getCode, app().getString(R.string.app_no_net));
        net.postJsonMap(1, api("login/send"), fields("mobile", "13955500001"), null);
        // A request made directly while offline toasts its own connection message, separate from
        // the screen's no-network text.
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        network(network);

        mobile.setText("");
        // Validation runs in this order: empty number, bad number format, then a code that is not
        // six digits.
        clickToast(getCode, "手机号不能为空");
        mobile.setText("12345678901");
        clickToast(getCode, "您输入的手机号格式有误");
        mobile.setText("13955500001");
        code.setText("12345");
        clickToast(loginButton, "您输入6位的手机验证码");
        code.setText("123456");
        loginButton.performClick();
        waitFor(() -> !dialogShowing());
        assertFalse(login.isFinishing() || prefs().isLoggedIn());
        // A well-formed code the server never sent fails login, and the server holds no code for
        // this number.
        assertNull(server.lastCode("13955500001"));

        // A server that does not answer: the loading view is unclickable until the timeout toast.
        Field instance = field(OkHttpUtils.class, "mInstance");
        Object client = instance.get(null);
        // With a backlog of 1 the socket accepts the connection but never answers, so the 300 ms
        // read timeout fires.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            instance.set(null, new OkHttpUtils(OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                    .readTimeout(300, TimeUnit.MILLISECONDS).build()));
            net.postJsonMap(2, "http://127.0.0.1:" + silent.getLocalPort() + "/", fields(), getCode);
            // The view passed to postJsonMap is made unclickable while the request runs and
            // clickable again after the timeout toast.
            assertFalse(getCode.isClickable());
            waitFor(() -> "请求超时".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(getCode.isClickable());
        } finally {
            // Puts the original client back even if the test fails, so later tests do not inherit
            // the short timeout.
            instance.set(null, client);
        }
    }

    @Test
    public void requestsCarryParamsHeadersAndCookies() throws Exception {
        restartApp();
        logIn("13955500002");
        List<BaseResponse> answers = new ArrayList<>();
        NetHelper net = net(answers);
        net.postJsonMap(1, api("banner/query"), fields("bannerType", 1), null);
        net.postJsonOrEmpty(2, api("user/residueScore"), "", null);
        waitFor(() -> answers.size() == 2);
        for (BaseResponse r : answers) assertTrue(r.getMessage(), r.isOk());
        // A thousand samples check that every nonce is exactly eight digits.
        for (int i = 0; i < 1000; i++) assertTrue(RequestParams.getParams(app()).get("nonce").toString().matches("\\d{8}"));
        Map<String, String> h = RequestHeader.getHeaders(app());
        assertEquals(prefs().getUserToken(), h.get("token"));
        assertEquals("Android" + Build.VERSION.RELEASE, h.get("userDeviceOs"));
        // The sign is the header fields in alphabetical key order, joined by & and wrapped in
        // pipes.
        assertEquals("|timestamp=" + h.get("timestamp") + "&userAppVersion=" + TDevice.getAppVersion()
                + "&userDeviceType=2&userDeviceUuid=" + TDevice.getDeviceUuid() + "&userPhoneType=" + Build.MODEL + "|",
                h.get("sign"));

        // The server sets a new cookie on a request that does not bring its own back.
        String cookies = cookies();
        assertTrue(cookies.contains("SESSION="));
        restartApp();
        net(answers).postJsonMap(3, api("banner/query"), fields("bannerType", 1), null);
        waitFor(() -> answers.size() == 3);
        // The unchanged cookie after a restart shows the persisted SESSION cookie was sent back,
        // since a request without one gets a new one.
        assertEquals(cookies, cookies());
    }

    /** The home screen's first requests carry the token; the server's answer logs the user out. */
    private void openMainAndExpectLogout() throws Exception {
        while (nextStarted() != null) ;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The server's answer to the token clears it from both preferences and headers, then
        // MainActivity is started again.
        waitFor(() -> !prefs().isLoggedIn());
        assertEquals("", prefs().getUserToken());
        assertEquals("", RequestHeader.getHeaders(app()).get("token"));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The restart intent is delivered to the same activity, which must then open the login
        // screen; the loop scans every started activity for it.
        main.newIntent(next);
        boolean login = false;
        for (String started; (started = nextStarted()) != null; ) login |= started.equals(".ui.activity.LoginActivity");
        assertTrue(login);
    }

    @Test
    public void staleOrExpiredTokenLogsOut() throws Exception {
        // 10003: the same number logs in on another device, which replaces this device's token.
        logIn("13955500003");
        List<BaseResponse> answers = new ArrayList<>();
        NetHelper other = net(answers);
        other.postJsonMap(1, api("login/send"), fields("mobile", "13955500003"), null);
        waitFor(() -> answers.size() == 1);
        // Confirming the same number from a second NetHelper gives the server a new token, so the
        // one stored on this device becomes stale.
        other.postJsonMap(2, api("login/confirm"),
                fields("mobile", "13955500003", "dynamic", server.lastCode("13955500003")), null);
        waitFor(() -> answers.size() == 2);
        openMainAndExpectLogout();

        // 10008: the token has outlived its time.
        logIn("13955500004");
        server.setTokenTtlMillis(0);
        try {
            openMainAndExpectLogout();
        } finally {
            // 30 days is 2,592,000,000 ms, above the int maximum, hence the long literal.
            server.setTokenTtlMillis(30 * 24 * 60 * 60 * 1000L);
        }
    }
}
