package com.sollelia.jifengqiang.util;

import static org.junit.Assert.assertEquals;

import com.sollelia.jifengqiang.common.BaseApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilTest {

    @Test
    public void appendSignatureSignsPathAndSortedNonEmptyParams() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put("a", "1");
        params.put("c", "");
        String url = "http://127.0.0.1:8080/api/v1/goods";
        byte[] digest = MessageDigest.getInstance("MD5").digest("/api/v1/goods?a=1&b=x y".getBytes("UTF-8"));
        String md5 = String.format("%032x", new BigInteger(1, digest));
        // the first 6 and the last 3 characters change places
        String sign = md5.substring(29) + md5.substring(6, 29) + md5.substring(0, 6);
        assertEquals(url + "?b=x+y&a=1&c=&sign=" + sign + "&downloadChannle=" + BaseApplication.channel,
                SignatureUtil.appendSignature(url, params));
    }

    @Test
    public void encryptDesIsBase64OfDesWithTheFirst8KeyBytes() throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("12345678".getBytes("UTF-8"), "DES"));
        String expected = Base64.getEncoder().encodeToString(cipher.doFinal("签名 data".getBytes("UTF-8")));
        assertEquals(expected, SignatureUtil.encryptDes("签名 data", "12345678xyz"));
        assertEquals("", SignatureUtil.encryptDes("data", "1234"));
    }
}
