package com.sollelia.jifengqiang.model;

/**
 * 首页条目
 */
public class HomeEntity {

    private String name;

    private String describe;

    private String buttonName;

    private String icon;

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getIcon() {
        return icon;
    }
}
