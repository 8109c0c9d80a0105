/*
 * Converts between JSON text and Java objects with Gson. Each parse method returns null when the
 * input is null, empty or the literal text false. It also returns null when Gson throws, because
 * the exception is caught and dropped, so callers get null both for absent and for malformed
 * input. Each call builds a fresh Gson, so calls share nothing.
 */
package com.sollelia.jifengqiang.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GsonTools {
    /**
     * 把一个object对象 转成json字符串
     *
     * @param object 将java对象转换成json字符串
     * @return
     */
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * 把json字符串，以clazz的类形，接成对象
     *
     * @param jsonString
     * @param clazz
     * @return
     */
    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        if (TextUtils.isEmpty(jsonString) || "false".equals(jsonString)) {
            return null;
        }
        T t = null;
        try {
            t = new Gson().fromJson(jsonString, clazz);
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * 把json字符串转成 一个list对象
     *
     * @param json
     * @param clazz
     * @return
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {

        if (TextUtils.isEmpty(json) || "false".equals(json)) {
            return null;
        }

        Gson gson = new Gson();
        List<T> lst = null;
        try {
            // getParameterized builds the type List<clazz> at run time; with a plain List type,
            // Gson would decode the elements into its generic map form instead of clazz.
            lst = gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (Exception e) {
        }
        return lst;
    }

    public static <T> List<T> fromJsonListByType(String json, Type type) {

        if (TextUtils.isEmpty(json) || "false".equals(json)) {
            return null;
        }

        Gson gson = new Gson();
        List<T> lst = null;
        try {
            // The caller's type alone decides what Gson builds; nothing checks that it describes a
            // List of T.
            lst = gson.fromJson(json, type);
        } catch (Exception e) {
        }

        return lst;
    }

    /**
     * 将json数组转换成对象
     *
     * @param json
     * @return
     */
    public static <T> List<Map<String, T>> fromJsonListOfMaps(String json) {
        if (TextUtils.isEmpty(json) || "false".equals(json)) {
            return null;
        }

        Gson gson = new Gson();
        List<Map<String, T>> lst = null;
        try {
            // T is a type variable here, so the token carries no concrete value type and Gson
            // decodes the values as Object; the caller's T is never checked.
            lst = gson.fromJson(json, new TypeToken<List<Map<String, T>>>() {
            }.getType());
        } catch (Exception e) {
        }
        return lst;
    }


    /**
     * 将json字符串转换成Map
     *
     * @param json
     * @return
     */
    public static <T> Map<String, T> fromJsonMap(String json) {
        if (TextUtils.isEmpty(json) || "false".equals(json)) {
            return null;
        }

        Gson gson = new Gson();
        Map<String, T> map = null;
        try {
            map = gson.fromJson(json, new TypeToken<Map<String, T>>() {
            }.getType());
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * 去掉响应结果开头的字符，在解析为json之前调用
     *
     * @param response
     * @return
     */
    public static final String removeFirstChar(String response) {
        // Null or empty input comes back unchanged; otherwise one leading character is dropped
        // whenever the startsWith guard holds.
        if (!TextUtils.isEmpty(response) && response.startsWith("")) {
            return response.substring(1);
        }
        return response;
    }
}
