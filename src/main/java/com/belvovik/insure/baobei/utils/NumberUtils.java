/*
 * Rounds numeric strings to one decimal place for display.
 */
package com.belvovik.insure.baobei.utils;

import java.util.Locale;

/**
 * 数字格式化
 */
public class NumberUtils {

    /**
     * 保留一位小数，如 "12.345" 得 "12.3"；不是数字时原样返回
     */
    public static String format(String number) {
        try {
            // Locale.US forces a dot as the decimal separator; a null input throws
            // NullPointerException here and is returned as null.
            return String.format(Locale.US, "%.1f", Double.parseDouble(number));
        } catch (NumberFormatException | NullPointerException e) {
            return number;
        }
    }
}
