/*
 * Reports target query usage as a skill result. It checks that the run context and its start and
 * end times are present, then counts the rows in t_aifs_targetset. When at least one target
 * exists, it sums ftimes in t_aifs_queryrecord for the current year-month and for the inclusive
 * range between the start and end year-months. The result's data holds two name/value maps, and
 * its total count is the range sum. Each query returns one integer through executeSql on the "fi"
 * database route.
 */
package kd.fi.aifs.formplugin.mainpage;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.fatvs.skilldata.ISkillRunnable;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.aifs.util.DateUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.DebugTraceHelper;

public class TargetQueryApi implements ISkillRunnable {

    private static final Log LOG = LogFactory.getLog(TargetQueryApi.class);

    private static DBRoute ROUTE_FI = DBRoute.of("fi");

    @Override
    public SkillRunResult pullData(SkillRunContext runContext) {
        // The context is logged before its null check, so the trace also records null input.
        if (DebugTrace.enable()) {
            LOG.info("TargetQuery pullData param runContext: {}", DebugTraceHelper.toString(runContext));
        }
        if (runContext == null) {
            throw new KDBizException(BosErrorCode.paramError, new Object[]{ResManager.loadKDString("参数为空", "TargetQueryApi_0", "fi-aifs-formplugin", new Object[0])});
        }
        // The result object comes from the context and is filled in and returned, not created
        // here.
        SkillRunResult skillResult = runContext.getSkillResult();
        String skillNum = runContext.getSkillNum();
        Date startTime = runContext.getStartTime();
        Date endTime = runContext.getEndTime();
        if (startTime == null || endTime == null) {
            throw new KDBizException(BosErrorCode.paramError, new Object[]{ResManager.loadKDString("开始时间或截止时间为空", "TargetQueryApi_1", "fi-aifs-formplugin", new Object[0])});
        }
        // These year-month numbers serve as inclusive bounds on fyearmonth in
        // getQueryTimesBetweenYearMonth.
        int startYearMonth = DateUtil.getYearMonth(startTime);
        int endYearMonth = DateUtil.getYearMonth(endTime);
        int targetsTimes = getTargetSize();
        int currentMonthTimes = 0;
        int totalTimes = 0;
        // With no targets, both sum queries are skipped and both counts are reported as 0.
        if (targetsTimes < 1) {
            currentMonthTimes = 0;
            totalTimes = 0;
        } else {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            // Current month as year*100+month; Calendar.MONTH is zero-based, so one is added.
            int yearmonth = year * 100 + month + 1;
            currentMonthTimes = getQueryTimesByYearMonth(yearmonth);
            totalTimes = getQueryTimesBetweenYearMonth(startYearMonth, endYearMonth);
        }
        // Each entry carries a display name, the value as a string, valueType "0" and a fixed
        // number code.
        Map<String, String> currentMonthTimesMap = new HashMap<String, String>();
        currentMonthTimesMap.put("name", ResManager.loadKDString("本月查询次数", "TargetQueryApi_2", "fi-aifs-formplugin", new Object[0]));
        currentMonthTimesMap.put("value", String.valueOf(currentMonthTimes));
        currentMonthTimesMap.put("valueType", "0");
        currentMonthTimesMap.put("number", "bycxcs");
        Map<String, String> targetsTimesMap = new HashMap<String, String>();
        targetsTimesMap.put("name", ResManager.loadKDString("可查询指标数", "TargetQueryApi_3", "fi-aifs-formplugin", new Object[0]));
        targetsTimesMap.put("value", String.valueOf(targetsTimes));
        targetsTimesMap.put("valueType", "0");
        targetsTimesMap.put("number", "kcxzbs");
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        list.add(currentMonthTimesMap);
        list.add(targetsTimesMap);
        skillResult.setData(list);
        skillResult.setDate(startTime);
        skillResult.setSkillNum(skillNum);
        skillResult.setFailCount(0);
        // The total count is the start-to-end range sum, while the current-month sum appears only
        // in the data list.
        skillResult.setTotalCount(totalTimes);
        if (DebugTrace.enable()) {
            LOG.info("TargetQuery pullData skillResult: {}", skillResult.toString());
        }
        return skillResult;
    }

    private int getTargetSize() {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Row count of the target table; an empty table gives 0.
        sqlBuilder.append("select count(1) from  t_aifs_targetset", new Object[0]);
        return executeSql(sqlBuilder);
    }

    private int getQueryTimesBetweenYearMonth(int startYearMonth, int endYearMonth) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // The bounds are bound as parameters, and both ends of the range are included.
        sqlBuilder.append("select sum(ftimes) from t_aifs_queryrecord where ", new Object[0]);
        sqlBuilder.append("fyearmonth >= ?", new Object[]{startYearMonth});
        sqlBuilder.append(" and fyearmonth <= ?", new Object[]{endYearMonth});
        return executeSql(sqlBuilder);
    }

    private int getQueryTimesByYearMonth(int yearmonth) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select sum(ftimes) from t_aifs_queryrecord where ", new Object[0]);
        sqlBuilder.append("fyearmonth = ? ", new Object[]{yearmonth});
        return executeSql(sqlBuilder);
    }

    /**
     * Returns the first column of the first row. A sum over no matching rows is SQL NULL, and
     * ResultSet.getInt returns 0 for NULL, so empty months count as 0.
     */
    private int executeSql(SqlBuilder sqlBuilder) {
        return DB.query(ROUTE_FI, sqlBuilder, new ResultSetHandler<Integer>() {
            public Integer handle(ResultSet rs) throws Exception {
                rs.next();
                return rs.getInt(1);
            }
        });
    }
}
