/*
 * Holds one banner's id, link url and icon as received; the fields have getters only.
 */
package com.sollelia.jifengqiang.model;

/**
 * 轮播图 (banner/query; ShopHeaderEntity.banners)
 */
public class BannersEntity {

    private int id;

    private String url;

    private String icon;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
