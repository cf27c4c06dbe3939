/*
 * Turns a month, day, hour and five-minute slot, mixed with an integer key, into a six-digit code,
 * and produces three such codes for the slots around the current time. The private method does the
 * digit arithmetic, and the public one supplies the date fields.
 */
package com.seltevik.smartims.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 这里是用来生成动态密码的
 */

public class PasswordUtil {

    /**
     * Example: month 3, day 5, hour 14, minute 37 gives "0305" = 305, octal 461, k = 461+1000+1435
     * = 2896, minOctal = 43 (35 in octal), ap = "3244", aq = "2896", so apa = "5244" and aqa =
     * "28136".
     */
    private static String generatePassword(int month, int day, int hour, int minute, int key) {
        String m = (month < 10) ? ("0" + month) : (month + "");
        String d = (day < 10) ? ("0" + day) : (day + "");
        String h = (hour < 10) ? ("0" + hour) : (hour + "");
        // Rounds down to the start of a five-minute slot (37 becomes 35), so every minute inside
        // one slot yields the same code.
        minute = (minute / 5) * 5;
        String min = minute < 10 ? ("0" + minute) : (minute + "");

        // k is at least 1000, so aq has at least four digits, and ap is larger still, which is
        // what the four-step loop indexes.
        int k = Integer.parseInt(Integer.toOctalString(Integer.parseInt(m + d))) + 1000 + Integer.parseInt(h + min);
        int minOctal = Integer.parseInt(Integer.toOctalString(Integer.parseInt(min)));

        char[] ap = String.valueOf(Integer.parseInt(m + d) + k + minOctal).toCharArray();
        char[] aq = String.valueOf(k).toCharArray();

        StringBuilder apa = new StringBuilder();
        StringBuilder aqa = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Subtracting 48 turns a digit char into its value, and subtracting 96 from two digit
            // chars gives the sum of their values. A char's parity matches its digit's, so odd
            // digits become a sum that may have two digits.
            apa.append((ap[i] % 2 == 1) ? (ap[i] + aq[i] - 96) : ((ap[i]) - 48));
            aqa.append((aq[i] % 2 == 1) ? (ap[i] + aq[i] - 96) : ((aq[i]) - 48));
        }
        long apInt = Long.parseLong(apa.toString() + aqa.toString());
        apInt += key * Integer.parseInt(Integer.toOctalString(key));
        String apString = String.valueOf(apInt);
        // Keeps only the last six digits of the combined number as the code.
        return apString.substring(apString.length() - 6, apString.length());
    }

    @SuppressLint("SimpleDateFormat")
    public static String[] generatePasswords(int key) {
        String[] passwords = new String[3];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Offsets of -5, 0 and +5 minutes give the previous, current and next slot at indexes
            // 0, 1 and 2; only the month, day, hour and minute fields are used, in the formatter's
            // default time zone.
            String[] dateParts = (dateFormat.format(new Date(now + (i - 1) * 1000 * 5 * 60))).split("-");
            String password = generatePassword(Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[3]), Integer.parseInt(dateParts[4]), key);
            passwords[i] = password;
        }
        return passwords;
    }


}
