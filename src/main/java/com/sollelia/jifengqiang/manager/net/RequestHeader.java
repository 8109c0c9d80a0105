/*
 * Builds and caches the header map sent with each request. The first getHeaders call fills one
 * static, insertion-ordered map from shared preferences and device info, and every later call
 * returns that same map. The sign value is built from the map's device fields plus a fresh
 * millisecond timestamp, so buildSign also writes the timestamp header and needs the map to exist
 * first. refreshSign recomputes both. setToken and setDeviceToken change the cached map in place
 * and do nothing before the first getHeaders call.
 */
package com.sollelia.jifengqiang.manager.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sollelia.jifengqiang.common.BaseApplication;
import com.sollelia.jifengqiang.util.LogUtils;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.TDevice;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestHeader {

    /**
     * Shared by all callers and null until getHeaders first runs, which is why the setters check
     * for null before writing.
     */
    private static Map<String, String> headerCache;

    public static Map<String, String> getHeaders(Context context) {
        if (headerCache == null) {
            //LinkedHashMap是HashMap的子类，但是对HashMap进行了扩展，双向链表使其记录了插入的顺序
            headerCache = new LinkedHashMap<>();
            headerCache.put("token", SharedPreferencesUtil.getInstance(context).getUserToken());
            headerCache.put("deviceToken", SharedPreferencesUtil.getInstance(context).getDeviceToken());
            headerCache.put("userDeviceUuid", TDevice.getDeviceUuid());
            headerCache.put("userDeviceType", "2");
            headerCache.put("userDeviceOs", "Android" + Build.VERSION.RELEASE);
            headerCache.put("userPhoneType", TDevice.getPhoneType());
            headerCache.put("userAppVersion", TDevice.getAppVersion());
            // Reserves the timestamp slot ahead of sign in insertion order; buildSign on the next
            // line overwrites it with the real timestamp.
            headerCache.put("timestamp", "");
            headerCache.put("sign", buildSign());
        }
        return headerCache;
    }

    public static void setToken(String token) {
        if (headerCache != null) {
            headerCache.put("token", token);
        }
    }

    public static void setDeviceToken(String deviceToken) {
        if (headerCache != null) {
            headerCache.put("deviceToken", deviceToken);
        }
    }

    /**
     * Needs getHeaders to have run first, since both buildSign and the put below dereference
     * headerCache.
     */
    public static void refreshSign() {
        String sign = buildSign();
        headerCache.put("sign", sign);
    }

    /**
     * The channel the app was distributed through (BaseApplication.channel).
     */
    public static String getChannel() {
        return BaseApplication.channel;
    }

    // 将前6位与后3位字符互换位置
    public static String rotateSegments(String sign) {
        if (sign == null || sign.length() < 8) {
            return "";
        }
        return sign.replaceAll("(^\\w{6})(\\w+)(\\w{3}$)", "$3$2$1");
    }

    /**
     * Sorting the decoded pairs makes the result independent of HashMap iteration order. Example:
     * "|deviceToken=a&timestamp=17&userAppVersion=1.0|". With an empty parameter string the result
     * is "||".
     */
    public static String buildSign() {
        StringBuffer stringBuffer = new StringBuffer("|");
        String urlargs = buildParamString();
        if (null != urlargs && !urlargs.isEmpty()) {
            List<String> args = new ArrayList<String>();
            String[] temps = urlargs.split("&");
            for (String temp : temps) {
                String[] item = temp.split("=");
                if (item.length > 1) {
                    args.add(String.format("%s=%s", urlDecode(item[0]), urlDecode(item[1])));
                } else {
                    // A key with no value still appears as "key=" in the signed string.
                    args.add(String.format("%s=", urlDecode(item[0])));
                }
            }
            Collections.sort(args);

            boolean isFirst = true;
            for (String arg : args) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    stringBuffer.append("&");
                }
                stringBuffer.append(arg);
            }
        }
        stringBuffer.append("|");
        LogUtils.warn("验签字符串：" + stringBuffer);
        return stringBuffer.toString();
    }


    /**
     * Empty values are skipped and the trailing "&" is trimmed. Storing the same timestamp in
     * headerCache keeps the sent header equal to the one that was signed.
     */
    private static String buildParamString() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceToken", headerCache.get("deviceToken"));
        params.put("userDeviceType", headerCache.get("userDeviceType"));
        params.put("userDeviceUuid", headerCache.get("userDeviceUuid"));
        params.put("userAppVersion", headerCache.get("userAppVersion"));
        params.put("userPhoneType", headerCache.get("userPhoneType"));
        long timestamp = System.currentTimeMillis();
        headerCache.put("timestamp", timestamp + "");
        params.put("timestamp", timestamp + "");

        String paramsString = "";
        if (!(params == null || params.size() == 0)) {
            StringBuffer stringBuffer = new StringBuffer();
            for (String key : params.keySet()) {
                String value = (String) params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    stringBuffer.append(key).append("=").append(value).append("&");
                }
            }
            paramsString = stringBuffer.toString();
            if (paramsString.endsWith("&")) {
                paramsString = paramsString.substring(0, paramsString.length() - 1);
            }
        }
        return paramsString;
    }

    /**
     * If UTF-8 decoding throws UnsupportedEncodingException, the raw input is returned.
     */
    private static String urlDecode(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return url;
    }
}
