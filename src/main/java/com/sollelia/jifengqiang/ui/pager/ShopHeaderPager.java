/*
 * Drives the shop screen's header: a search bar that opens SearchActivity, a banner pager and a
 * list of goods categories. onRefresh posts one request with id 1, and onResponse feeds that
 * single reply into both the banner pager and the category adapter. The category count from the
 * reply is kept in unionTypeCount, which the adapter reads while binding to size each row. For
 * that reason the count is updated before the new data is handed to the adapter.
 */
package com.sollelia.jifengqiang.ui.pager;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.BaseResponse;
import com.sollelia.jifengqiang.model.ShopHeaderEntity;
import com.sollelia.jifengqiang.model.UnionGoodsTypesBean;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.ui.activity.SearchActivity;
import com.sollelia.jifengqiang.ui.activity.ShopActivity;
import com.sollelia.jifengqiang.ui.adapter.AutoBaseViewHolder;
import com.sollelia.jifengqiang.ui.base.BasePager;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.sollelia.jifengqiang.util.GlideUtils;
import com.sollelia.jifengqiang.util.GsonTools;
import com.sollelia.jifengqiang.util.ScreenUtil;
import com.sollelia.jifengqiang.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class ShopHeaderPager extends BasePager implements View.OnClickListener {

    private AutoFrameLayout bannerContainer;
    private TipsAdapter tipsAdapter;
    private TextView headerTitle;
    private AutoRelativeLayout searchRoot;
    private MainActivity mainActivity;
    /**
     * -1 means no reply has arrived yet; binding applies the equal-width rule only once a real
     * count is stored.
     */
    private int unionTypeCount=-1;

    public ShopHeaderPager(Context context) {
        super(context, R.layout.layout_shop_header);
        // The cast throws ClassCastException unless the pager is built with a MainActivity
        // context; the stored activity is later used to measure the screen width.
        mainActivity= (MainActivity) context;
    }

    @Override
    protected void initViews() {
        bannerContainer = viewHelper.getView(R.id.layout_shop_header_fm);
        tipsRecycler = viewHelper.getView(R.id.layout_shop_header_rcy);
        headerTitle = viewHelper.getView(R.id.layout_shop_header_tv);
        searchRoot = viewHelper.getView(R.id.layout_search_root);
        searchRoot.setOnClickListener(this);
        UIUtils.setupRecyclerView(context, tipsRecycler);

        tipsAdapter = new TipsAdapter();
        tipsRecycler.setAdapter(tipsAdapter);

        bannerPager = new BannerShopPager(context);
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerPager.getRootView());

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        requestShopBanners();
    }
    public void requestShopBanners() {
        Map<String, Object> params = new HashMap<>();
        // Request id 1 with bannerType 2; the reply carries both the banners and the category
        // types.
        params.put("bannerType", 2);
        netHelper.postJsonMap(1, Constants.API_BASE_URL + "/api/v1/unionGoods/index", params, null);
    }

    private BannerShopPager bannerPager;
    private RecyclerView tipsRecycler;
    @Override
    protected void onResponse(BaseResponse response, int requestId) {
        super.onResponse(response, requestId);
        switch (requestId) {
            case 1:
                if (response.isOk() && response.getData() != null) {


                    // getUnionGoodsTypes must not be null, because its size is read directly.
                    ShopHeaderEntity data = GsonTools.fromJson(response.getData(), ShopHeaderEntity.class);
                    bannerPager.setBanners(data.getBanners());
                    // The count is stored before setNewData because binding reads it to compute
                    // row widths.
                    unionTypeCount=data.getUnionGoodsTypes().size();
                    tipsAdapter.setNewData(data.getUnionGoodsTypes());
                }
                break;
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search_root:
                context.startActivity(new Intent(context, SearchActivity.class));

                break;

        }
    }

    class TipsAdapter extends BaseQuickAdapter<UnionGoodsTypesBean, AutoBaseViewHolder> {
        public TipsAdapter() {
            super(R.layout.item_shop_tips);
        }

        @Override
        protected void convert(AutoBaseViewHolder helper, UnionGoodsTypesBean item) {
            bindTipItem(helper, item);
        }

        protected void bindTipItem(AutoBaseViewHolder helper, final UnionGoodsTypesBean item) {
            if (item != null) {

                // With one to four types, each item gets an equal share:
                // the screen width divided by the count, e.g. 1080 / 3 = 360. An
                // empty list binds no rows, so the count is never zero here. With more than four,
                // items keep the layout's own width.
                if(unionTypeCount!=-1&&unionTypeCount<=4){
                    final AutoLinearLayout linearLayout= helper.getView(R.id.item_shop_tips_root);
                    ViewGroup.LayoutParams layoutParams= linearLayout.getLayoutParams();
                    // getRealScreenWidth is given the MainActivity kept by the constructor.
                    layoutParams.width= ScreenUtil.getRealScreenWidth(mainActivity)/unionTypeCount;
                    linearLayout.setLayoutParams(layoutParams);

                }




                ImageView imageView = helper.getView(R.id.item_shop_tips_icon);

                TextView nameView = helper.getView(R.id.item_shop_tips_name);
                nameView.setText(TextUtils.isEmpty(item.getName()) ? "" : item.getName());
                // Glide centre-crops the image, applies a rounding transform with radius 0, and
                // shows the ic_shop_no_money image if loading fails.
                Glide.with(mContext).load(item.getPic())
                        .transform(new CenterCrop(mContext), new GlideUtils.GlideRoundTransform(mContext, 0)).error(R.mipmap.ic_shop_no_money).into(imageView);

                AutoLinearLayout view = helper.getView(R.id.grid_home_tips_bills);
                // Tapping the row opens ShopActivity. The title is the category name, or 零花赚 if
                // the name is empty, and the id is passed, or an empty string if it is empty.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ShopActivity.class);
                        intent.putExtra("title", TextUtils.isEmpty(item.getName())?"零花赚":item.getName());
                        intent.putExtra("id", TextUtils.isEmpty(item.getId())?"":item.getId());
                        mContext.startActivity(intent);
                    }
                });
            }
        }

    }

}
