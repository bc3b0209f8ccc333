// Stand-in for the framework's Utils (cn.cerc.db.core): the helpers the mall calls, written from its callers.
package cn.cerc.db.core;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.concurrent.ThreadLocalRandom;

public class Utils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static int strToIntDef(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Part of a text, from a 1-based start, at most len characters. */
    public static String copy(String text, int start, int len) {
        if (text == null || start < 1 || len <= 0 || start > text.length())
            return "";
        return text.substring(start - 1, Math.min(text.length(), start - 1 + len));
    }

    public static String intToStr(int value) {
        return String.valueOf(value);
    }

    public static String formatFloat(String pattern, double value) {
        return new DecimalFormat(pattern).format(value);
    }

    /** A random number from 0 to bound - 1. */
    public static int random(int bound) {
        return bound <= 0 ? 0 : ThreadLocalRandom.current().nextInt(bound);
    }

    public static String encode(String text, String charset) {
        return URLEncoder.encode(text == null ? "" : text, Charset.forName(charset));
    }

    /** Makes a text safe to stand inside a quoted SQL or script string. */
    public static String safeString(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("'", "''");
    }

    public static double roundTo(double value, int scale) {
        return Math.round(value * Math.pow(10, -scale)) / Math.pow(10, -scale);
    }
}
