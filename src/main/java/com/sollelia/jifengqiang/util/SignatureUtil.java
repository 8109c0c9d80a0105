/*
 * Builds request signatures and signed URLs, and DES-encrypts strings. appendSignature takes the
 * request path from the URL and passes it with the params to buildSignedQuery. That method drops
 * empty values, sorts by key, joins the result as path?k=v&k=v and hashes it with MD5Util.md5. The
 * hash passes through RequestHeader.rotateSegments and is appended as sign after the URL-encoded
 * params, followed by downloadChannle. The signed text uses raw values, while the URL query uses
 * encoded ones.
 */
package com.sollelia.jifengqiang.util;

import android.text.TextUtils;
import android.util.Base64;

import com.sollelia.jifengqiang.common.BaseApplication;
import com.sollelia.jifengqiang.manager.net.RequestHeader;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * @ClassName: SignatureUtil
 * @Description: 签名工具类
 */
public class SignatureUtil {

    /**
     * 进行签名
     *
     * @param url    需要签名的URL路径
     * @param params URL地址的参数列表, 不要包含签名字段sign
     * @return 签名值
     */
    public static String buildSignedQuery(String url, Map<String, String> params) {
        //1. 复制参数列表，去除值为空的参数
        Map<String, String> curParams = new HashMap<>(params);
        // An explicit iterator is used because removing through curIter.remove during iteration
        // avoids the ConcurrentModificationException a for-each loop would throw. For example,
        // {b="2", a="", c=null} becomes {b="2"}.
        Iterator<String> curIter = curParams.keySet().iterator();
        for (; curIter.hasNext(); ) {
            String key = curIter.next();
            if (TextUtils.isEmpty(curParams.get(key))) {
                curIter.remove();
                curParams.remove(key);
            }
        }
        //2. 将参数列表转化成list，方便排序
        List<Map.Entry<String, String>> list = new ArrayList<>(curParams.entrySet());
        //3. 对转化后的list进行排序
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Keys are ordered by String.compareTo, which compares UTF-16 code units, so "B"
                // sorts before "a".
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        //4. 将参数列表重新插入到Map中
        Map<String, String> sortedMap = new TreeMap<>();
        // A TreeMap orders keys by the same natural String order, so the loop below walks the keys
        // sorted.
        for (int i = 0; i < list.size(); i++) {
            sortedMap.put(list.get(i).getKey(), list.get(i).getValue());
        }
        //5. 构建签名
        String ret = "";
        StringBuilder sb;
        try {
            // If every value was empty, ret stays "" and the url is not part of the hashed text.
            if (sortedMap != null && !sortedMap.isEmpty()) {
                sb = new StringBuilder();
                for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
                    // For url "/api/x" and params {b=2, a=1}, this builds "/api/x?a=1&b=2" once
                    // deleteCharAt has dropped the trailing "&". Values are not URL-encoded here.
                    sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
                sb.deleteCharAt(sb.length() - 1);
                ret = url + "?" + sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MD5Util.md5(ret);
    }

    /**
     * 按照DES对称加密字符串
     *
     * @param data 要加密的字符串
     * @param key  DES密钥
     * @return String 加密后经Base64编码的字符串
     */
    public static String encryptDes(String data, String key) {
        byte[] encryptedData = new byte[0];
        SecureRandom sr = new SecureRandom();
        try {
            // key.getBytes uses the platform default charset. DESKeySpec takes the first 8 bytes
            // and throws InvalidKeyException if there are fewer.
            DESKeySpec desKey = new DESKeySpec(key.getBytes());

            // 创建密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            // 生成密匙对象
            SecretKey securekey = keyFactory.generateSecret(desKey);

            // 获取加密器
            Cipher cipher = Cipher.getInstance("DES");

            // 初始化加密器
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

            // 加密获取字节数组
            encryptedData = cipher.doFinal(data.getBytes("UTF-8"));

            // 使用Base64编码。
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returned when any caught exception occurs. A null data or key throws
        // NullPointerException, which is not caught.
        return "";
    }

    /**
     * Add signature to the url using specific params.
     *
     * @param url    Url need to append signature.
     * @param params Parameters(except sign filed) for calculating signature.
     * @return The url which has been signed.
     */
    public static String appendSignature(String url, Map<String, String> params) {
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String requestPath = "";
        int port = parsedUrl.getPort();

        if (port == -1) {
            requestPath = url.substring(url.indexOf(parsedUrl.getHost()))
                    .replace(parsedUrl.getHost(), "");
        } else {
            requestPath = parsedUrl.getFile();
        }
        String signature = RequestHeader.rotateSegments(buildSignedQuery(requestPath, params));

        StringBuilder sb = new StringBuilder();
        // buildQueryString starts with "?", so url is expected to carry no query string of its
        // own.
        sb.append(url)
                .append(buildQueryString(params))
                .append("&sign=").append(signature)

                .append("&downloadChannle=").append(BaseApplication.channel);
        return sb.toString();
    }

    /**
     * @param params parameters of request body
     * @return normalized parameter string
     */
    private static String buildQueryString(Map<String, String> params) {
        StringBuilder qs = new StringBuilder();
        try {
            qs.append("?");
            // Unlike the signature, this keeps empty and null values (null becomes "k="), follows
            // map iteration order and URL-encodes values as UTF-8. For example, {a="x y"} gives
            // "?a=x+y". Keys are not encoded.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                qs.append(entry.getKey())
                        .append("=")
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"))
                        .append("&");
            }
            // An empty map yields just "?".
            if (!params.isEmpty()) {
                qs.deleteCharAt(qs.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qs.toString();

    }
}
