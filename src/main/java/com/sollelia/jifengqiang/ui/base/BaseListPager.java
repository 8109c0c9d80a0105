/*
 * Paged list held by a plain view object rather than a screen. BasePager's constructor inflates
 * view_base_list and calls initViews, which builds the adapter, empty view, load-more footer and
 * swipe refresh layout. Nothing loads by itself: the owner or a pull gesture must call onRefresh,
 * which sends request type 1, and scrolling calls onLoadMoreRequested for type 2. onResponse
 * replaces or appends rows and recomputes pageCount from "total". Other codes go to
 * onResponseFailed, and request errors arrive in onError. A refresh blocks load more, and a load
 * more blocks pull-to-refresh, until onRequestEnd.
 */
package com.sollelia.jifengqiang.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.sollelia.jifengqiang.util.UIUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseListPager extends BasePager implements BaseQuickAdapter.RequestLoadMoreListener {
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
     * Page count derived from "total"; 0 until a response is read, and load more then only ends.
     */
    private int pageCount;

    /**
     * initViews runs inside this super call, before the field initializers and constructor bodies
     * of this class and its subclasses. createAdapter and initRecyclerDecoration must therefore
     * not depend on subclass fields.
     */
    public BaseListPager(Context context) {
        super(context, R.layout.view_base_list);
    }

    @Override
    protected void initViews() {
        // First step, because every adapter call below needs the instance.
        adapter = createAdapter();
        recyclerView = viewHelper.getView(R.id.mRecyclerView);
        rootLayout = viewHelper.getView(R.id.view_base_list_root);
        viewHelper.getView(R.id.view_base_list_root);
        refreshLayout = viewHelper.getView(R.id.mSwipeRefreshLayout);
        headerLayout = viewHelper.getView(R.id.base_list_header);
        adapter.openLoadAnimation();
        adapter.setOnLoadMoreListener(this, recyclerView);


        // Uses the context stored by BasePager before initViews was called; attach is false, so
        // refreshLayout only lends layout params.
        emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, refreshLayout, false);
        emptyText = UIUtils.findView(emptyView, R.id.tvEmpty);
        emptyImage = UIUtils.findView(emptyView, R.id.ivEmpty);
        adapter.setEmptyView(emptyView);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        refreshLayout.setColorSchemeResources(R.color.blue_518bee);
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        initRecyclerDecoration();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                BaseListPager.this.onItemClick(adapter, view, position);
            }
        });
    }

    /**
     * Hook for subclasses; by default the RecyclerView is set up through UIUtils before the
     * adapter is attached.
     */
    protected void initRecyclerDecoration() {
        UIUtils.initRecyclerView(context, recyclerView);
    }

    @Override
    protected void onResponse(BaseResponse response, int type) {
        // 1 = refresh, 2 = load more
        switch (type) {
            case 1:
                // Only the code "00000" is read as data; anything else leaves the rows and paging
                // state untouched.
                if (TextUtils.equals(response.getCode(), "00000")) {
                    List list = parseList(response.getDataJSONObject());
                    try {
                        // 10 items per page
                        int total = response.getDataJSONObject().getInt("total");
                        // With a page size of 10, total 30 gives 3 full pages and no remainder, so
                        // pageCount is 3; total 31 would give 4.
                        int remainder = total % NetHelper.PAGE_SIZE;
                        int count = total / NetHelper.PAGE_SIZE;
                        pageCount = count + (remainder > 0 ? 1 : 0);
                    } catch (JSONException e) {
                        // If "total" is unreadable, pageCount keeps its old value and the rows are
                        // still applied.
                        e.printStackTrace();
                    }
                    if (list != null && list.size() > 0) {
                        // Page 1 is now shown, so the next load more asks for page 2.
                        pageIndex = 2;
                        adapter.setNewData(list);
                    } else {
                        // An empty reload clears old rows so the empty view shows; pageIndex goes
                        // back to 1.
                        pageIndex = 1;
                        adapter.setNewData(new ArrayList());
                    }
                } else {
                    // Failure handling is left to subclasses through onResponseFailed, which is
                    // empty in BasePager.
                    onResponseFailed(response);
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
                        // Appends below the current rows; loadMoreComplete lets the footer start
                        // the next load, and pageIndex moves past this page.
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        pageIndex++;
                    } else {
                        // An empty page ends paging whatever pageCount says.
                        adapter.loadMoreEnd();
                    }
                } else {
                    // The footer is marked failed so the user can retry; rows and pageIndex stay
                    // as they were.
                    adapter.loadMoreFail();
                    onResponseFailed(response);
                }

                break;
        }
    }

    /**
     * *******************************请求失败处理****************************
     */
    @Override
    protected void onError(Call call, Exception e, int type) {
        super.onError(call, e, type);
        switch (type) {
            // Only the load-more request changes the adapter on error, by failing its footer.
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
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onRequestEnd(int type) {
        super.onRequestEnd(type);
        switch (type) {
            case 1:
                // Posted to the view's queue, so it runs after the setRefreshing(true) that
                // onRefresh posted.
                refreshLayout.post(() -> refreshLayout.setRefreshing(false));
                // Load more comes back only once a refresh has finished, because onRefresh turned
                // it off.
                adapter.setEnableLoadMore(true);
                break;
            case 2:
                // Pull-to-refresh returns once the page request ends; onLoadMoreRequested turned
                // it off.
                refreshLayout.setEnabled(true);
                break;
        }
    }

    /**
     * *******************************刷新执行位置****************************
     */
    @Override
    public void onRefresh() {
        // A refresh always requests the first page again, and case 1 of onResponse replaces the
        // list with it.
        if (netHelper.checkNetwork(getUrl())) {
            // The request names page 1, but pageIndex moves only with its answer, so a failed
            // refresh keeps the next page of the rows shown.
            int next = pageIndex;
            pageIndex = 1;
            adapter.setEnableLoadMore(false);
            refreshLayout.post(() -> refreshLayout.setRefreshing(true));
            netHelper.postJsonMap(1, getUrl(), getParams(), null);
            pageIndex = next;
        } else {
            // Without network, only the spinner a pull may have started is cleared.
            onRefreshStop();
        }
    }

    /**
     * Null by default; this single map is sent with both refresh and load more.
     */
    protected HashMap getParams() {
        return null;
    }

    /**
     * *******************************加载更多执行位置****************************
     */
    @Override
    public void onLoadMoreRequested() {
        // No network fails the footer rather than ending it, so the load can be retried.
        if (!netHelper.checkNetwork(getUrl())) {
            adapter.loadMoreFail();
        } else {
            // After a filled refresh, pageIndex is 2. With pageCount 3, pages 2 and 3 are loaded,
            // then 4 exceeds 3 and paging ends; pageCount 0 never loads more.
            if (pageCount != 0 && pageIndex <= pageCount) {
                // Pull-to-refresh is blocked until onRequestEnd case 2, so the rows are not
                // replaced mid-append.
                refreshLayout.setEnabled(false);
                netHelper.postJsonMap(2, getUrl(), getParams(), null);
            } else {
                adapter.loadMoreEnd(true);
            }
        }
    }

    /**
     * Builds the rows from the data object; null or empty counts as an empty page.
     */
    protected abstract List<?> parseList(JSONObject jsonObject);

    protected abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    protected abstract int getTotal(JSONObject jsonObject);

    /**
     * Called during construction, at the start of initViews; all paging acts on this adapter.
     */
    protected abstract BaseQuickAdapter createAdapter();

    protected abstract String getUrl();

}
