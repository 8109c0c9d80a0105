/*
 * Gathers the server address and sign key as constants read from system properties. The values are
 * fixed when the class first loads, so setting a property later has no effect.
 */
package com.sollelia.jifengqiang.common;

/**
 * Server addresses and the request sign key.
 * <p>
 * Every address comes from one setting, the system property "app.server" (by default this
 * machine's loopback), so the API, the H5 pages and the stored default net address always point
 * at the same server.
 */
public class Constants {

    /**
     * 服务器地址
     */
    public static final String BASE_URL = System.getProperty("app.server", "http://127.0.0.1:8080");

    /**
     * 接口地址
     */
    public static final String API_HOST = BASE_URL;

    /**
     * Each of these is the same string as BASE_URL, with no path appended.
     */
    public static final String API_BASE_URL = BASE_URL;

    /**
     * H5页面地址
     */
    public static final String H5_HOST = BASE_URL;

    public static final String H5_BASE_URL = BASE_URL;

    /**
     * 默认网络地址 (SharedPreferencesUtil.getNetAddress)
     */
    public static final String DEFAULT_NET_ADDRESS = BASE_URL;

    /**
     * 签名密钥: the system property "app.sign.key", with a development default.
     */
    public static final String SIGN_KEY = System.getProperty("app.sign.key", "dev-sign-key");
}
