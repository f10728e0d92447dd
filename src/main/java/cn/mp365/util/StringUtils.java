/*
 * Blank means null or only the characters that trim() removes, so " " and "\t" both count as
 * blank.
 */
package cn.mp365.util;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
