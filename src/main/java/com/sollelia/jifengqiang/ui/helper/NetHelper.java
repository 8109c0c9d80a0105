/*
 * Sends HTTP requests through OkHttpUtils and hands every response to the one StringCallBack given
 * at construction, which tells results apart only by the request id passed as what. Most methods
 * first run the URL through checkNetwork and point the callback at an optional loading view. They
 * then post a JSON body that Gson builds from the map RequestParams returns, with a "fields" entry
 * added. postRawBody sends its body unwrapped, and uploadFiles sends a multipart form. Each
 * request carries the headers RequestHeader builds for the context and is tagged with that
 * context; nothing here tracks requests once sent.
 */
package com.sollelia.jifengqiang.ui.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.sollelia.jifengqiang.manager.net.RequestHeader;
import com.sollelia.jifengqiang.manager.net.RequestParams;
import com.sollelia.jifengqiang.manager.net.StringCallBack;
import com.sollelia.jifengqiang.util.DeviceUtil;
import com.sollelia.jifengqiang.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 网络请求助手类，仅负责请求发送，不进行请求任务的管理
 */
public class NetHelper {

    public static final int PAGE_SIZE = 10;

    public static final int CODE_NETWORK_ERROR = 9999;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;

    /**
     * Shared by every request from this helper: the context feeds header and param building and is
     * used as the request tag.
     */
    private Context context;
    private StringCallBack callback;

    public NetHelper(Context context, StringCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Sends a GET with no body. If checkNetwork rejects the URL or finds no network, nothing is
     * sent and the callback is never called.
     */
    public void get(int what, String url, View loadingView) {
        if (checkNetwork(url)) {
            // The one callback serves all requests, so each call resets its target view first, to
            // null when no loading view is given.
            if (loadingView != null) {
                callback.setTargetView(loadingView);
            } else {
                callback.setTargetView(null);
            }
            // id(what) is the only way the shared callback can tell one response from another.
            OkHttpUtils.get().url(url)
                    .headers(RequestHeader.getHeaders(context))
                    .id(what)
                    .tag(context)
                    .build()
                    .execute(callback);
        }
    }

    /**
     * Each row of fieldPairs is read as [key, value], and a row with fewer than two entries throws
     * ArrayIndexOutOfBoundsException. A repeated key keeps its last value, so
     * {{"a","1"},{"a","2"}} sends a=2.
     */
    public void postFields(int what, String url, String[][] fieldPairs, View loadingView) {
        if (checkNetwork(url)) {
            // 拼装fields参数
            Map<String, String> fields = new HashMap<>();
            for (int i = 0; i < fieldPairs.length; i++) {
                String key = fieldPairs[i][0];
                String value = fieldPairs[i][1];
                fields.put(key, value);
            }
            // 拼装params参数
            Map<String, Object> params = RequestParams.getParams(context);
            // The field map nests as an object, so the body becomes the common params plus
            // "fields":{"a":"2"}.
            params.put("fields", fields);
            // 发送请求
            if (loadingView != null) {
                callback.setTargetView(loadingView);
            } else {
                callback.setTargetView(null);
            }
            OkHttpUtils
                    .postString()
                    .url(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .headers(RequestHeader.getHeaders(context))
                    .id(what)
                    .tag(context)
                    .content(new Gson().toJson(params))
                    .build()
                    .execute(callback);
        }
    }

    /**
     * Checks only that the URL is non-empty and starts with http, not connectivity. With no
     * network the request is still sent and no toast is shown.
     */
    public void postJson(int what, String url, String fieldsJson, View loadingView) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // 拼装params参数
            Map<String, Object> params = RequestParams.getParams(context);
            // fieldsJson is stored as a String, so Gson writes it as a quoted string value such as
            // "fields":"{\"a\":1}", not as a nested object.
            params.put("fields", fieldsJson);
            // 发送请求
            if (loadingView != null) {
                callback.setTargetView(loadingView);
            } else {
                callback.setTargetView(null);
            }
            OkHttpUtils
                    .postString()
                    .url(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .headers(RequestHeader.getHeaders(context))
                    .id(what)
                    .tag(context)
                    .content(new Gson().toJson(params))
                    .build()
                    .execute(callback);
        }
    }

    public void postJsonMap(int what, String url, Map fieldsMap, View loadingView) {
        if (checkNetwork(url)) {
            if (loadingView != null) {
                callback.setTargetView(loadingView);
            } else {
                callback.setTargetView(null);
            }
            // 拼装params参数
            Map<String, Object> params = RequestParams.getParams(context);
            params.put("fields", fieldsMap);
            // 发送请求
            OkHttpUtils
                    .postString()
                    .url(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .headers(RequestHeader.getHeaders(context))
                    .id(what)
                    .tag(context)
                    .content(new Gson().toJson(params))
                    .build()
                    .execute(callback);
        }
    }

    /**
     * Each map key becomes both the part name and the file name plus .jpg, so key "avatar" is sent
     * as avatar.jpg. Each value must be a File, or the cast throws ClassCastException. A null map
     * sends nothing and never calls the callback.
     */
    public void uploadFiles(int what, String url, HashMap filesMap, View loadingView) {
        if (checkNetwork(url)) {
            if (filesMap != null) {
                PostFormBuilder builder = OkHttpUtils.post().url(url);
                // 设置上传键值对
                for (Object keyObject : filesMap.keySet()) {
                    String key = keyObject.toString();
                    builder.addFile(key, key + ".jpg", (File) filesMap.get(key));
                }
                if (loadingView != null) {
                    callback.setTargetView(loadingView);
                } else {
                    callback.setTargetView(null);
                }
                // 拼装params参数
                Map<String, Object> params = RequestParams.getParams(context);
                params.put("fields", filesMap);
                // 发送请求
                builder.headers(RequestHeader.getHeaders(context))// 设置请求头
                        .id(what).tag(context).build().execute(callback);
            }
        }
    }

    public void postJsonOrEmpty(int what, String url, String fieldsJson, View loadingView) {
        if (checkNetwork(url)) {
            if (loadingView != null) {
                callback.setTargetView(loadingView);
            } else {
                callback.setTargetView(null);
            }
            // 拼装params参数
            Map<String, Object> params = RequestParams.getParams(context);
            // An empty or null fieldsJson becomes an empty map, written as "fields":{}. Any other
            // string is written as a quoted string, as in postJson.
            params.put("fields", TextUtils.isEmpty(fieldsJson) ? new HashMap<>() : fieldsJson);
            // 发送请求
            OkHttpUtils
                    .postString()
                    .url(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .headers(RequestHeader.getHeaders(context))
                    .id(what)
                    .tag(context)
                    .content(new Gson().toJson(params))
                    .build()
                    .execute(callback);
        }
    }

    /**
     * bodyJson goes out exactly as given, without the common params from RequestParams.
     */
    public void postRawBody(int what, String url, String bodyJson, View loadingView) {
        if (checkNetwork(url)) {
            if (loadingView != null) {
                callback.setTargetView(loadingView);
            } else {
                callback.setTargetView(null);
            }
            RequestHeader.getChannel();
            OkHttpUtils.postString().url(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .headers(RequestHeader.getHeaders(context))
                    .id(what)
                    .tag(context)
                    .content(bodyJson)
                    .build().execute(callback);
        }
    }

    /**
     * Posts like postJsonMap but never changes the callback's target view, so it keeps whichever
     * view the previous call set.
     */
    public void postJsonNoView(int what, String url, HashMap fieldsMap) {
        if (checkNetwork(url)) {
            // 拼装params参数
            Map<String, Object> params = RequestParams.getParams(context);
            params.put("fields", fieldsMap);
            // 发送请求
            OkHttpUtils
                    .postString()
                    .url(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .headers(RequestHeader.getHeaders(context))
                    .id(what)
                    .tag(context)
                    .content(new Gson().toJson(params))
                    .build()
                    .execute(callback);
        }
    }

    public boolean checkNetwork(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            if (DeviceUtil.getNetworkType() == 0) {
                UIUtils.showToast("网络连接异常");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The token goes to the static RequestHeader, not to this instance.
     */
    public void setToken(String token) {
        RequestHeader.setToken(token);
    }

}
