/*
 * Carries the version check result; status picks the update path, while versionCode and
 * versionContent are kept as text.
 */
package com.sollelia.jifengqiang.model;

/**
 * 版本信息 (version/check). status: 0 latest, 1 optional update, 2 forced update.
 */
public class SplashEntity {

    private int status;

    private String versionCode;

    private String versionContent;

    public int getStatus() {
        return status;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionContent() {
        return versionContent;
    }
}
