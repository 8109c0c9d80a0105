/*
 * Binds ShopBean goods into item_shop cards: the name, coupon text, monthly sales, price and a
 * cropped main picture.
 */
package com.sollelia.jifengqiang.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.model.ShopBean;
import com.sollelia.jifengqiang.util.GlideUtils;

/**
 * @Description: 购物
 */
public class ShopAdapter extends BaseQuickAdapter<ShopBean, AutoBaseViewHolder> {

    public ShopAdapter(Context context) {
        super(R.layout.item_shop);
    }

    @Override
    protected void convert(AutoBaseViewHolder helper, ShopBean bean) {
        if (bean!=null) {
            helper.setText(R.id.item_shop_title, TextUtils.isEmpty(bean.getGoodsName())?"":bean.getGoodsName());
            helper.setText(R.id.item_shop_coupons, TextUtils.isEmpty(bean.getCouponLimit())?"":bean.getCouponLimit());
            // The coupon text shows only while couponResidue is above 0. BaseViewHolder.setVisible
            // hides it as INVISIBLE, so its space stays taken.
            helper.setVisible(R.id.item_shop_coupons, bean.getCouponResidue() > 0);
            // The sales count gets the "人付款" suffix, and an empty count shows "0人付款".
            helper.setText(R.id.item_shop_people, TextUtils.isEmpty(bean.getSalesMonthCount())?"0人付款":bean.getSalesMonthCount()+"人付款");
            helper.setText(R.id.item_shop_money, TextUtils.isEmpty(bean.getPrice())?"":bean.getPrice());

            ImageView iconView = helper.getView(R.id.item_shop_pic);
            // The picture is centre-cropped and then passed through GlideRoundTransform with 0.
            // shop_default_bg shows both while loading and when loading fails.
            Glide.with(mContext).load(bean.getMainPicture()).bitmapTransform(new Transformation[]{new CenterCrop(mContext), new GlideUtils.GlideRoundTransform(mContext,0)}).placeholder(R.mipmap.shop_default_bg).error(R.mipmap.shop_default_bg).into(iconView);
        }
    }
}
