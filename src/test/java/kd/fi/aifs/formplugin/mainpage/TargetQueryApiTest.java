/*
 * Calls TargetQueryApi.pullData with a skill context of code, start date and end date, and checks
 * the figures it returns from the sample data. The data list holds the month's query count first
 * and the indicator count second. The total counts the queries in the given range.
 */
package kd.fi.aifs.formplugin.mainpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.fi.aifs.Sample;

/** Job 19: the skill data of the target queries. */
class TargetQueryApiTest {

    @BeforeEach
    void start() {
        Sample.start();
    }

    /**
     * Steps back by calendar months from now, so the start date crosses month and year ends
     * correctly.
     */
    private static Date monthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        return c.getTime();
    }

    @Test
    void givesThisMonthsQueriesTheIndicatorCountAndTheRangedTotal() {
        SkillRunResult result = new TargetQueryApi().pullData(new SkillRunContext("aifs01", monthsAgo(1), new Date()));
        List<?> data = result.getData();
        // Eleven queries fall in this month and fifteen from a month ago up to now, while a range
        // from now to now still gives eleven.
        assertEquals("11", ((Map<?, ?>) data.get(0)).get("value"));
        assertEquals("4", ((Map<?, ?>) data.get(1)).get("value"));
        assertEquals(15, result.getTotalCount());
        assertEquals(11, new TargetQueryApi().pullData(new SkillRunContext("aifs01", new Date(), new Date())).getTotalCount());
    }

    @Test
    void withoutTargetsNothingIsCountedAndARangeNeedsBothEnds() {
        DB.update("DELETE FROM t_aifs_targetset_asstacttype", List.of());
        DB.update("DELETE FROM t_aifs_targetset", List.of());
        SkillRunResult result = new TargetQueryApi().pullData(new SkillRunContext("aifs01", monthsAgo(1), new Date()));
        assertEquals("0", ((Map<?, ?>) result.getData().get(0)).get("value"));
        assertEquals(0, result.getTotalCount());
        // A null start date is rejected with a KDBizException before anything is counted.
        assertEquals("开始时间或截止时间为空",
                assertThrows(KDBizException.class, () -> new TargetQueryApi().pullData(new SkillRunContext("aifs01", null, new Date()))).getMessage());
    }
}
