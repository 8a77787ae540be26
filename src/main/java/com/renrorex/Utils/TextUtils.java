package com.renrorex.Utils;

import android.util.Patterns;

/**
 * Text checks used in place of android.text.TextUtils.
 */
public class TextUtils {

    /** True for null, blank text, or the text "null" (what a null becomes once stored as text). */
    public static boolean isNullOrEmpty(CharSequence text) {
        if (text == null) return true;
        String value = text.toString().trim();
        return value.length() == 0 || value.equalsIgnoreCase("null");
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for a web address, with or without its http(s):// scheme. */
    public static boolean isValidWebUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.length() == 0) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
