package com.book.trueway.chinatw.util;

/**
 * Writes a dose number in Chinese numerals for "第…次": "1" gives "一", "10" gives "十",
 * "12" gives "十二", "20" gives "二十". Text that is not a number from 0 to 99 comes back as given.
 */
public class TextUntil {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static String toChinese(String number) {
        int n;
        try {
            n = Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return number;
        }
        if (n < 0 || n > 99) {
            return number;
        }
        if (n < 10) {
            return DIGITS[n];
        }
        int tens = n / 10;
        int ones = n % 10;
        String text = (tens == 1 ? "" : DIGITS[tens]) + "十";
        if (ones != 0) {
            text += DIGITS[ones];
        }
        return text;
    }
}
