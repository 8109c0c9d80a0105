/*
 * Returns the common request parameters in one static map that every call reuses and overwrites,
 * so all callers share the same instance. Each call sets the token, a random eight-digit nonce,
 * the app version, a timestamp and an MD5 sign over the timestamp, nonce, version and a constant
 * key.
 */
package com.sollelia.jifengqiang.manager.net;

import android.content.Context;

import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.util.MD5Util;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;
import com.sollelia.jifengqiang.util.TDevice;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private static Map<String, Object> params;
    private static int minNonce = 10000000;
    private static int maxNonce = 99999999;

    public static Map<String, Object> getParams(Context context) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put("token", SharedPreferencesUtil.getInstance(context).getUserToken());
        String timestamp = System.currentTimeMillis() + "";
        SecureRandom random = new SecureRandom();
        // nextInt(99999999) yields 0..99999998. Taking that modulo 90000000 and adding 10000000
        // keeps the nonce within 10000000..99999999.
        int nonce = random.nextInt(maxNonce) % (maxNonce - minNonce + 1) + minNonce;
        params.put("nonce", nonce);
        params.put("version", TDevice.getAppVersion());
        params.put("timestamp", timestamp);
        String sign = MD5Util.md5(timestamp + nonce + TDevice.getAppVersion() + Constants.SIGN_KEY);
        params.put("sign", sign);
        return params;
    }
}
