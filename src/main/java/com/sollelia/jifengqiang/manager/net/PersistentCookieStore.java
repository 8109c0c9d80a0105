/*
 * Keeps OkHttp cookies per host in a map and mirrors every change to SharedPreferences. The
 * constructor loads the saved host sets and their cookies once. After that, add and get read and
 * write the map under the object's lock and push each change with an asynchronous apply. Memory is
 * therefore the source of truth, and the preferences only serve the next start.
 */
package com.sollelia.jifengqiang.manager.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory and in SharedPreferences, keyed by the request host, so that they live
 * across restarts. Expired cookies are dropped when they are added or read.
 * <p>
 * Preferences layout: "host_" + host holds the set of cookie keys of that host, and
 * "cookie_" + host + "_" + cookie key holds one cookie, serialized through
 * SerializableOkHttpCookies and Base64 encoded.
 */
public class PersistentCookieStore {

    private static final String COOKIE_PREFS = "okhttp_cookie_prefs";
    private static final String HOST_PREFIX = "host_";
    private static final String COOKIE_PREFIX = "cookie_";

    /**
     * Maps host to cookie key to cookie; once a host entry is created it stays, even when empty.
     */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);

        // 读取持久化的cookie
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            // Only the host_ sets lead to cookies; cookie_ entries are reached through them, never
            // on their own.
            if (!entry.getKey().startsWith(HOST_PREFIX) || !(entry.getValue() instanceof Set)) {
                continue;
            }
            String host = entry.getKey().substring(HOST_PREFIX.length());
            Map<String, Cookie> hostCookies = new HashMap<>();
            for (Object cookieKey : (Set<?>) entry.getValue()) {
                String encoded = cookiePrefs.getString(COOKIE_PREFIX + host + "_" + cookieKey, null);
                // A listed key whose cookie text is missing or unreadable is left out; the saved
                // set still names it until the next add or get for that host rewrites the set.
                Cookie cookie = encoded == null ? null : decodeCookie(encoded);
                if (cookie != null) {
                    hostCookies.put((String) cookieKey, cookie);
                }
            }
            cookies.put(host, hostCookies);
        }
    }

    /**
     * Stores the cookie under the host of url, replacing one with the same name, domain and path.
     * An already expired cookie removes the stored one instead.
     */
    public synchronized void add(HttpUrl url, Cookie cookie) {
        String host = url.host();
        String cookieKey = getCookieKey(cookie);
        Map<String, Cookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            cookies.put(host, hostCookies);
        }

        SharedPreferences.Editor editor = cookiePrefs.edit();
        // Under the cookie standard a server deletes a cookie by sending it already expired, so
        // such a cookie is never stored.
        if (isExpired(cookie)) {
            hostCookies.remove(cookieKey);
            editor.remove(COOKIE_PREFIX + host + "_" + cookieKey);
        } else {
            hostCookies.put(cookieKey, cookie);
            editor.putString(COOKIE_PREFIX + host + "_" + cookieKey, encodeCookie(new SerializableOkHttpCookies(cookie)));
        }
        // The key set is rewritten on every add, as a copy, so the editor never holds the map's
        // live key set.
        editor.putStringSet(HOST_PREFIX + host, new HashSet<>(hostCookies.keySet()));
        editor.apply();
    }

    /**
     * The unexpired cookies stored for the host of url; never null.
     */
    public synchronized List<Cookie> get(HttpUrl url) {
        String host = url.host();
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            return result;
        }

        SharedPreferences.Editor editor = null;
        // An explicit iterator lets expired entries be removed while the map is walked.
        Iterator<Map.Entry<String, Cookie>> iterator = hostCookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cookie> entry = iterator.next();
            if (isExpired(entry.getValue())) {
                iterator.remove();
                // The editor is created only when something has expired, so a plain read writes
                // nothing.
                if (editor == null) {
                    editor = cookiePrefs.edit();
                }
                editor.remove(COOKIE_PREFIX + host + "_" + entry.getKey());
            } else {
                result.add(entry.getValue());
            }
        }
        if (editor != null) {
            editor.putStringSet(HOST_PREFIX + host, new HashSet<>(hostCookies.keySet()));
            editor.apply();
        }
        return result;
    }

    private static String getCookieKey(Cookie cookie) {
        // Name, domain and path together identify a cookie; for example name sid, domain d and
        // path / give sid@d/.
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static boolean isExpired(Cookie cookie) {
        // expiresAt is in milliseconds, like currentTimeMillis; a cookie that expires exactly now
        // still counts as live.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * Returns null when serialization fails; otherwise Base64 without line breaks, so the text
     * fits in one preference string.
     */
    private String encodeCookie(SerializableOkHttpCookies cookie) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null when the stored text can no longer be read back as a cookie.
     */
    private Cookie decodeCookie(String encoded) {
        try {
            // Base64.decode throws IllegalArgumentException on bad text, which is caught below
            // along with stream errors.
            byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Cookie cookie = ((SerializableOkHttpCookies) objectInputStream.readObject()).getCookies();
            objectInputStream.close();
            return cookie;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
