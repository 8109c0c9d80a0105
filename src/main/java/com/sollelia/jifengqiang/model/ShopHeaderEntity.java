/*
 * Groups the shop page's banner list and product category list from a single reply, each read
 * through a getter.
 */
package com.sollelia.jifengqiang.model;

import java.util.List;

/**
 * 商城头部 (unionGoods/index)
 */
public class ShopHeaderEntity {

    private List<BannersEntity> banners;

    private List<UnionGoodsTypesBean> unionGoodsTypes;

    public List<BannersEntity> getBanners() {
        return banners;
    }

    public List<UnionGoodsTypesBean> getUnionGoodsTypes() {
        return unionGoodsTypes;
    }
}
