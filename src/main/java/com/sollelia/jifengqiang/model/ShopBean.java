/*
 * Holds one product's display fields as received; only couponResidue is numeric, while price,
 * sales and coupon limit are kept as strings.
 */
package com.sollelia.jifengqiang.model;

/**
 * 商品 (ShopEntity.goods)
 */
public class ShopBean {

    private String goodsName;

    private String couponLimit;

    private int couponResidue;

    private String salesMonthCount;

    /**
     * price stays text, so comparing or summing prices needs parsing first.
     */
    private String price;

    private String mainPicture;

    private String shortUrl;

    public String getGoodsName() {
        return goodsName;
    }

    public String getCouponLimit() {
        return couponLimit;
    }

    public int getCouponResidue() {
        return couponResidue;
    }

    public String getSalesMonthCount() {
        return salesMonthCount;
    }

    public String getPrice() {
        return price;
    }

    public String getMainPicture() {
        return mainPicture;
    }

    public String getShortUrl() {
        return shortUrl;
    }
}
