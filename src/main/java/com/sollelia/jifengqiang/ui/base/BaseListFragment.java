/*
 * Fragment form of the paged list. initViews builds the adapter, empty view, load-more footer and
 * swipe refresh layout, and onRefresh and onLoadMoreRequested send request types 1 and 2 to getUrl
 * through netHelper. onResponse replaces the rows for type 1 and appends them for type 2. Rows are
 * parsed from response.getData() as a string, while pageCount comes from the "total" field of the
 * data object. A refresh turns off load more, and a load more turns off pull-to-refresh, until
 * onRequestEnd turns them back on. By default the first load runs from initViews; when
 * shouldLoadOnStart is true it runs from onResume instead.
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

public abstract class BaseListFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    protected RecyclerView recyclerView;
    protected BaseQuickAdapter adapter;
    protected AutoSwipeRefreshLayout refreshLayout;
    protected TextView emptyText;
    protected ImageView emptyImage;
    protected View emptyView;
    protected int pageIndex = 1;
    protected AutoRelativeLayout rootLayout;
    protected AutoLinearLayout headerLayout;
    /**
     * Server page count from the last readable "total". It stays 0 until then, and while it is 0
     * load more only ends.
     */
    private int pageCount;

    @Override
    protected int getLayoutId() {
        return R.layout.view_base_list;
    }

    @Override
    protected void initViews() {
        // Created before anything else, because every adapter call below needs it.
        adapter = createAdapter();
        recyclerView = viewHelper.getView(R.id.mRecyclerView);
        rootLayout = viewHelper.getView(R.id.view_base_list_root);
        headerLayout = viewHelper.getView(R.id.base_list_header);
        refreshLayout = viewHelper.getView(R.id.mSwipeRefreshLayout);
        // The fragment and pager play the adapter's item animation; the activity form does not.
        adapter.openLoadAnimation();
        adapter.setOnLoadMoreListener(this, recyclerView);


        // Uses the host activity's inflater, so getActivity() must be non-null when initViews
        // runs. Attach is false, so refreshLayout only supplies layout params.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_empty, refreshLayout, false);
        emptyText = UIUtils.findView(emptyView, R.id.tvEmpty);
        emptyImage = UIUtils.findView(emptyView, R.id.ivEmpty);
        adapter.setEmptyView(emptyView);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        initRecyclerDecoration();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                BaseListFragment.this.onItemClick(adapter, view, position);
            }
        });
        // when loading on resume, onResume does the first load instead
        if (!shouldLoadOnStart()) onRefresh();
    }

    protected void initRecyclerDecoration() {
        UIUtils.initRecyclerView(getActivity(), recyclerView);
    }

    @Override
    protected void onResponse(BaseResponse response, int type) {
        // 1 = refresh, 2 = load more
        switch (type) {
            case 1:
                // Only the exact code "00000" is parsed. Any other code shows its message and
                // leaves the rows and paging state unchanged.
                if (TextUtils.equals(response.getCode(), "00000")) {
                    // Rows are parsed from the raw data string here, while total below is read
                    // from the parsed data object.
                    List<?> list = parseList(response.getData());
                    try {
                        // 10 items per page
                        int total = response.getDataJSONObject().getInt("total");
                        // Rounding up to whole pages: with a page size of 10, total 11 is 1 full
                        // page plus a remainder of 1, so pageCount is 2.
                        int remainder = total % NetHelper.PAGE_SIZE;
                        int count = total / NetHelper.PAGE_SIZE;
                        pageCount = count + (remainder > 0 ? 1 : 0);
                    } catch (JSONException e) {
                        // If "total" cannot be read, pageCount keeps its last value and the rows
                        // are still applied.
                        e.printStackTrace();
                    }
                    if (list != null && list.size() > 0) {
                        // The first page is shown, so the next load more is for page 2.
                        pageIndex = 2;
                        adapter.setNewData(list);
                    } else {
                        // Clears stale rows so the empty view shows; pageIndex goes back to 1.
                        pageIndex = 1;
                        adapter.setNewData(new ArrayList());
                    }
                } else {
                    showResponseMessage(response);
                }
                break;
            case 2:

                if (TextUtils.equals(response.getCode(), "00000")) {
                    List<?> list = parseList(response.getData());
                    try {
                        int total = response.getDataJSONObject().getInt("total");
                        int remainder = total % NetHelper.PAGE_SIZE;
                        int count = total / NetHelper.PAGE_SIZE;
                        pageCount = count + (remainder > 0 ? 1 : 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (list != null && list.size() > 0) {
                        // Appends below the current rows; loadMoreComplete frees the footer for
                        // the next page, and pageIndex then moves past this one.
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        pageIndex++;
                    } else {
                        // An empty page stops paging even if pageCount claims more pages.
                        adapter.loadMoreEnd();
                    }
                } else {
                    // The footer is set to failed so the load can be retried; rows and pageIndex
                    // stay.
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
            // Only load more (type 2) changes the adapter on a request error, by failing its
            // footer.
            case 2:
                adapter.loadMoreFail();
                break;
        }
    }

    /**
     * *******************************停止刷新****************************
     */
    @Override
    public void onRefreshStop() {
        super.onRefreshStop();
        // Guarded so calling it without an active spinner does nothing.
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onRequestEnd(int type) {
        super.onRequestEnd(type);
        switch (type) {
            case 1:
                // Posted like the start in onRefresh, so it runs after it.
                refreshLayout.post(() -> refreshLayout.setRefreshing(false));
                // Load more is turned back on only after a refresh completes; onRefresh turned
                // it off.
                adapter.setEnableLoadMore(true);
                break;
            case 2:
                // Restores pull-to-refresh, which onLoadMoreRequested turned off for the duration
                // of the page request.
                refreshLayout.setEnabled(true);
                break;
        }
    }

    /**
     * *******************************刷新执行位置****************************
     */
    @Override
    public void onRefresh() {
        // Each refresh asks for the first page again, and its answer replaces the whole list in
        // onResponse case 1.
        if (netHelper.checkNetwork(getUrl())) {
            // The request names page 1, but pageIndex moves only with its answer, so a failed
            // refresh keeps the next page of the rows shown.
            int next = pageIndex;
            pageIndex = 1;
            // This stops scrolling from firing a type 2 request during the reload.
            adapter.setEnableLoadMore(false);
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));
            // getParams is this fragment's parameter hook, sent unchanged with both request types.
            netHelper.postJsonMap(1, getUrl(), getParams(), null);
            pageIndex = next;
        } else {
            // Posted, so the stop runs after any setRefreshing(true) an earlier call already
            // queued on this view.
            refreshLayout.post(this::onRefreshStop);
        }
    }

    /**
     * Null by default; subclasses return the map to send with both refresh and load more.
     */
    protected HashMap getParams() {
        return null;
    }

    /**
     * *******************************加载更多执行位置****************************
     */
    @Override
    public void onLoadMoreRequested() {
        if (!netHelper.checkNetwork(getUrl())) {
            // No network fails the footer instead of ending it, so load more can be retried.
            adapter.loadMoreFail();
        } else {
            // After a filled refresh, pageIndex is 2. With pageCount 2, page 2 is fetched; then
            // pageIndex 3 exceeds 2 and paging ends. pageCount 0 means the list is never extended.
            if (pageCount != 0 && pageIndex <= pageCount) {
                // Pull-to-refresh stays off until onRequestEnd case 2, so a refresh cannot reset
                // rows mid-append.
                refreshLayout.setEnabled(false);
                netHelper.postJsonMap(2, getUrl(), getParams(), null);
            } else {
                adapter.loadMoreEnd(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only subclasses returning true reload here, and they do so on every resume.
        if (shouldLoadOnStart()) onRefresh();
    }

    protected boolean shouldLoadOnStart() {
        // With the default of false, initViews makes the single automatic load; return true to
        // reload on each resume instead.
        return false;
    }

    /**
     * Builds the rows from the data string; null or empty counts as an empty page.
     */
    protected abstract List<?> parseList(String json);

    protected abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    protected abstract int getTotal(String json);

    /**
     * Called once, at the start of initViews; all paging calls act on its adapter.
     */
    protected abstract BaseQuickAdapter createAdapter();

    protected abstract String getUrl();
}
