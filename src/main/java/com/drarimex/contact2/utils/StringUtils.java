/*
 * String helpers for capitalising text and for UTF-8 URL encoding and decoding.
 */
package com.drarimex.contact2.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtils {

    /** First letter upper case, the rest unchanged. */
    public static String capitalize(String s) {
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** Each space-separated word gets an upper-case first letter. */
    public static String capitalizeWords(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        boolean start = true;
        for (char c : s.toCharArray()) {
            sb.append(start ? Character.toUpperCase(c) : c);
            // Only a space starts a new word, so "ann marie-claire" becomes "Ann Marie-claire".
            start = c == ' ';
        }
        return sb.toString();
    }

    /** UTF-8 URL decoding; text that does not decode is returned unchanged. */
    public static String decodeUrl(String s) {
        try {
            // "a+b%20c" decodes to "a b c"; malformed input such as "%zz" throws
            // IllegalArgumentException, which is caught below.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String encodeUrl(String s) {
        try {
            // Spaces become "+" and "@" becomes "%40".
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
