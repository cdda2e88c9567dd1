/*
 * Checks, against the sample data, how PaserAiCommand answers an indicator question given as a map
 * of target name, org name and optional year, period and dimension keys. Most tests build the map
 * with params and call doCommand. They read the reply either as a number card, flattened by card
 * into label-to-text pairs, or as a KDBizException whose text aifsError strips of its AIFS marker.
 * Other tests call single helpers of the command. Several tests first rewrite rows with DB.update
 * or log in another user, so each one relies on Sample.start running before it.
 */
package kd.fi.aifs.formplugin.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.aifs.Sample;
import kd.fi.aifs.common.model.NumberCardModel;
import kd.fi.aifs.common.model.ResponseModel;
import kd.fi.aifs.common.model.SelectsModel;

/** Job 11: the AI indicator query, and the rules it rests on. */
class PaserAiCommandTest {

    private final PaserAiCommand command = new PaserAiCommand();

    @BeforeEach
    void start() {
        Sample.start();
    }

    /**
     * Extra arguments are read as key, value pairs after the two fixed keys; an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps the later value.
     */
    private static Map<String, Object> params(String target, String org, String... more) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetname", target);
        params.put("orgname", org);
        for (int i = 0; i < more.length; i += 2) {
            params.put(more[i], more[i + 1]);
        }
        return params;
    }

    /**
     * Numeral and ratio details go into one map, so a whole card can be compared with Map.of. A
     * reply that is not a card fails the cast, and two details with the same label make toMap
     * throw IllegalStateException.
     */
    private static Map<String, String> card(Object reply) {
        NumberCardModel card = (NumberCardModel) reply;
        List<NumberCardModel.CardDetail> details = new ArrayList<>(card.getNumeralDetail());
        details.addAll(card.getRatioDetail());
        return details.stream().collect(Collectors.toMap(NumberCardModel.CardDetail::getName, NumberCardModel.CardDetail::getValue));
    }

    /**
     * For example, "AIFS年份格式错误" comes back as "年份格式错误".
     */
    private String aifsError(Map<String, Object> params) {
        String message = assertThrows(KDBizException.class, () -> command.doCommand(params)).getMessage();
        assertTrue(message.startsWith("AIFS"), message);
        return message.substring(4);
    }

    @Test
    void theCommandIsRefusedWithoutLicence() {
        // Runs through the host's invoke, which calls doAICommand. The other tests call doCommand
        // directly under the same setup and get answers, so this refusal happens outside
        // doCommand.
        KDBizException refused = assertThrows(KDBizException.class,
                () -> AbstractBillWebApiPlugin.invoke(PaserAiCommand.class, params("营业收入", "总部")));
        assertTrue(refused.getMessage().contains("PRO_AIFS"));
    }

    @Test
    void aLedgerTargetGivesANumberCardAndIsRecorded() {
        Map<String, String> card = card(command.doCommand(params("营业收入", "总部")));
        assertEquals(Map.of("实际数", "¥150千元", "余额", "¥1,150千元", "同比", "50.00%", "环比", "25.00%"), card);
        DynamicObject record = QueryServiceHelper.queryOne("aifs_queryrecord", "times",
                new QFilter[]{new QFilter("name", "=", "营业收入"), new QFilter("creator", "=", 1L), new QFilter("yearmonth", "=", Sample.yearMonth(0))});
        assertEquals(6, record.getInt("times"));
    }

    @Test
    void aFirstQueryIsInsertedThenCounted() {
        // A count of 2 on the row for creator 3 shows that the second call added to the row the
        // first call inserted.
        command.recordQueryInformation(3L, 202001, "库存现金");
        command.recordQueryInformation(3L, 202001, "库存现金");
        DynamicObject record = QueryServiceHelper.queryOne("aifs_queryrecord", "times,createtime", new QFilter[]{new QFilter("creator", "=", 3L)});
        assertEquals(2, record.getInt("times"));
    }

    @Test
    void aReportTargetGivesANumberCardFromReportData() {
        Map<String, String> card = card(command.doCommand(params("合并营业收入", "总部")));
        assertEquals(Map.of("实际数", "¥500千元", "余额", "¥2,000千元", "年增长率", "25.00%", "同比", "100.00%", "环比", "25.00%"), card);
    }

    @Test
    void aReportTargetWithoutAnAccrualMemberShowsItsBalanceOnly() {
        // Without the accrual member, the actual amount and every ratio drop out of the card.
        DB.update("UPDATE t_aifs_targetset SET freportaccrual = NULL WHERE fid = 2003", List.of());
        assertEquals(Map.of("余额", "¥2,000千元"), card(command.doCommand(params("合并营业收入", "总部"))));
    }

    @Test
    void aReportTargetChecksThePermissionOfTheOrgOfThatName() {
        // The same user gets a different error for each org, so the check follows the org named in
        // the question.
        DB.update("UPDATE t_bcm_entitymembertree SET fstoragetype = '1' WHERE fid = 1302", List.of());
        RequestContext.login(2L, "李四", 102L);
        assertTrue(aifsError(params("合并营业收入", "上海公司")).startsWith("你要看的组织还没数据咧"));
        assertTrue(aifsError(params("合并营业收入", "总部")).contains("未配置该核算主体"));
    }

    @Test
    void dimensionValuesGiveChoicesOrNarrowTheCard() {
        Map<String, Object> east = params("营业收入", "总部", "asstactType", "客户");
        HashMap<String, Object> value = new HashMap<>(Map.of("value", "华东客户"));
        east.put("asstactMsg", value);
        // 华东客户 matches two customers, so the reply is a selects list rather than a card; the
        // values are sorted so the test does not depend on the command's order.
        ResponseModel choices = (ResponseModel) command.doCommand(east);
        assertEquals("selects", choices.getType());
        assertEquals(List.of("831", "833"), ((SelectsModel) choices.getData()).getItems().stream().map(SelectsModel.SelectItem::getValue).sorted().collect(Collectors.toList()));

        Map<String, Object> north = params("营业收入", "总部", "asstactType", "客户");
        north.put("asstactMsg", new HashMap<>(Map.of("value", "华北客户")));
        // A single match gives a card; its 同比 of "100%" has the same form as the fallback in
        // aZeroComparisonAmountGivesOneHundred.
        assertEquals(Map.of("实际数", "¥50千元", "余额", "¥450千元", "同比", "100%", "环比", "25.00%"), card(command.doCommand(north)));

        Map<String, Object> project = params("营业收入", "总部", "asstactType", "辅助资料_项目");
        project.put("asstactMsg", new HashMap<>(Map.of("value", "一号项目")));
        assertEquals("¥150千元", card(command.doCommand(project)).get("实际数"));
    }

    @Test
    void userFacingErrorsCarryTheAifsMarker() {
        assertEquals("对不起，您未配置该指标，请配置后再查询", aifsError(params("无此指标", "总部")));
        assertTrue(aifsError(params("旧指标", "总部")).startsWith("你要看的这项指标还未开启"));
        assertTrue(aifsError(params("营业收入", "无此组织")).startsWith("你要看的该组织尚无数据"));
        assertTrue(aifsError(params("合并营业收入", "总部", "asstactType", "客户")).contains("报表系统取数"));
        assertTrue(aifsError(params("营业收入", "总部", "asstactType", "币种")).contains("未配置核算维度"));
        assertEquals("对不起，您未启用该报表期间", aifsError(params("合并营业收入", "总部", "period", "13月")));
        assertEquals("对不起，您未启用该报表财年", aifsError(params("合并营业收入", "总部", "year", "1999")));
        // The same year 1999 gives the report target the fiscal-year error but gives 营业收入 the
        // no-data error, so the two targets check the year differently.
        assertTrue(aifsError(params("营业收入", "总部", "year", "1999")).startsWith("你要看的组织还没数据咧"));
        RequestContext.login(2L, "李四", 102L);
        assertTrue(aifsError(params("营业收入", "总部")).contains("未配置该核算主体"));
    }

    @Test
    void permissionIsAllOrgsOrTheListedOnes() {
        // Under "1" the check passes for org 104, while under "2" it passes for 102 and fails for
        // 101, so only "2" is shown to depend on the org id.
        assertTrue(command.ifPermOrg("1", "401", 104L));
        assertTrue(command.ifPermOrg("2", "401", 102L));
        assertTrue(!command.ifPermOrg("2", "401", 101L));
        assertTrue(command.isMultiOrg("1"));
        RequestContext.login(2L, "李四", 102L);
        assertTrue(!command.isMultiOrg("2"), "李四 holds one org in gl");
    }

    @Test
    void checkTypeAddsTheRatiosEachCodeAsks() {
        // The code works as bits after 余额 and 实际数: 1 adds 同比增长, 2 adds 环比增长 and 4 adds 年增长率,
        // listed in the order 年增长率, 同比增长, 环比增长. For example, 5 = 4 + 1 gives 年增长率,同比增长.
        String[] expected = {"", "同比增长", "环比增长", "年增长率", "同比增长,环比增长", "年增长率,同比增长", "年增长率,环比增长", "年增长率,同比增长,环比增长"};
        for (int code = 0; code < 8; code++) {
            List<String> types = command.checkType(String.valueOf(code));
            assertEquals(List.of("余额", "实际数"), types.subList(0, 2));
            assertEquals(expected[code], String.join(",", types.subList(2, types.size())), "code " + code);
        }
    }

    @Test
    void getRateComparesTwoPeriodsOrFallsBack() {
        Map<String, Object> prop = new HashMap<>(Map.of("numbersource", "1", "fetchType", "2", "entity", "101",
                "accountfield", 902L, "currencyfield", 601L));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // This month against the same month a year earlier gives 50.00. A comparison in 1990, with
        // no amount there, falls back to 100, and with no current amount the result is null.
        assertEquals(new BigDecimal("50.00"), command.getRate(prop, "1", year, month, year - 1, month));
        assertEquals(new BigDecimal(100), command.getRate(prop, "1", year, month, 1990, 1));
        assertNull(command.getRate(prop, "1", 1990, 1, 1990, 2));
        assertNull(command.getRate(prop, "1", 1990, 1, year, month), "no current value");
    }

    @Test
    void aZeroComparisonAmountGivesOneHundred() {
        // A zero comparison amount gives 100% instead of a division, and 环比 keeps its 25.00%, so
        // row 1007 feeds only 同比.
        DB.update("UPDATE t_gl_balance SET fperiodcredit = 0 WHERE fid = 1007", List.of());
        Map<String, String> card = card(command.doCommand(params("营业收入", "总部")));
        assertEquals("100%", card.get("同比"));
        assertEquals("25.00%", card.get("环比"));
    }

    @Test
    void monthOnMonthOfJanuaryComparesWithLastDecember() {
        // These rows use the same org, account and currency as getRate's map. 环比 for January
        // reaches back to December 2019, giving (3000 - 2000) / 2000 = 50.00%, while 同比 falls back
        // to 100%.
        DB.update("INSERT INTO t_gl_balance (fid, forg, faccount, fcurrency, fyear, fperiod, fperiodcredit, fendbalance) VALUES "
                + "(9001, 101, 902, 601, 2020, 1, 3000, 9000), (9002, 101, 902, 601, 2019, 12, 2000, 6000)", List.of());
        Map<String, String> card = card(command.doCommand(params("营业收入", "总部", "year", "2020", "period", "1月")));
        assertEquals("50.00%", card.get("环比"));
        assertEquals("100%", card.get("同比"));
    }

    @Test
    void yearAndPeriodWordsAreRelativeToToday() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        assertEquals(List.of(year, month), List.of(command.matchYearAndPeriod(null, null)[0], command.matchYearAndPeriod("今年", "本月")[1]));
        assertEquals(year - 3, command.matchYearAndPeriod("大前年", "三月")[0]);
        int[] lastMonth = command.matchYearAndPeriod("去年", "上个月");
        // 上个月 counts back from the resolved year, not from today's: in January of year Y, 去年 gives
        // Y - 1 and 上个月 gives December of Y - 2.
        assertEquals(month == 1 ? List.of(year - 2, 12) : List.of(year - 1, month - 1), List.of(lastMonth[0], lastMonth[1]));
        int[] spelled = command.matchYearAndPeriod("二〇二四年", "十二月份");
        assertEquals(List.of(2024, 12), List.of(spelled[0], spelled[1]));
        assertEquals("AIFS年份格式错误", assertThrows(KDBizException.class, () -> command.matchYearAndPeriod("某年", null)).getMessage());
        assertEquals("AIFS月份格式错误", assertThrows(KDBizException.class, () -> command.matchYearAndPeriod(null, "某月")).getMessage());
    }

    @Test
    void changeDataDisplayShowsThousands() {
        // Amounts are shown in thousands: 999.99 / 1000 = 0.99999 rounds to 1, 500 gives 0.5 with
        // its fraction kept, and 1234567 / 1000 = 1234.567 rounds to 1235 with a grouping comma.
        assertEquals("1千元", command.changeDataDisplay(new BigDecimal("999.99")));
        assertEquals("0.5千元", command.changeDataDisplay(new BigDecimal("500")));
        assertEquals("1,235千元", command.changeDataDisplay(new BigDecimal("1234567")));
    }
}
