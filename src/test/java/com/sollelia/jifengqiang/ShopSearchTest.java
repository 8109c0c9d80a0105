/*
 * Tests the shop tab inside MainActivity, ShopActivity for one goods type or for all goods, and
 * SearchActivity against the local ApiServer. The h4000dp qualifier makes the screen tall enough
 * that every row is laid out. row(list, i) can then take child i directly: child 0 is the header
 * with the search box, type row and banners, and goods start at child 1. Each list pages by 10
 * against the server's 14 goods, and paging is checked by whether the list end brings page 2.
 * started() consumes one intent from the application's queue per call.
 */
package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollelia.jifengqiang.model.ShopBean;
import com.sollelia.jifengqiang.ui.activity.H5WebViewActivity;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.ui.activity.SearchActivity;
import com.sollelia.jifengqiang.ui.activity.ShopActivity;
import com.sollelia.jifengqiang.ui.base.BaseListFragment;
import com.sollelia.jifengqiang.util.ScreenUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Dispatcher;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The shop tab, ShopActivity (a goods type) and SearchActivity, against the stand-in server. */
@Config(qualifiers = "h4000dp")
public class ShopSearchTest extends AppTest {

    /** The list's child at index i once the screen (tall enough for every row) is laid out. */
    private static View row(RecyclerView list, int i) {
        // Idling the main looper runs pending layout first. getChildAt counts laid-out children,
        // not adapter positions, so i matches a position only while no row has scrolled off.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The goods picture Glide set, past its cross-fade from the placeholder. */
    private static Drawable picture(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.item_shop_pic)).getDrawable();
        // Layer 1 of a TransitionDrawable is the image faded to and layer 0 is the placeholder;
        // anything else is returned as it is.
        return d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
    }

    /** The middle pixel of the goods picture as served (Robolectric's canvas can't draw the rows' rounding shader). */
    private static int pixel(ShopBean bean) throws Exception {
        // Fetches the picture URL synchronously with the app's OkHttpClient. try-with-resources
        // closes the response after decoding. For a 100 x 100 image the pixel read is (50, 50).
        Request get = new Request.Builder().url(bean.getMainPicture()).build();
        try (Response picture = OkHttpUtils.getInstance().getOkHttpClient().newCall(get).execute()) {
            Bitmap b = BitmapFactory.decodeStream(picture.body().byteStream());
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        }
    }

    private static ViewPager banners(RecyclerView list) {
        // The ViewPager is the banner view's first child.
        return (ViewPager) ((ViewGroup) row(list, 0).findViewById(R.id.banner)).getChildAt(0);
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shopTabShowsTypesBannersAndPagedGoods() throws Exception {
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.mTabLayout)).getChildAt(1).performClick();
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.mRecyclerView);
        BaseQuickAdapter goods = (BaseQuickAdapter) list.getAdapter();
        // page 1 and, as the list end shows, page 2 (pageSize 10, goodsTypeId 0: all 14 goods)
        waitFor(() -> goods.getData().size() >= 14);
        assertEquals(14, goods.getData().size());
        assertEquals("快充数据线", ((ShopBean) goods.getData().get(10)).getGoodsName());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        RecyclerView types = row(list, 0).findViewById(R.id.layout_shop_header_rcy);
        // The type row and the banners load separately from the goods, so both are waited for.
        waitFor(() -> types.getAdapter().getItemCount() == 3 && banners(list).getAdapter() != null);
        assertEquals(2, banners(list).getAdapter().getCount());

        // three types share one row equally
        int share = ScreenUtil.getRealScreenWidth(main) / 3;
        for (int i = 0; i < 3; i++) {
            assertEquals(share, types.getChildAt(i).getWidth());
            assertEquals(share * i, types.getChildAt(i).getLeft());
        }
        // Child 1 is the first goods; child 0 is the header.
        View first = row(list, 1);
        assertEquals("纯棉短袖T恤", text(first, R.id.item_shop_title));
        assertEquals("3521人付款", text(first, R.id.item_shop_people));
        assertEquals("39.90", text(first, R.id.item_shop_money));
        assertEquals("满39减10", text(first, R.id.item_shop_coupons));
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_shop_coupons).getVisibility());
        waitFor(() -> picture(row(list, 1)) instanceof GlideDrawable);
        // the goods pictures show: opaque, each in its own colour
        int one = pixel((ShopBean) goods.getData().get(0)), two = pixel((ShopBean) goods.getData().get(1));
        assertEquals(0xff, Color.alpha(one));
        assertEquals(0xff, Color.alpha(two));
        assertNotEquals(one, two);
        View noCoupon = row(list, 3); // couponResidue 0
        assertEquals("高腰牛仔裤", text(noCoupon, R.id.item_shop_title));
        assertNotEquals(View.VISIBLE, noCoupon.findViewById(R.id.item_shop_coupons).getVisibility());

        while (started() != null) ;
        first = row(list, 1);
        float x = first.getLeft() + 10, y = first.getTop() + 10;
        // DOWN then UP 50 ms later at the same point, 10 px inside the row, is taken by the list
        // as an item tap.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent web = started();
        assertEquals(H5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/ishop-ui/html/goods.html?id=1", web.getStringExtra("h5_url"));
        assertEquals("shopFragment", web.getStringExtra("web_view_type"));

        // The tap target is the inner view of the second type; its intent carries the type's name
        // and its id as a String.
        types.getChildAt(1).findViewById(R.id.grid_home_tips_bills).performClick();
        Intent type = started();
        assertEquals(ShopActivity.class.getName(), type.getComponent().getClassName());
        assertEquals("美食", type.getStringExtra("title"));
        assertEquals("2", type.getStringExtra("id"));

        row(list, 0).findViewById(R.id.layout_search_root).performClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void shopActivityShowsItsTypeAndReloadsBannersOnRefresh() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("title", "美食").putExtra("id", "2");
        ActivityController<ShopActivity> c = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        ShopActivity shop = c.get();
        // The title bar is looked up from the decor view rather than from the activity's content.
        assertEquals("美食", text(shop.getWindow().getDecorView(), R.id.bar_title1));
        RecyclerView list = shop.findViewById(R.id.mRecyclerView);
        BaseQuickAdapter goods = (BaseQuickAdapter) list.getAdapter();
        settle();
        // Type 2 has 4 goods, fewer than a page, so no second page follows.
        assertEquals(4, goods.getData().size()); // the 4 goods of type 2
        assertEquals("手撕牛肉干", ((ShopBean) goods.getData().get(0)).getGoodsName());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The first banner adapter is kept so the wait can detect that pause and resume installed
        // a new one.
        Object shown = banners(list).getAdapter();
        assertEquals(2, banners(list).getAdapter().getCount());
        assertFalse(((SwipeRefreshLayout) shop.findViewById(R.id.mSwipeRefreshLayout)).isRefreshing());

        c.pause().resume(); // refreshes the list, and the banners with it
        waitFor(() -> banners(list).getAdapter() != shown);
        assertEquals(2, banners(list).getAdapter().getCount());

        // Without a type id all 14 goods are listed: once the refreshes of start and resume are answered, the
        // list's end, when shown, brings page 2.
        ActivityController<ShopActivity> all = Robolectric.buildActivity(ShopActivity.class).create().start().resume();
        settle();
        all.visible();
        settle();
        assertEquals(14, ((BaseQuickAdapter) ((RecyclerView) all.get().findViewById(R.id.mRecyclerView)).getAdapter()).getData().size());
    }

    /**
     * Pulled while offline, a goods list stops its spinner; neither that nor a refresh that fails (the server is down)
     * loses its place: its end then brings page 2.
     */
    @Test
    public void offlineOrFailedRefreshKeepsTheNextPage() throws Exception {
        ActivityController<ShopActivity> c = Robolectric.buildActivity(ShopActivity.class).create().start().resume();
        settle(); // page 1: 10 of the 14 goods
        SwipeRefreshLayout spinner = c.get().findViewById(R.id.mSwipeRefreshLayout);
        // network(null) returns the current NetworkInfo, kept as online to restore it.
        NetworkInfo online = network(null);
        spinner.setRefreshing(true); // a pull shows the spinner, then asks the list to refresh
        // onRefresh is called directly, as a pull would call it after turning the spinner on.
        c.get().onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isRefreshing());
        network(online);
        whileServerDown(() -> {
            // pause and resume refresh the list while the server is down, so that refresh fails.
            c.pause().resume();
            settle();
            return null;
        });
        // Making the screen visible lays out the list end; 14 goods prove that neither failure
        // reset paging to page 1.
        c.visible();
        settle();
        assertEquals(14, ((BaseQuickAdapter) ((RecyclerView) c.get().findViewById(R.id.mRecyclerView)).getAdapter()).getData().size());
    }

    /** Pulled while offline, the shop tab stops its spinner. */
    @Test
    public void offlinePullOnTheShopTabStopsItsSpinner() throws Exception {
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.mTabLayout)).getChildAt(1).performClick();
        settle();
        // The shop tab's fragment is a BaseListFragment, whose onRefresh is called directly.
        BaseListFragment shop = (BaseListFragment) main.getSupportFragmentManager().getFragments().get(1);
        SwipeRefreshLayout spinner = shop.getView().findViewById(R.id.mSwipeRefreshLayout);
        network(null);
        spinner.setRefreshing(true);
        shop.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void searchRunsOnTheSearchKeyOnlyWithAKeyword() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.mRecyclerView);
        BaseQuickAdapter goods = (BaseQuickAdapter) list.getAdapter();
        EditText key = search.findViewById(R.id.layout_shop_header_tv);
        // The keyword has spaces around it; the search key runs the search and the server returns
        // 2 matching goods.
        key.setText(" 蓝牙 ");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> goods.getData().size() == 2);
        assertEquals("蓝牙耳机", ((ShopBean) goods.getData().get(0)).getGoodsName());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // settle() lets the first search's calls finish, so the dispatcher count below reflects
        // only the blank search.
        settle();
        SwipeRefreshLayout spinner = search.findViewById(R.id.mSwipeRefreshLayout);
        spinner.setRefreshing(true);
        // A keyword of spaces only sends no request, since nothing is running or queued in OkHttp.
        // Still, it stops the spinner and leaves the 2 earlier results in place.
        key.setText("  ");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        assertEquals(0, d.runningCallsCount() + d.queuedCallsCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isRefreshing());
        assertEquals(2, goods.getData().size());

        // Cancel finishes the search screen.
        search.findViewById(R.id.activity_search_header_cancel).performClick();
        assertTrue(search.isFinishing());
    }
}
