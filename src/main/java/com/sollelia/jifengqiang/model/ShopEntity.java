/*
 * Wraps one page of products as a list of ShopBean.
 */
package com.sollelia.jifengqiang.model;

import java.util.List;

/**
 * 商品分页 (unionGoods/query)
 */
public class ShopEntity {

    private List<ShopBean> goods;

    public List<ShopBean> getGoods() {
        return goods;
    }
}
