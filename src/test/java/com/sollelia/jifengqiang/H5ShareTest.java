package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.*;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollelia.jifengqiang.model.RecommendedEntity;
import com.sollelia.jifengqiang.ui.activity.*;
import com.sollelia.jifengqiang.ui.activity.H5WebViewActivity.JSNotify;
import com.sollelia.jifengqiang.ui.fragment.NewsFragment;
import com.sollelia.jifengqiang.util.*;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

public class H5ShareTest extends AppTest {
    /**
     * One back key press reused by every test that sends one.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String page(String name) {
        return server.getBaseUrl() + "/ishop-ui/html/" + name + ".html";
    }

    private static ShadowWebView web(H5WebViewActivity h5) {
        // The shadow of the activity's WebView, used to read loaded URLs and to call its clients.
        return shadowOf((WebView) h5.getWebView());
    }

    private static JSNotify js(H5WebViewActivity h5) {
        // The bridge object the page sees under that name; tests call its methods as page script
        // would.
        return (JSNotify) web(h5).getJavascriptInterface("linhuazhuan");
    }

    private static ActivityController<H5WebViewActivity> start(Intent intent) {
        return Robolectric.buildActivity(H5WebViewActivity.class, intent).setup();
    }

    private static H5WebViewActivity open(String url, String type) {
        // A throwaway Activity starts the page, so the intent carries openUrl's extras.
        UIUtils.openUrl(Robolectric.buildActivity(Activity.class).setup().get(), url, type);
        // The application shadow recorded the intent, which then builds the page activity.
        return start(shadowOf(app()).getNextStartedActivity()).get();
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a gesture, enough for the client's URL checks.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** Taps a home row twice: claims the task, then opens it. */
    private static WebView openTask(MainActivity main, int row) throws Exception {
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The first tap needs status 0 and claims the task; the second waits for status 1 and
        // opens it.
        for (int status : new int[]{0, 1}) {
            waitFor(() -> adapter.getData().size() > row && ((RecommendedEntity) adapter.getData().get(row)).getUserTaskStatus() == status);
            // Robolectric lays out nothing by itself; measuring at 1080 by 20000 px creates the
            // row views so one can be touched.
            list.measure(1080 | MeasureSpec.EXACTLY, 20000 | MeasureSpec.EXACTLY);
            list.layout(0, 0, 1080, 20000);
            // The adapter position skips the header views before the data rows.
            View v = list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount() + row).itemView;
            // Down then up at a point inside the row counts as a click.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getLeft() + 5, v.getTop() + 5, 0));
        }
        // The page activity started by the second tap is built and its WebView returned.
        return start(shadowOf(main).getNextStartedActivity()).get().getWebView();
    }

    @Test
    public void protocolPageLoadsAnswersTokenAndWalksTitles() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_protocol).performClick();
        ActivityController<H5WebViewActivity> c = start(shadowOf(login).getNextStartedActivity());
        H5WebViewActivity h5 = c.get();
        ShadowWebView web = web(h5);
        assertEquals(page("protocol"), web.getLastLoadedUrl());
        // Not logged in yet, the app's own page still gets a token, which is empty.
        web.getWebViewClient().onPageStarted(h5.getWebView(), page("protocol"), null);
        assertEquals("", js(h5).getToken());

        TextView title = h5.findViewById(R.id.bar_title1);
        web.getWebChromeClient().onReceivedTitle(h5.getWebView(), "protocol");
        // With history present, the next title is stacked so back can restore the previous one.
        web.setCanGoBack(true);
        web.getWebChromeClient().onReceivedTitle(h5.getWebView(), "invite");
        assertEquals("invite", title.getText().toString());
        // Back is consumed by the page history and the title goes back to protocol.
        assertTrue(h5.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals("protocol", title.getText().toString());
        // A same-site link and a pause and resume with no login change must not make the activity
        // load anything new.
        web.getWebViewClient().shouldOverrideUrlLoading(h5.getWebView(), request(page("invite")));
        c.pause().resume();
        assertEquals(page("protocol"), web.getLastLoadedUrl());

        c.pause();
        // Logged in while the page is paused; on resume the page is told to refresh and now gets
        // the stored token.
        logIn(login, "13900001200");
        c.resume();
        assertEquals("javascript:refreshPage()", web.getLastLoadedUrl());
        assertEquals(SharedPreferencesUtil.getInstance(h5).getUserToken(), js(h5).getToken());
        // The bridge's finishPage closes the page.
        js(h5).finishPage();
        assertTrue(h5.isFinishing());
    }

    /** A page of another site, opened or navigated to, gets neither the login token nor the session cookie. */
    @Test
    public void otherSitesGetNoTokenNorSessionCookie() throws Exception {
        logIn("13900001202");
        String other = "https://news.example.com/daily.html";
        H5WebViewActivity h5 = open(other, "read");
        // Calling onPageStarted for the other site checks the point where a token or cookie would
        // be handed over.
        web(h5).getWebViewClient().onPageStarted(h5.getWebView(), other, null);
        assertEquals("", js(h5).getToken());
        assertNull(CookieManager.getInstance().getCookie(other));
    }

    @Test
    public void readTasksFinishAfterReadTimeOrOnceAtBottom() throws Exception {
        grantAll();
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900001201");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTask(main, 2); // task 3: readType 1, 10 s, 5 points
        // At 9 s only the claim toast has shown; the read completes once the full 10 s have
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("领取成功", toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "完成任务+5".equals(toast()));

        WebView view = openTask(main, 5); // task 6: readType 2, 8 points
        // Bottom scroll offset: content height scaled to pixels minus the visible height.
        int bottom = Math.round(view.getContentHeight() * view.getScale()) - view.getHeight();
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Scrolling from just above to the bottom triggers the finish report.
        view.scrollTo(0, bottom - 40);
        view.scrollTo(0, bottom);
        waitFor(() -> "完成任务+8".equals(toast()) && calls.runningCallsCount() == 0);
        // Reaching the bottom a second time must send no new request.
        view.scrollTo(0, bottom - 40);
        view.scrollTo(0, bottom);
        assertEquals(0, calls.runningCallsCount());
    }

    @Test
    public void cookieLoadErrorAndSchemes() throws Exception {
        HttpUrl base = HttpUrl.parse(server.getBaseUrl());
        // A session cookie stored in the HTTP client's cookie jar for the server's address.
        OkHttpUtils.getInstance().getOkHttpClient().cookieJar().saveFromResponse(base, Collections.singletonList(Cookie.parse(base, "sid=h5")));
        H5WebViewActivity h5 = open(page("invite"), null);
        // Opening the page copied the cookie into the WebView's cookie manager.
        assertTrue(CookieManager.getInstance().getCookie(server.getBaseUrl()).contains("sid=h5"));

        WebView view = h5.getWebView();
        WebViewClient client = web(h5).getWebViewClient();
        View error = h5.findViewById(R.id.load_reeor);
        client.onPageStarted(view, page("invite"), null);
        // An error between page start and finish leaves the error view shown after finish.
        client.onReceivedError(view, request(page("invite")), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR"; }
        });
        client.onPageFinished(view, page("invite"));
        assertEquals(VISIBLE, error.getVisibility());
        // Tapping the error view reloads once and hides it.
        error.performClick();
        assertEquals(1, web(h5).getReloadInvocations());
        assertEquals(INVISIBLE, error.getVisibility());

        // A non-web scheme is handled by the client, which starts an activity with that address as
        // its data.
        assertTrue(client.shouldOverrideUrlLoading(view, request("weixin://dl/chat")));
        assertEquals("weixin://dl/chat", shadowOf(h5).getNextStartedActivity().getDataString());
        // With activity checking on, nothing resolves the scheme, and the client shows a
        // not-installed toast instead.
        shadowOf(app()).checkActivities(true); // no app for the scheme
        assertTrue(client.shouldOverrideUrlLoading(view, request("weixin://dl/chat")));
        assertEquals("尚未安装此应用！", toast());
    }

    @Test
    public void couponsIconAndShopBack() throws Exception {
        H5WebViewActivity h5 = open(page("rollRecord") + "?channel=android", "coupons");
        WebViewClient client = web(h5).getWebViewClient();
        View icon = h5.findViewById(R.id.bar_right_texticon_icon);
        // The coupons type shows the right-hand icon in the bar.
        assertEquals(VISIBLE, icon.getVisibility());
        icon.performClick();
        // The icon runs the page's date picker through a JavaScript URL.
        assertEquals("JavaScript:rolldateDate('#date')", web(h5).getLastLoadedUrl());
        // Moving to the shop page hides the icon; the goods page is loaded by the client itself
        // and shows it again.
        client.shouldOverrideUrlLoading(h5.getWebView(), request(page("shop") + "?channel=android"));
        assertEquals(GONE, icon.getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(h5.getWebView(), request(page("goods") + "?id=1")));
        assertEquals(page("goods") + "?id=1", web(h5).getLastLoadedUrl());
        assertEquals(VISIBLE, icon.getVisibility());

        H5WebViewActivity shop = open(page("goods") + "?id=1", "shopFragment");
        web(shop).setCanGoBack(true);
        // A key other than back leaves the page open.
        shop.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(shop.isFinishing());
        // In the shopFragment type back closes the screen even though the WebView could go back.
        shop.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void jsShareSavesImageAndToHomeOpensWall() throws Exception {
        H5WebViewActivity h5 = open(page("invite"), null);
        // An image handed over as a base64 data URL, as page script would send it.
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
        js(h5).share(png);
        ShadowActivity.PermissionsRequest asked = shadowOf(h5).getLastRequestedPermission();
        // Denying the storage permission request ends in a failure toast.
        h5.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("访问相册权限失败", toast());
        grantAll();
        // With permissions granted the image is saved, and its toast shows once the main looper
        // runs.
        js(h5).share(png);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", toast());

        // toHome finishes the page.
        js(h5).toHome();
        assertTrue(h5.isFinishing());
    }

    /** Opened by an app screen, which stops only once the page shows, the page still opens the wall from toHome. */
    @Test
    public void toHomeFromAPageAnAppScreenOpened() throws Exception {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        UIUtils.openUrl(search.get(), page("invite"), null);
        // The opener pauses before the page is built and stops only afterwards, as it would in the
        // app.
        search.pause();
        H5WebViewActivity h5 = start(shadowOf(app()).getNextStartedActivity()).get();
        search.stop();
        js(h5).toHome();
        assertTrue(h5.isFinishing());
    }

    @Test
    public void shareSheetAfterPermissionsChecksClients() throws Exception {
        H5WebViewActivity h5 = open(page("invite"), null);
        // Without permissions no sheet shows; a permission request is made instead.
        ShareUtils.share(h5, "零花赚", "一起赚", page("invite"), null);
        assertNull(ShadowDialog.getLatestDialog());
        grantAll();
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        ShadowActivity.PermissionsRequest asked = shadowOf(h5).getLastRequestedPermission();
        // All results are 0, which is PERMISSION_GRANTED, so the sheet opens.
        h5.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        // Share targets whose clients are not installed give their own not-installed toasts.
        sheet.findViewById(R.id.share_wechat).performClick();
        assertEquals("未安装微信客户端", toast());
        sheet.findViewById(R.id.share_qq_zone).performClick();
        assertEquals("未检测到QQ或者您的QQ版本过低", toast());
        // Installing the chat client package makes its share target available.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(h5.getPackageManager()).installPackage(wechat);
        // Sharing closes the sheet, reports success, and sends ACTION_SEND to that package with
        // title, text and address joined by newlines.
        sheet.findViewById(R.id.share_wechatm).performClick();
        assertFalse(sheet.isShowing());
        waitFor(() -> "分享成功".equals(toast()));
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "com.tencent.mm", "零花赚\n一起赚\n" + page("invite")),
                Arrays.asList(sent.getAction(), sent.getPackage(), sent.getStringExtra(Intent.EXTRA_TEXT)));
    }

    @Test
    public void accountScreenAndNewsFragment() throws Exception {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The account screen sets its bar title, and its back control finishes it.
        assertEquals("收款账户", ((TextView) account.findViewById(R.id.bar_title1)).getText().toString());
        account.findViewById(R.id.bar_back_touch).performClick();
        assertTrue(account.isFinishing());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its WebView exists right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment()).commitNow();
        WebView news = host.findViewById(R.id.fragment_news_web_view);
        // The fragment's WebView starts on a fixed news list address.
        assertTrue(shadowOf(news).getLastLoadedUrl().startsWith("https://youliao.163yun.com/h5/list/"));
    }
}
