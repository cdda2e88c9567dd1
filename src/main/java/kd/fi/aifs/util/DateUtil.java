package kd.fi.aifs.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * The year and month of a date as yyyymm, e.g. 2024-03-15 gives 202403.
     */
    public static int getYearMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH counts from 0, so March is 2 and gets +1; the default time zone applies.
        return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
    }
}
