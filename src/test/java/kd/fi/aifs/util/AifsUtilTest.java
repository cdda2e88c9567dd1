/*
 * Tests that getIntByString reads plain digits and Chinese numerals, such as 二十三 as 23 and 二〇二四年
 * as 2024, and drops the endings 年, 月 and 月份.
 */
package kd.fi.aifs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AifsUtilTest {

    @Test
    void readsDigitsAndChineseNumerals() {
        String[] texts = {"2024", "2024年", "3月", "3月份", "三月", "十月", "十二月", "二十三", "二〇二四年"};
        int[] numbers = {2024, 2024, 3, 3, 3, 10, 12, 23, 2024};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(numbers[i], AifsUtil.getIntByString(texts[i]), texts[i]);
        }
        // Words such as 本年 throw NumberFormatException.
        assertThrows(NumberFormatException.class, () -> AifsUtil.getIntByString("本年"));
    }
}
