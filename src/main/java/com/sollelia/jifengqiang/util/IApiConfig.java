package com.sollelia.jifengqiang.util;

/**
 * interface for some default constants in network api
 *
 */
public interface IApiConfig {
    /**
     * 用户的登录令牌
     */
    String TOKEN = "token";
    String PASS = "pass";
    /**
     * 时间戳
     */
    String TIMESTAMP = "timestamp";
    /**
     * 数字签名
     */
    String SIGN = "sign";
    /**
     * 移动终端设备ID
     */
    String DEVICE_UUID = "deviceUUID";
    /**
     * 客户端app版本号
     */
    String APP_VERSION = "appVersion";
    /**
     * 移动终端设备类型
     */
    String DEVICE_TYPE = "deviceType";
    /**
     * 移动设备操作系统版本
     */
    String DEVICE_OS_VERSION = "deviceOSVersion";
    /**
     * 纬度
     */
    String LOCATION_LAT = "locationLat";
    /**
     * 经度
     */
    String LOCATION_LNG = "locationLng";
    /**
     * 网络类型
     */
    String NET_TYPE = "netType";
    /**
     * 手机型号
     */
    String PHONE_TYPE = "phoneType";
    /**
     * 手机分辨率
     */
    String MOBILE_PX = "mobilePX";
}
