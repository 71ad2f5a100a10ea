/*
 * Small static string helpers: a null-or-empty test, accent stripping and a null-tolerant equality
 * check.
 */
package com.milavia.blockbattle.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class StringUtils {
    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String removeAccent(String inputString) {
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // deletes, so "é" becomes "e"; đ and Đ have no such decomposition and are replaced
        // explicitly.
        String newStr = Normalizer.normalize(inputString, Normalizer.Form.NFD);
        Pattern patternDiacriticalMarks = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return patternDiacriticalMarks.matcher(newStr).replaceAll("").replace("đ", "d").replace("Đ", "D");
    }

    public static boolean isEqual(CharSequence str1, CharSequence str2) {
        // Two nulls compare equal; a null never equals a non-null value.
        return str1 != null ? str1.equals(str2) : str2 == null;
    }
}
