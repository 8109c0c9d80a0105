/*
 * Drives MainActivity under Robolectric against the local ApiServer held in the inherited server
 * field, checking tab switching, home-list paging and refresh, the empty view, and claiming and
 * running tasks by type. Every test calls start() first. It builds the screen and caches the
 * activity, its home RecyclerView and that list's adapter in fields. The helpers ids, button,
 * pullToRefresh, tab and back then act on those fields. Private state that has no public getter is
 * read by reflection, such as the SwipeRefreshLayout listener or the server's counters. In those
 * reads the field helper holds the owner's monitor.
 */
package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.NetworkInfo;
import android.os.*;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import apiserver.ApiServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.sollelia.jifengqiang.common.*;
import com.sollelia.jifengqiang.model.RecommendedEntity;
import com.sollelia.jifengqiang.ui.activity.*;
import com.sollelia.jifengqiang.ui.base.BaseActivity;

import fsa.wes.ddt.os.OffersManager;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The main tabs and the home task list of MainActivity, against the stand-in server. */
public class MainHomeTest extends AppTest {
    /**
     * Short class name compared with nextStarted(); any action that needs a login opens this
     * screen while the user is logged out.
     */
    private static final String LOGIN = ".ui.activity.LoginActivity";
    /**
     * Set by start() and null until it runs, as are list and adapter below; each test therefore
     * begins with start().
     */
    private MainActivity main;
    private RecyclerView list;
    private BaseQuickAdapter<?, ?> adapter;

    /**
     * setup() takes the activity through create, start, resume and visible. The view lookups need
     * those calls to have run, and settle() afterwards lets the first page request be answered, so
     * ids() already sees page 1.
     */
    private ActivityController<MainActivity> start() throws Exception {
        grantAll();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.mRecyclerView);
        adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        settle();
        return controller;
    }

    /**
     * getDeclaredField finds only fields declared on c itself, so c must be the exact declaring
     * class. The value is returned while holding of's monitor, so it is read only when no block
     * synchronized on that same object is running.
     */
    private static Object field(Class<?> c, String name, Object of) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        synchronized (of) { // the server's lock
            return f.get(of);
        }
    }

    /**
     * Casts every row to RecommendedEntity; a row of any other type in the adapter's data would
     * throw ClassCastException here.
     */
    private List<Integer> ids() {
        return adapter.getData().stream().map(task -> ((RecommendedEntity) task).getId()).collect(Collectors.toList());
    }

    /** The button on the row of the task at this data position, scrolled into view. */
    private TextView button(int position) {
        // Data position p sits at adapter position p + 1 because one header view precedes the
        // data. Idling the main looper runs the layout pass that the scroll requests, and
        // findViewHolderForAdapterPosition returns null for a row that is not laid out yet.
        list.scrollToPosition(position + 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position + 1).itemView.findViewById(R.id.item_recommend_integral);
    }

    /** Calls the listener the list gave its SwipeRefreshLayout, as a pull does. */
    private void pullToRefresh() throws Exception {
        // No drag gesture runs here, so the listener stored in the private mListener is called
        // directly. That call alone does not turn the spinner on; tests that check the spinner set
        // it by hand first.
        View layout = main.findViewById(R.id.mSwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", layout)).onRefresh();
        settle();
    }

    /**
     * Children of the tab layout are in tab order: 0 is home, 1 is shop and 2 is mine, as the icon
     * and fragment checks below show. settle() lets any reload that the switch starts finish.
     */
    private void tab(int position) throws Exception {
        ((ViewGroup) main.findViewById(R.id.mTabLayout)).getChildAt(position).performClick();
        settle();
    }

    /**
     * Only an ACTION_DOWN is sent; mainTabs shows that this alone is enough for the main screen's
     * toast and finish.
     */
    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Named tabs with icons, switch and reload (or not), mine tab's login gate, page by intent, back twice. */
    @Test
    public void mainTabs() throws Exception {
        ActivityController<MainActivity> controller = start();
        CommonTabLayout tabs = main.findViewById(R.id.mTabLayout);
        String[] names = main.getResources().getStringArray(R.array.main_tabs);
        // Child 1 of each tab view is its title TextView, which is compared with the tab name at
        // the same index of the main_tabs string array.
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1);
            assertEquals(names[i], title.getText());
            // below its icon, the title keeps in the bar room for a line of its text
            assertTrue(title.getHeight() >= title.getTextSize() && title.getBottom() <= tabs.getHeight());
        }
        // Only the current tab (0) uses its checked icon, so home shows checked and shop shows
        // unchecked right after start.
        assertEquals(R.mipmap.main_tab_home_checked, shadowOf(tabs.getIconView(0).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.main_tab_shop_unchecked, shadowOf(tabs.getIconView(1).getDrawable()).getCreatedFromResId());
        // The fragment list is read once; index i belongs to tab i, and the hidden flags show
        // which one tab is visible.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        List<?> rows = adapter.getData();
        // With skipHomeRefresh set, returning to home keeps the very same data list (assertSame),
        // so no reload ran. Once the flag is cleared, returning to home loads again and the
        // adapter holds a new list (assertNotSame).
        BaseApplication.skipHomeRefresh = true;
        tab(1);
        assertTrue(fragments.get(0).isHidden());
        assertFalse(fragments.get(1).isHidden());
        tab(0);
        assertSame(rows, adapter.getData());
        BaseApplication.skipHomeRefresh = false;
        tab(1);
        tab(0);
        assertNotSame(rows, adapter.getData());

        // Logged out, the mine tab opens the login screen and the selected tab stays on home (0).
        tab(2);
        assertEquals(LOGIN, nextStarted());
        assertEquals(0, tabs.getCurrentTab());
        // Each step holds a page name and the tab index expected after it arrives by onNewIntent.
        // "mine" expects 1 because, logged out, the bar stays on shop, which the step before it
        // selected; the page name doubles as the assertion message.
        for (String[] step : new String[][]{{"shop", "1"}, {"mine", "1"}, {"home", "0"}}) {
            HashMap<String, String> params = new HashMap<>();
            params.put("page", step[0]);
            controller.newIntent(new Intent(main, MainActivity.class).putExtra("params_map", params));
            assertEquals(step[0], Integer.parseInt(step[1]), tabs.getCurrentTab());
        }

        // The first back only shows the exit prompt. skipHomeRefresh is set true before the second
        // back so that the assertion after finishing proves that exiting clears it.
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        BaseApplication.skipHomeRefresh = true;
        back();
        assertTrue(main.isFinishing());
        assertFalse(BaseApplication.skipHomeRefresh);
    }

    /** Sent on with a bundle and no page to redirect to, the screen still gets the bundle. */
    @Test
    public void navigationWithoutRedirectCarriesTheBundle() throws Exception {
        start();
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "shop");
        Bundle bundle = new Bundle();
        bundle.putSerializable("params_map", params);
        // The started intent must still carry params_map, which is compared with the original map
        // by equals.
        main.navigateWithBundle(MainActivity.class.getName(), "", bundle);
        assertEquals(params, shadowOf(main).getNextStartedActivity().getSerializableExtra("params_map"));
    }

    /** Recreated by the system (as on a rotation), the main screen leaves only its new instance in the screen list. */
    @Test
    public void recreatedScreenLeavesTheScreenList() throws Exception {
        ActivityController<MainActivity> controller = start();
        controller.recreate();
        // activityStack is a static field, hence get(null); equality with a one-element list means
        // the destroyed instance was removed and only the recreated one remains.
        Field stack = BaseActivity.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        assertEquals(Collections.singletonList(controller.get()), stack.get(null));
    }

    /** Page 1, then the next page on scrolling until pageCount from "total"; pull to refresh; a tap needs login. */
    @Test
    public void homeListPages() throws Exception {
        start();
        // Page 1 holds ids 1 to 10, and the spinner is not left running after the first load.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ids());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.mSwipeRefreshLayout)).isRefreshing());
        // Two rounds of scrolling to the end followed by settle: the end row shown on the first
        // round asks for page 2, and once the server's total is reached (13 rows at 10 per page
        // gives 2 pages) a further end brings nothing more.
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(adapter.getItemCount() - 1);
            settle();
        }
        assertEquals(Arrays.asList(11, 12, 13), ids().subList(10, ids().size()));
        list.scrollToPosition(0);
        pullToRefresh();
        // A refresh replaces the rows rather than appending, so the list goes back to page 1's 10
        // rows.
        assertEquals(10, ids().size());

        // The row is the button's parent. A DOWN then UP 10 px inside its top-left corner goes
        // through the RecyclerView's touch handling to the item click, which opens login while
        // logged out.
        View row = (View) button(3).getParent();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getLeft() + 10, row.getTop() + 10, 0));
        }
        assertEquals(LOGIN, nextStarted());
    }

    /** Pulled while offline (the spinner stops) or while the server is down, the list keeps its place: its end brings page 2, not page 1 again. */
    @Test
    public void offlineOrFailedPullKeepsTheNextPage() throws Exception {
        start();
        // The value network(null) returns is passed back to network() afterwards to go online
        // again.
        NetworkInfo network = network(null);
        SwipeRefreshLayout spinner = main.findViewById(R.id.mSwipeRefreshLayout);
        // The spinner is turned on by hand, as a real pull would do; the offline refresh must
        // switch it off.
        spinner.setRefreshing(true);
        pullToRefresh();
        assertFalse(spinner.isRefreshing());
        network(network);
        // The lambda returns null because it is passed to whileServerDown as a callable that may
        // throw, which pullToRefresh can.
        whileServerDown(() -> {
            pullToRefresh();
            return null;
        });
        // The same two end scrolls as in homeListPages; if a failed pull had reset paging, the
        // rows after index 10 would repeat 1 to 10 instead of 11 to 13.
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(adapter.getItemCount() - 1);
            settle();
        }
        assertEquals(Arrays.asList(11, 12, 13), ids().subList(10, ids().size()));
    }

    /** A next page refused (the login has expired meanwhile) turns the footer to its retry, and a tap brings the page. */
    @Test
    public void refusedNextPageOffersRetry() throws Exception {
        // Logged in so that the list requests carry a token; a TTL of 0 makes the server refuse
        // the token on the next-page request.
        logIn("13900009103");
        start();
        server.setTokenTtlMillis(0);
        try {
            list.scrollToPosition(adapter.getItemCount() - 1);
            settle();
        } finally {
            // The finally block restores the TTL even if the scroll throws. 30 days is
            // 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647), hence the long literal.
            server.setTokenTtlMillis(30 * 24 * 60 * 60 * 1000L);
        }
        // The footer occupies the last adapter position; its fail view is shown only after a
        // refused load, and clicking the footer retries the same page.
        View footer = list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView;
        assertTrue(footer.findViewById(R.id.load_more_load_fail_view).isShown());
        footer.performClick();
        settle();
        assertEquals(Arrays.asList(11, 12, 13), ids().subList(10, ids().size()));
    }

    /** An empty answer clears the rows for the empty view, whose "先逛逛" needs login, then opens the offers wall. */
    @Test
    public void emptyListLinksToOffersWall() throws Exception {
        start();
        // The server is restarted on the same port with a data file that has no tasks and no
        // banners, so the app's base URL still reaches it. The finally block restarts it with its
        // default data for later tests.
        File file = File.createTempFile("no-tasks", ".json");
        Files.write(file.toPath(), "{\"tasks\": [], \"banners\": []}".getBytes("UTF-8"));
        int port = server.getPort();
        server.stop();
        server = ApiServer.start(port, file.getPath());
        try {
            pullToRefresh();
            assertTrue(ids().isEmpty());
            TextView empty = main.findViewById(R.id.tvEmpty);
            assertTrue(empty.isShown());
            Spanned text = (Spanned) empty.getText();
            // The first clickable span in the empty view's text must cover exactly the link words.
            ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
            assertEquals("先逛逛", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            // Logged out, the link opens login. After logging in, the same link raises
            // OffersManager's private request counter by exactly one.
            link.onClick(empty);
            assertEquals(LOGIN, nextStarted());
            logIn("13900009101");
            OffersManager offers = OffersManager.getInstance(main);
            int before = (int) field(OffersManager.class, "offersWallRequests", offers);
            link.onClick(empty);
            assertEquals(before + 1, field(OffersManager.class, "offersWallRequests", offers));
        } finally {
            server.stop();
            server = ApiServer.start(port);
        }
    }

    /**
     * The server counts /task/hit calls per task id in taskHits; getOrDefault gives 0 for a task
     * that was never hit.
     */
    private static int hits(int taskId) throws Exception {
        return ((Map<Integer, Integer>) field(ApiServer.class, "taskHits", server)).getOrDefault(taskId, 0);
    }

    /**
     * Claim (status 0), then /task/hit and by type: H5 for 4 and 3; 1 downloads (row progress, one at a time) and
     * installs, at once when downloaded; back twice pauses it. Robolectric binds services to null: FileDownloader gets
     * its service's binder, and the message flow that service takes in this one process goes back to the app side.
     */
    @Test
    public void claimThenHitByTaskType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SeparateProcessService.class),
                Robolectric.buildService(SeparateProcessService.class).create().get().onBind(null));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Logged in so that taps claim tasks instead of opening login.
        logIn("13900009102");
        start();
        // Data position p holds task id p + 1, so position 2 is task 3. The first tap claims it
        // and changes the button label; claiming is not a hit, so the hit count stays 0.
        button(2).performClick();
        settle();
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("去阅读", button(2).getText().toString());
        assertEquals(0, hits(3));
        // The second tap opens the H5 reader with the article URL and its read time, task id and
        // read type. The hit request is answered only after settle(), so the count becomes 1
        // there.
        button(2).performClick();
        Intent h5 = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList(".ui.activity.H5WebViewActivity", server.getBaseUrl() + "/ishop-ui/html/article.html?id=3",
                "read", 10, 3, 1), Arrays.asList(h5.getComponent().getShortClassName(), h5.getStringExtra("h5_url"),
                h5.getStringExtra("web_view_type"), h5.getIntExtra("readTime", 0), h5.getIntExtra("taskID", 0), h5.getIntExtra("readType", 0)));
        settle();
        assertEquals(1, hits(3));

        // Position 3 is task 4: claimed on the first tap, the second tap opens the questionnaire.
        // Its URL is built on Constants.H5_BASE_URL, not on the server's base URL.
        button(3).performClick();
        settle();
        button(3).performClick();
        assertEquals(Constants.H5_BASE_URL + "/ishop-ui/html/questionnaire.html?channel=android",
                shadowOf(app).getNextStartedActivity().getStringExtra("h5_url"));

        // Position 0 is task 1: claimed, then a second tap starts its download, and the row's
        // progress layout becomes visible.
        button(0).performClick();
        settle();
        button(0).performClick();
        View row = (View) button(0).getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_recommend_progress_al).getVisibility());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Download callbacks arrive from other threads, so the loop runs main-looper tasks one at
        // a time and sleeps 5 ms when the looper is idle, for at most 10 s, until the app marks a
        // download as running.
        for (long end = System.currentTimeMillis() + 10000; !BaseApplication.isDownloading && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
        }
        // Adapter position 2 is data position 1 (task 2); tapping it while task 1 downloads only
        // shows the one-at-a-time toast.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_recommend_integral).performClick();
        assertEquals("已有任务在下载中，下载完成可继续下载", ShadowToast.getTextOfLatestToast());
        // The install intent is started once the download completes, so the test waits for it to
        // appear in the queue without consuming it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        File apk = new File(Environment.getExternalStorageDirectory(), "零花赚/weather.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList("application/vnd.android.package-archive", apk.getPath()),
                Arrays.asList(install.getType(), install.getData().getPath()));
        assertEquals("下载成功，完成安装获得积分哟", ShadowToast.getTextOfLatestToast());
        assertEquals("100%", ((TextView) row.findViewById(R.id.item_home_progress_tv)).getText().toString());

        // After a refresh, the finished task's button offers install, and tapping it starts the
        // installer again with the same file.
        pullToRefresh();
        assertEquals("去安装", button(0).getText().toString());
        button(0).performClick();
        assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());

        // Task 2 is claimed here, so the next tap on it starts a download.
        button(1).performClick();
        settle();
        // hold the next download, once connected, in its connection until back twice has paused it
        CountDownLatch connecting = new CountDownLatch(1), held = new CountDownLatch(1);
        // The connection creator is replaced so that the next download blocks inside
        // getInputStream. Counting down connecting signals that the connection was reached, and
        // held keeps the download there. InterruptedException is rethrown as
        // InterruptedIOException to fit the method's signature.
        FileDownloader.setupOnApplicationOnCreate(app).connectionCreator(url -> new FileDownloadUrlConnection(url) {
            @Override public InputStream getInputStream() throws IOException {
                connecting.countDown();
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                return super.getInputStream();
            }
        }).commit();
        // This first back only shows the exit prompt, so the back after the download starts is the
        // second one, which finishes the screen.
        back();
        button(1).performClick();
        assertTrue(connecting.await(10, TimeUnit.SECONDS));
        waitFor(() -> BaseApplication.isDownloading);
        back();
        assertTrue(main.isFinishing());
        // the paused download no longer holds back the home list and the task taps
        waitFor(() -> !BaseApplication.isDownloading);
        held.countDown();
        // After the release, one second plus settle() gives a download that wrongly resumed time
        // to write its file or start an installer; neither may appear.
        Thread.sleep(1000);
        settle();
        assertFalse(new File(apk.getParentFile(), "ledger.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
