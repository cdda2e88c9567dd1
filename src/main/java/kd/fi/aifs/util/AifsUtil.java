/*
 * Turns the number written in a year or month text into an int, reading Arabic digits first and
 * Chinese numerals only when the text has none.
 */
package kd.fi.aifs.util;

public class AifsUtil {

    /**
     * Each character's index is its digit value, so indexOf gives 0 for 〇 up to 9 for 九.
     */
    private static final String DIGITS = "〇一二三四五六七八九";

    /**
     * The number in a text such as "2024", "2024年", "3月份", "三月", "十二月" or "二〇二四年":
     * the first run of digits, else the Chinese numerals. Throws NumberFormatException when the
     * text holds no number.
     */
    public static int getIntByString(String text) {
        // A null text fails with the same exception type as a text with no number, so callers
        // handle a single failure.
        if (text == null) {
            throw new NumberFormatException("no number in: null");
        }
        StringBuilder digits = new StringBuilder();
        StringBuilder numerals = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (digits.length() > 0) {
                break;
            } else if (DIGITS.indexOf(c) >= 0 || c == '零' || c == '十' || c == '两') {
                // 零 and 两 are rewritten as 〇 and 二 so the later indexOf lookups find them. Any
                // other character is skipped.
                numerals.append(c == '零' ? '〇' : c == '两' ? '二' : c);
            }
        }
        if (digits.length() > 0) {
            return Integer.parseInt(digits.toString());
        }
        if (numerals.length() == 0) {
            throw new NumberFormatException("no number in: " + text);
        }
        String chinese = numerals.toString();
        // Only the first 十 counts: "十二" gives 1*10+2 = 12, "二十" gives 20 and "十" alone gives 10.
        int ten = chinese.indexOf('十');
        if (ten >= 0) {
            int tens = ten == 0 ? 1 : DIGITS.indexOf(chinese.charAt(ten - 1));
            int units = ten == chinese.length() - 1 ? 0 : DIGITS.indexOf(chinese.charAt(ten + 1));
            return tens * 10 + units;
        }
        // Without 十 the numerals are read digit by digit, so "二〇二四" gives 2024.
        int value = 0;
        for (char c : chinese.toCharArray()) {
            value = value * 10 + DIGITS.indexOf(c);
        }
        return value;
    }
}
