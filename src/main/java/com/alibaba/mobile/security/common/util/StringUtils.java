/*
 * Small string helpers: human-readable byte sizes, random alphanumeric strings, a regex test for
 * http and https URLs, and a String.format wrapper that falls back to the raw template on error.
 */
package com.alibaba.mobile.security.common.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用字符串工具类
 */
public class StringUtils {
	/**
     * 数据单位格式化函数
     */
    public static String formatSize(long size) {
        // Thresholds are powers of 1024. For example, 1536 gives 1536/1024 = 1.5, shown as
        // "1.5KB", while 1023 stays "1023B". A negative size also takes the first branch, so -5
        // gives "-5B".
        return size < 1024 ? size + "B" : (size < 1024 * 1024) ? (new DecimalFormat("#.0").format((float) size / 1024) + "KB")
                : (size < 1024 * 1024 * 1024) ? (new DecimalFormat("#.0").format((float) size / (1024 * 1024)) + "MB") : (new DecimalFormat("#.0")
                        .format((float) size / (1024 * 1024 * 1024)) + "GB");
    }
    /**
     * 随机产生指定长度的字符串, [A-Za-z0-9]
     * 
     * @param length 随机字符串的长度
     * @return 随机产生的字符串
     */
    public static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int len = str.length();
        Random random = new Random();
        StringBuffer sb = new StringBuffer();

        // A length of zero or less skips the loop and returns an empty string.
        for (int i = 0; i < length; ++i) {
            sb.append(str.charAt(random.nextInt(len)));
        }

        return sb.toString();
    }
    
	public static boolean isValidUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		return matches2("http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?", url);
	}
	
	public static String safeFormat(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (Exception t) {
            // Any formatting error, such as a %d with no argument, returns the template unchanged.
            // A null format throws inside String.format and is caught too, so null comes back.
            return format;
        }
    }
	
	private static boolean matches2(String regularExpression, String source) {
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(regularExpression);
        Matcher m = p.matcher(source);
        return m.matches();
    }
}
