package com.seltevik.framelibrary.util;

import java.util.Random;

public class StringUtil {

    private static final Random RANDOM = new Random();

    /**
     * True for a non-null, non-empty string.
     */
    public static boolean isStringValid(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * True with a probability of percent/100: 0 never, 100 always.
     */
    public static boolean getAdRandom(int percent) {
        return RANDOM.nextInt(100) < percent;
    }
}
