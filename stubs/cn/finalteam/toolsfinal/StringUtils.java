// Stand-in for toolsfinal's string helpers (cn.finalteam.toolsfinal.StringUtils).
package cn.finalteam.toolsfinal;

public class StringUtils {
    /** True for null and for text with nothing but whitespace (the app stores " " for "no number"). */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }
}
