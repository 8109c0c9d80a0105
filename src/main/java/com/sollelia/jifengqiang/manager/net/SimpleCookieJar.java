/*
 * Connects OkHttp's cookie handling to a PersistentCookieStore built with the application context.
 * Each cookie from a response is added under its URL, and each request gets whatever the store
 * returns for its URL.
 */
package com.sollelia.jifengqiang.manager.net;

import com.sollelia.jifengqiang.common.BaseApplication;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class SimpleCookieJar implements CookieJar {
    private final PersistentCookieStore cookieStore = new PersistentCookieStore(BaseApplication.getContext());

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // A null or empty cookie list is ignored.
        if (cookies != null && cookies.size() > 0) {
            for (Cookie item : cookies) {
                cookieStore.add(url, item);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }
}
