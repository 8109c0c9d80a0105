/*
 * Lists shop goods in a two-column grid below a ShopHeaderPager header, and opens a good's short
 * URL when it is tapped. BaseListFragment drives the loading: it requests getUrl with getParams
 * and passes the response to parseList. A refresh also refreshes the header.
 */
package com.sollelia.jifengqiang.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.ShopBean;
import com.sollelia.jifengqiang.model.ShopEntity;
import com.sollelia.jifengqiang.ui.adapter.ShopAdapter;
import com.sollelia.jifengqiang.ui.base.BaseListFragment;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.ui.pager.ShopHeaderPager;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.UIUtils;

import java.util.HashMap;
import java.util.List;

public class ShopFragment extends BaseListFragment {

    private ShopAdapter shopAdapter;
    private ShopHeaderPager headerPager;

    @Override protected void initViews() {
        super.initViews();
        rootLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_F9F9F9));
    }

    /**
     * Position indexes the adapter's data directly.
     */
    @Override protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        List<ShopBean> data = adapter.getData();
        ShopBean shopBean = data.get(position);
        UIUtils.openUrl(getActivity(), shopBean.getShortUrl(), "shopFragment");
    }

    @Override protected BaseQuickAdapter createAdapter() {
        shopAdapter = new ShopAdapter(getActivity());
        headerPager = new ShopHeaderPager(getActivity());
        shopAdapter.setHeaderView(headerPager.getRootView());
        // Keeps the header visible when the list is empty.
        shopAdapter.setHeaderAndEmpty(true);
        return shopAdapter;
    }

    /**
     * headerPager is created in createAdapter, so that must run before any refresh.
     */
    @Override public void onRefresh() {
        super.onRefresh();
        headerPager.onRefresh();
    }

    @Override protected String getUrl() {
        return Constants.API_BASE_URL + "/api/v1/unionGoods/query";
    }

    @Override protected List<ShopBean> parseList(String response) {
        // Only a null response gives no list. Anything else is parsed as a ShopEntity, and its
        // goods list is returned.
        if (response == null) {
            return null;
        } else {
            ShopEntity shopEntity = GsonTools.fromJson(response, ShopEntity.class);
            return shopEntity.getGoods();
        }
    }

    @Override protected int getTotal(String response) {
        return 0;
    }

    @Override protected HashMap getParams() {
        HashMap map = new HashMap();
        map.put("page", pageIndex);
        map.put("pageSize", NetHelper.PAGE_SIZE);
        // goodsTypeId is always 0, so every query uses the same goods type.
        map.put("goodsTypeId", 0);
        return map;
    }

    @Override protected void initRecyclerDecoration() {
        super.initRecyclerDecoration();
        // Runs after the base decoration setup and replaces its layout manager with a grid of 2
        // columns.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
    }
}
