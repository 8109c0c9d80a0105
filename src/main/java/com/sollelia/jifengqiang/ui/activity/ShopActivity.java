/*
 * Shows a two-column, paged grid of goods for one goods type, with a banner carousel as the list
 * header. The base list activity drives the paging. This class supplies the query URL, the params
 * built from goodsTypeId and pageIndex, and parseList, which maps each page's JSON to ShopBean
 * items. Every refresh also posts a separate banner request with code 3, and onResponse hands its
 * answer to the bannerPager built in createAdapter. Tapping an item opens its short URL.
 */
package com.sollelia.jifengqiang.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.BannersEntity;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.model.ShopBean;
import com.sollelia.jifengqiang.model.ShopEntity;
import com.sollelia.jifengqiang.ui.adapter.ShopAdapter;
import com.sollelia.jifengqiang.ui.base.BaseListActivity;
import com.sollelia.jifengqiang.ui.helper.NetHelper;
import com.sollelia.jifengqiang.ui.pager.BannerShopPager;
import com.zhy.autolayout.AutoLinearLayout;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商店
 */
public class ShopActivity extends BaseListActivity {

    /**
     * Header pager. It is null until createAdapter runs and gets banners only when a code 3
     * response arrives.
     */
    private BannerShopPager bannerPager;
    /**
     * Goods type sent with every page request. It is set once, from the "id" extra.
     */
    private String goodsTypeId;

    @Override
    protected void initViews() {
        // The id is read before super.initViews() so that goodsTypeId is already set during the
        // base setup. With a missing or empty extra the field stays null, and getRequestParams then sends
        // a null goodsTypeId.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            goodsTypeId = getIntent().getStringExtra("id");
        }
        super.initViews();
        // This runs after super.initViews(). With no title extra, the title bar keeps its current
        // title.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            String title = getIntent().getStringExtra("title");
            titleBarView.setTitle(title);
        }
        listLayout.setBackgroundColor(getResources().getColor(R.color.gray_F9F9F9));
    }

    @Override
    protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The click position indexes straight into the adapter's data list, and the item's short
        // URL is opened with the tag "shopFragment".
        List<ShopBean> data = adapter.getData();
        UIUtils.openUrl(this,data.get(position).getShortUrl(),"shopFragment");
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // bannerPager is created here and is later filled by the banner response in
        // onResponse. The adapter must therefore be built before code 3 is answered.
        bannerPager = new BannerShopPager(this);
        ShopAdapter adapter = new ShopAdapter(this);
        // The pager's root view becomes the list header. Its layout params are taken from the
        // inner banner layout, given a bottom margin of 20, and set on the root, so one params
        // object serves both views.
        View view = bannerPager.getRootView();
        AutoLinearLayout autoLinear = (AutoLinearLayout) view.findViewById(R.id.layout_shop_banner_lin);
        AutoLinearLayout.LayoutParams layoutParams = (AutoLinearLayout.LayoutParams) autoLinear.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 20);
        view.setLayoutParams(layoutParams);
        adapter.addHeaderView(view);
        // With this flag the banner header stays on screen even when the goods list is empty and
        // the empty view shows.
        adapter.setHeaderAndEmpty(true);
        return adapter;
    }

    @Override
    protected String getUrl() {
        return Constants.BASE_URL + "/api/v1/unionGoods/query";
    }

    @Override
    protected HashMap getRequestParams() {
        // The page number comes from the base class's pageIndex, so each load asks for the page
        // the base is on, with NetHelper.PAGE_SIZE rows.
        HashMap param = new HashMap();
        param.put("goodsTypeId", goodsTypeId);
        param.put("page", pageIndex);
        param.put("pageSize", NetHelper.PAGE_SIZE);
        return param;
    }

    @Override
    protected List<ShopBean> parseList(JSONObject object) {
        // A null page yields null rather than an empty list. Otherwise the JSON object is
        // serialised back to text, parsed as a ShopEntity, and its goods list is returned.
        if (object == null) {
            return null;
        }
        ShopEntity entity = GsonTools.fromJson(object.toString(), ShopEntity.class);
        return entity.getGoods();
    }

    @Override
    protected void initRecyclerDecoration() {
        // The base decoration setup runs first, and then the layout manager is replaced by a
        // two-column grid.
        super.initRecyclerDecoration();
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected int getTotal(JSONObject object) {
        return 0;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // Reloads the goods list through the base class and, alongside it, the banners, so both
        // refresh together.
        super.onRefresh();
        loadBanners();
    }

    /**
     * 记载banner数据
     */
    public void loadBanners() {
        HashMap param = new HashMap();
        param.put("bannerType", 2);
        // Request code 3 must match the case in onResponse, or the banners are never applied.
        netHelper.postJsonMap(3, Constants.BASE_URL + "/api/v1/banner/query", param, null);
    }

    @Override
    protected void onResponse(BaseResponse response, int requestCode) {
        // The base handling runs first for every code. Only code 3 is handled here: a successful
        // response's data string is parsed as a list of BannersEntity and passed to the pager.
        // Other codes, page loads included, are left to the base class.
        super.onResponse(response, requestCode);
        switch (requestCode) {
            case 3:
                if (response.isOk()&&response.getData()!=null) {
                    if (!response.isOk()||response.getData()==null){
                        break;
                    }
                    List<BannersEntity> list = GsonTools.fromJsonListByType(response.getData(), new TypeToken<ArrayList<BannersEntity>>(){}.getType());
                    bannerPager.setBanners(list);
                }
                break;
        }
    }

}
