// Stand-in for Umeng share (com.umeng.socialize.bean.SHARE_MEDIA), which no registry serves.
// The share targets the app offers, each with the package of the client app that does the sharing
// (null: SMS goes through the system's messaging app, always present).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SMS(null);

    private final String clientPackage;

    SHARE_MEDIA(String clientPackage) {
        this.clientPackage = clientPackage;
    }

    public String getClientPackage() {
        return clientPackage;
    }
}
