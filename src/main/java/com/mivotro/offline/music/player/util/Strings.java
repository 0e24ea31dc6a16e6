/*
 * Emptiness check that accepts null; a string of only spaces counts as not empty.
 */
package com.mivotro.offline.music.player.util;

/**
 *
 * 字符串工具
 *
 */
public class Strings {

    // null 或长度为 0
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
