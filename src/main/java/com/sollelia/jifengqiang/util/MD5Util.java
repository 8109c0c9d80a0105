/*
 * Hashes strings with MessageDigest and turns the digest into hexadecimal text. The variants
 * differ in how they turn bytes into hex: manual masking, String.format, BigInteger, a lookup
 * table, or the 0x100 trick in md5. xorChars XORs each character with a fixed key, so applying it
 * twice gives back the original string. Each method builds its own MessageDigest, so the methods
 * share no state.
 */
package com.sollelia.jifengqiang.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String digestHex(String src) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            // Callers get an empty string, not an exception, when the digest cannot be obtained.
            return "";
        }
        byte[] byteArray = src.getBytes(Charset.forName("UTF-8"));

        byte[] digestBytes = md.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < digestBytes.length; i++) {
            // Masking turns the signed byte into 0..255, e.g. -1 becomes 255 and prints as ff.
            int val = digestBytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static String xorChars(String src) {
        char[] ch = src.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            // XOR with the same value undoes itself, e.g. 'a' (97) becomes 21, and 21 becomes 97
            // again.
            ch[i] = (char) (ch[i] ^ (char) 116);
        }
        return new String(ch);
    }

    public static void main(String[] args) {
        digestHexChars("");
        System.out.println("" + digestHexChars(""));
    }

    public static String digestFormatted(String[] args) {
        // Only args[0] is hashed, so args needs at least one element. getBytes() below uses the
        // platform default charset, unlike digestHex and md5, which encode UTF-8, so non-ASCII
        // input may hash differently.
        String str = args[0];
        StringBuffer buffer = null;
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(str.getBytes());                                                        //指定对哪个字符串进行加密
            byte[] bytes = md.digest();

            // 格式化字符串
            buffer = new StringBuffer();
            for (byte b : bytes) {
                buffer.append(String.format("", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    public static String digestBigInteger(String str) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(str.getBytes());
            // Signum 1 reads the digest as a positive number, so a first byte with its top bit set
            // does not make the value negative.
            BigInteger bi = new BigInteger(1, md.digest());
            // Zero-padding to twice the digest length restores leading zeros that BigInteger
            // drops, e.g. a 16-byte digest uses %032x.
            result = String.format("%0" + md.getDigestLength() * 2 + "x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String digestHexChars(String data) {
        char[] hexDigits = {};
        String digestText = null;
        try {
            byte[] bytes = data.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            int length = digest.length;
            char[] hexChars = new char[length * 2];
            int k = 0;
            for (byte b : digest) {
                // b is sign-extended to int before the shift, and & 0xf keeps only the high
                // nibble, e.g. b = -1 gives index 15.
                hexChars[k++] = hexDigits[b >>> 4 & 0xf];
                hexChars[k++] = hexDigits[b & 0xf];
            }
            digestText = new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when hashing fails, since the exception is only printed.
        return digestText;
    }

    /**
     * The MD5 digest of the UTF-8 bytes of str as 32 lowercase hex digits.
     */
    public static String md5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // OR-ing in 0x100 forces three hex digits, so substring(1) keeps two with any
                // leading zero, e.g. byte 0x0a gives 10a and then 0a.
                hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
