package com.lemon.faceu.sdk.utils;

/**
 * Text checks that take null.
 */
public class TextUtil {

    public static boolean isEmpty(CharSequence s) {
        return StringUtils.isEmpty(s);
    }
}
