/*
 * Static, null-tolerant string helpers: emptiness and blank checks, regex checks for digit strings
 * and mobile numbers compiled once and shared, Chinese date and weekday labels, and taking a file
 * name from a download address and looking for that file in a directory.
 */
package com.sollelia.jifengqiang.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    // 中国大陆11位手机号
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Needs at least one ASCII digit and nothing else, so an empty string fails.
     */
    private static final Pattern DIGITS_PATTERN = Pattern.compile("^[0-9]+$");
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1; Calendar counts Sunday as 1, which lands on index 0.
     */
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 为null、空串或全是空白字符
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        // An empty string has no characters to test and so counts as blank, like null.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDigits(String str) {
        return str != null && DIGITS_PATTERN.matcher(str).matches();
    }

    public static boolean isMobileNumber(String mobile) {
        // The pattern needs exactly 11 digits, a leading 1 and a second digit from 3 to 9; spaces
        // or a country prefix make it fail.
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    /**
     * 当天日期，如"3月15日"
     */
    public static String getCurrentDate() {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe; the date is in the device's default time zone.
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date());
    }

    /**
     * 星期几，如"星期一"
     */
    public static String getWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Uses the default time zone, so the weekday follows the device's zone, not the zone the
        // Date came from.
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 下载地址最后一段路径作为文件名（去掉?和#之后的部分）
     */
    public static String getApkFileName(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String path = url;
        // The query is cut before the fragment: for "dl/app.apk?v=2#top" the '?' cut leaves
        // "dl/app.apk", no '#' remains, and the text after the last '/' gives "app.apk".
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        // Without any '/' lastIndexOf returns -1 and the whole path is kept; a path ending in '/'
        // gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 目录下是否有名为fileName的文件
     */
    public static boolean containsFileNamed(String dirPath, String fileName) {
        if (isEmpty(dirPath) || isEmpty(fileName)) {
            return false;
        }
        // listFiles returns null when the path is not a readable directory.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            // Only regular files count, and the name must match exactly, case included.
            if (file.isFile() && fileName.equals(file.getName())) {
                return true;
            }
        }
        return false;
    }
}
