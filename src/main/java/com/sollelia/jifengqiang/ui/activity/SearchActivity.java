/*
 * Searches goods by keyword and shows the results in a two-column grid, using BaseListActivity for
 * paging and loading. Nothing loads when the screen opens. The keyboard's search action stores the
 * trimmed keyword and calls onRefresh, which continues only when a keyword is set, and
 * getRequestParams then sends that keyword with the current page. Tapping a result opens its short
 * URL.
 */
package com.sollelia.jifengqiang.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.ShopBean;
import com.sollelia.jifengqiang.model.ShopEntity;
import com.sollelia.jifengqiang.ui.adapter.ShopAdapter;
import com.sollelia.jifengqiang.ui.base.BaseListActivity;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.util.DeviceUtil;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.UIUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseListActivity {
    private ShopAdapter shopAdapter;
    private EditText searchEditText;

    @Override
    protected void initViews() {
        super.initViews();
        // The standard title bar is hidden, and the shared header area is replaced by the search
        // bar.
        titleBarView.setVisibility(View.GONE);
        View searchHeader = LayoutInflater.from(this).inflate(R.layout.activity_search_header, null);
        headerLayout.setVisibility(View.VISIBLE);
        headerLayout.removeAllViews();
        headerLayout.addView(searchHeader);
        viewHelper.setOnClickListener(R.id.activity_search_header_cancel, this);
        searchEditText = viewHelper.getView(R.id.layout_shop_header_tv);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query; other editor actions return
                // false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DeviceUtil.hideKeyboard(SearchActivity.this, v);
                    //执行搜索操作
                    keyword = v.getText().toString().trim();
                    onRefresh();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ShopBean shopBean = ( ShopBean ) adapter.getData().get(position);
        UIUtils.openUrl(this, shopBean.getShortUrl(), "shopFragment");
    }

    /**
     * Turns off the initial load so the list stays empty until a keyword is entered.
     */
    @Override
    protected boolean shouldLoadOnStart() {
        return false;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        shopAdapter = new ShopAdapter(this);
        // Lets the header and the empty view show together, so the search bar stays visible when
        // there are no results.
        shopAdapter.setHeaderAndEmpty(true);
        return shopAdapter;
    }

    /**
     * Last submitted search text. It is null until the first search and is read by both
     * getRequestParams and onRefresh.
     */
    String keyword;

    /**
     * Each page request sends pageIndex, the fixed NetHelper.PAGE_SIZE, goodsTypeId 0 and the
     * keyword.
     */
    @Override
    protected HashMap getRequestParams() {
        HashMap params = new HashMap();
        params.put("page", pageIndex);
        params.put("pageSize", NetHelper.PAGE_SIZE);
        params.put("goodsTypeId", 0);
        params.put("keyword", keyword);
        return params;
    }

    /**
     * With no keyword, stops the refresh indicator and skips the request, so pulling to refresh
     * before any search does nothing.
     */
    @Override
    public void onRefresh() {
        if (TextUtils.isEmpty(keyword)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        super.onRefresh();
    }

    @Override
    protected String getUrl() {
        return Constants.API_HOST + "/api/v1/unionGoods/query";
    }

    /**
     * A null response yields null; otherwise the JSON is mapped onto ShopEntity and its goods list
     * is returned.
     */
    @Override
    protected List<ShopBean> parseList(JSONObject response) {
        if (response == null) return null;
        ShopEntity entity = GsonTools.fromJson(response.toString(), ShopEntity.class);
        return entity.getGoods();
    }

    /**
     * Replaces the layout manager with a two-column grid after the base setup has run.
     */
    @Override
    protected void initRecyclerDecoration() {
        super.initRecyclerDecoration();
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected int getTotal(JSONObject response) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_search_header_cancel:
                finish();
                break;
        }
    }

}
