/*
 * Holds one product category: its id, kept as a string, plus its name and picture url.
 */
package com.sollelia.jifengqiang.model;

/**
 * 商品分类 (ShopHeaderEntity.unionGoodsTypes)
 */
public class UnionGoodsTypesBean {

    private String id;

    private String name;

    private String pic;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
