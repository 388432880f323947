/*
 * Small string helpers: a blank test, a display width that counts some characters as two, and
 * whitespace removal.
 */
package com.jy.base.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isBlank(String str) {
        // trim() drops leading and trailing chars up to U+0020, so "  \t" counts as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Each char in the range U+4E00 to U+9FA5 counts 2 and any other char counts 1, so "ab中" gives
     * 4; null or "" gives 0.
     */
    public static int getDisplayLength(CharSequence string) {
        String regex = "[\u4e00-\u9fa5]"; //双字节的正则表达式
        int len = 0;
        if (string != null && !"".equals(string)) {
            Pattern p = Pattern.compile(regex);
            for (int i = 0; i < string.length(); i++) {
                Matcher m = p.matcher("" + string.charAt(i));

                if (m.matches()) {
                    len += 2;
                } else {
                    len += 1;
                }
            }
        }

        return len;
    }

    public static String removeWhitespace(String str) {
        String dest = "";
        if (str != null) {
            // The \s* branch also matches the empty string, and replaceAll removes every
            // whitespace char: "a b\tc" becomes "abc", and null gives "".
            Pattern p = Pattern.compile("\\s*|\t|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

}
