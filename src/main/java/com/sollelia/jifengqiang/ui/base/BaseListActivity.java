/*
 * Base screen for a paged list. initViews wires an adapter from createAdapter, an empty view, a
 * load-more footer and a swipe refresh layout. onRefresh then sends request type 1 and
 * onLoadMoreRequested sends type 2 to getUrl through netHelper. onResponse replaces the rows on
 * type 1, appends them on type 2, and recomputes pageCount from the "total" field each time.
 * pageIndex and pageCount together decide whether another page is asked for. While a refresh runs,
 * load more is off, and while a load more runs, pull-to-refresh is off; onRequestEnd turns each
 * back on.
 */
package com.sollelia.jifengqiang.ui.base;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.ui.widget.AutoSwipeRefreshLayout;
import com.sollelia.jifengqiang.ui.widget.CustomLoadMoreView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.sollelia.jifengqiang.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseListActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener{
    protected RecyclerView recyclerView;
    protected BaseQuickAdapter adapter;
    protected AutoSwipeRefreshLayout refreshLayout;
    protected TextView emptyText;
    protected ImageView emptyImage;
    protected View emptyView;
    protected int pageIndex = 1;
    protected AutoLinearLayout headerLayout;
    protected AutoLinearLayout listLayout;
    protected AutoRelativeLayout bottomLayout;
    /**
     * Number of server pages as last computed from "total". It stays 0 until a response with a
     * readable total arrives, and load more is refused while it is 0.
     */
    private int pageCount;

    @Override
    protected int getLayoutId() {
        return R.layout.view_base_list_activity;
    }

    @Override
    protected void initViews() {
        // The adapter is created first because the load-more listener, empty view and footer below
        // are all set on it.
        adapter = createAdapter();
        recyclerView = viewHelper.getView(R.id.mRecyclerView);
        refreshLayout = viewHelper.getView(R.id.mSwipeRefreshLayout);
        headerLayout = viewHelper.getView(R.id.base_list_header);
        listLayout = viewHelper.getView(R.id.layout_list_activity);
        adapter.setOnLoadMoreListener(this, recyclerView);

        bottomLayout = viewHelper.getView(R.id.layout_list_bottom);

        // Inflated against refreshLayout only for its layout params, since attach is false; the
        // adapter shows it whenever it holds no rows.
        emptyView = getLayoutInflater().inflate(R.layout.view_empty, refreshLayout, false);
        emptyText = UIUtils.findView(emptyView, R.id.tvEmpty);
        emptyImage = UIUtils.findView(emptyView, R.id.ivEmpty);
        adapter.setEmptyView(emptyView);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setPreLoadNumber(1);
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
        refreshLayout.setColorSchemeResources(R.color.blue_518bee);
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        initRecyclerDecoration();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                BaseListActivity.this.onItemClick(adapter, view, position);
            }
        });
        // With the default of true, the list is requested here and again on every onResume.
        if (shouldLoadOnStart()) onRefresh();
    }

    /**
     * Hook for subclasses; the default hands the RecyclerView to UIUtils.initRecyclerView before
     * the adapter is attached.
     */
    protected void initRecyclerDecoration() {
        UIUtils.initRecyclerView(this, recyclerView);
    }

    @Override
    protected void onResponse(BaseResponse response, int type) {
        // 1 = refresh, 2 = load more
        switch (type) {
            case 1:
                // Only a response whose code equals "00000" is read as data. Any other code shows
                // its message and leaves the rows, pageIndex and pageCount as they were.
                if (TextUtils.equals(response.getCode(), "00000")) {
                    List list = parseList(response.getDataJSONObject());
                    try {
                        // 10 items per page
                        int total = response.getDataJSONObject().getInt("total");
                        // Rounds total up to whole pages. With a page size of 10, total 25 gives 2
                        // full pages and a remainder of 5, so pageCount is 3; total 20 gives 2,
                        // and total 0 gives 0.
                        int remainder = total % NetHelper.PAGE_SIZE;
                        int count = total / NetHelper.PAGE_SIZE;
                        pageCount = count + (remainder > 0 ? 1 : 0);
                    } catch (JSONException e) {
                        // A missing or non-numeric "total" keeps the previous pageCount, but the
                        // parsed rows are still applied below.
                        e.printStackTrace();
                    }
                    // An empty first page still replaces the old rows, so the empty view appears
                    // and pageIndex goes back to 1.
                    if (list != null && list.size() > 0) {
                        // Page 1 is now on screen, so the next load more is for page 2.
                        pageIndex = 2;
                        adapter.setNewData(list);
                    } else {
                        pageIndex = 1;
                        adapter.setNewData(new ArrayList());
                    }
                } else {
                    showResponseMessage(response);
                }
                break;
            case 2:
                if (TextUtils.equals(response.getCode(), "00000")) {
                    List list = parseList(response.getDataJSONObject());
                    try {
                        int total = response.getDataJSONObject().getInt("total");
                        int remainder = total % NetHelper.PAGE_SIZE;
                        int count = total / NetHelper.PAGE_SIZE;
                        pageCount = count + (remainder > 0 ? 1 : 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (list != null && list.size() > 0) {
                        // addData appends after the rows already shown, and loadMoreComplete
                        // readies the footer for another load. pageIndex then points past the page
                        // just added.
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        pageIndex++;
                    } else {
                        // An empty page ends paging even if pageCount says more pages remain.
                        adapter.loadMoreEnd();
                    }
                } else {
                    // The footer shows a failure so the load can be retried; the rows and
                    // pageIndex are unchanged.
                    adapter.loadMoreFail();
                    showResponseMessage(response);
                }
                break;
        }
    }

    /**
     * *******************************请求失败处理****************************
     */
    @Override
    protected void onRequestError(Call call, Exception e, int type) {
        super.onRequestError(call, e, type);
        switch (type) {
            // Only load more (type 2) touches the adapter here, marking its footer as failed.
            case 2:
                adapter.loadMoreFail();
                break;
        }
    }

    /**
     * *****************************停止刷新*****************************
     */
    @Override
    public void onRefreshStop() {
        super.onRefreshStop();
        // Also reached when onRefresh finds no network, to clear a spinner that the pull gesture
        // itself started.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onRequestEnd(int type) {
        super.onRequestEnd(type);
        switch (type) {
            case 1:
                // Refresh finished: stop the spinner and allow load more again, which onRefresh
                // turned off. The stop is posted like the start, so it runs after it.
                refreshLayout.post(() -> refreshLayout.setRefreshing(false));
                adapter.setEnableLoadMore(true);
                break;
            case 2:
                // Turns pull-to-refresh back on; onLoadMoreRequested turned it off while the page
                // request was in flight.
                refreshLayout.setEnabled(true);
                break;
        }

    }

    /**
     * *******************************刷新执行位置****************************
     */
    @Override
    public void onRefresh() {
        // Every refresh asks for the first page again, so its answer replaces the whole list in
        // onResponse case 1.
        if (netHelper.checkNetwork(getUrl())) {
            // The request names page 1, but pageIndex moves only with its answer, so a failed
            // refresh keeps the next page of the rows shown.
            int next = pageIndex;
            pageIndex = 1;
            // This keeps a scroll from sending a type 2 request while the first page is being
            // reloaded.
            adapter.setEnableLoadMore(false);
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));
            netHelper.postJsonMap(1, getUrl(), getRequestParams(), null);
            pageIndex = next;
        } else {
            onRefreshStop();
        }
    }

    /**
     * The same map is sent with both request types; null by default, and subclasses override it to
     * add their own parameters.
     */
    protected HashMap getRequestParams() {
        return null;
    }

    /**
     * *******************************加载更多执行位置****************************
     */
    @Override
    public void onLoadMoreRequested() {
        // No network marks the footer as failed rather than ended, so load more can be tried again
        // later.
        if (!netHelper.checkNetwork(getUrl())) {
            adapter.loadMoreFail();
        } else {
            // After a filled refresh, pageIndex is 2. With pageCount 3, pages 2 and 3 are fetched;
            // then pageIndex 4 exceeds 3 and paging ends. With pageCount 1 it ends at once, and
            // with pageCount 0 (no total yet, or total 0) no page is ever requested.
            if (pageCount != 0 && pageIndex <= pageCount) {
                // Pull-to-refresh stays off until onRequestEnd case 2, so a refresh cannot replace
                // the rows while a page is being appended.
                refreshLayout.setEnabled(false);
                netHelper.postJsonMap(2, getUrl(), getRequestParams(), null);
            } else {
                adapter.loadMoreEnd(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldLoadOnStart()) {
            onRefresh();
        }
    }

    /**
     * Screens that start their own loading override this to return false; then neither initViews
     * nor onResume calls onRefresh.
     */
    protected boolean shouldLoadOnStart() {
        return true;
    }

    /**
     * Turns the data object into the rows to show; a null or empty result is handled as an empty
     * page.
     */
    protected abstract List<?> parseList(JSONObject jsonObject);

    protected abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    protected abstract int getTotal(JSONObject jsonObject);

    /**
     * Called once, at the start of initViews; every paging call acts on the adapter it returns.
     */
    protected abstract BaseQuickAdapter createAdapter();

    /**
     * The endpoint for both request types, also checked with netHelper.checkNetwork before each
     * request.
     */
    protected abstract String getUrl();

}
