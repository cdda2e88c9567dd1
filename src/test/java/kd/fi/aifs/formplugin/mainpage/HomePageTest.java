/*
 * Opens the AI home page aifs_mainpage with the sample data and checks its top-target field and
 * its three child forms: the header, the rank chart and the hot target grid. Children are found by
 * form id, and labels are read through their Label controls. Several tests edit the store with
 * DB.update before opening. Each expectation therefore holds only for the fresh data that start
 * loads before every test.
 */
package kd.fi.aifs.formplugin.mainpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.form.FormView;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.control.Label;
import kd.fi.aifs.Sample;

/** Jobs 7 to 10: the AI home page and its three child forms. */
class HomePageTest {

    @BeforeEach
    void start() {
        Sample.start();
    }

    /**
     * Throws when the home page has no child with that form id, failing the test at once.
     */
    private static FormView child(FormView home, String formId) {
        return home.getChildren().stream().filter(c -> c.getFormId().equals(formId)).findFirst().orElseThrow();
    }

    private static String label(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    @Test
    void topTargetHoldsTheUsersMostQueriedTargetsOfThisMonth() {
        FormView home = FormView.open("aifs_mainpage", null);
        // The top targets are a JSON array string, in the same order the rank chart counts as 5, 3
        // and 2.
        assertEquals("[\"营业收入\",\"库存现金\",\"合并营业收入\"]", home.getModel().getValue("toptarget"));
    }

    @Test
    void headerGreetsAndCountsAndItsButtonsOpenTheTargetBillAndList() {
        FormView head = child(FormView.open("aifs_mainpage", null), "aifs_mainpagehead");
        assertEquals("张三，你好！ 已经为你服务", label(head, "namelab"));
        assertEquals("30", label(head, "labelap"));
        // Four targets, ten queries this month and fourteen in all, as counted from the sample
        // data.
        assertEquals("4 个", label(head, "tar_number_lab"));
        assertEquals("10 次", label(head, "mon_times_lab"));
        assertEquals("14 次", label(head, "total_times_lab"));

        head.click("addtarget");
        head.click("targetlist");
        // Shown forms keep the click order, so index 0 is the bill and index 1 the list. The list
        // comes back cancelled by its own plug-in.
        assertEquals("aifs_targetset", head.getShownForms().get(0).getFormId());
        assertEquals("bos_list", head.getShownForms().get(1).getFormId());
        assertTrue(head.getShownForms().get(1).getCancelMessage().contains("PRO_AIFS"), "the list's own plug-in gates it");
    }

    @Test
    void headerWithoutTargetsAsksToSetThemUp() {
        // Both target tables are emptied, check items first, so the header has no targets. The
        // greeting then loses its trailing part and labelap is hidden.
        DB.update("DELETE FROM t_aifs_targetset_asstacttype", List.of());
        DB.update("DELETE FROM t_aifs_targetset", List.of());
        FormView head = child(FormView.open("aifs_mainpage", null), "aifs_mainpagehead");
        assertEquals("张三，你好！", label(head, "namelab"));
        assertEquals("0 个", label(head, "tar_number_lab"));
        assertFalse(head.isVisible("labelap"));
    }

    @Test
    void rankChartShowsTheTopTargetsWithTheirCounts() {
        Chart chart = (Chart) child(FormView.open("aifs_mainpage", null), "aifs_targetrank").getControl("top_target");
        assertEquals(List.of("营业收入", "库存现金", "合并营业收入"), chart.getXAxes().get(0).getCategorys());
        // Series values come back as doubles, so the counts are compared as 5.0, 3.0 and 2.0.
        assertEquals(List.of(5.0, 3.0, 2.0), Arrays.stream(chart.getSeries().get(0).getData()).map(ItemValue::getValue).collect(Collectors.toList()));
    }

    @Test
    void aZeroComparisonAmountCountsAsNoComparison() {
        // With this credit amount zeroed, yoygrow falls back to the bare "100%" instead of 50.00%,
        // while momgrow keeps its two-decimal 25.00%.
        DB.update("UPDATE t_gl_balance SET fperiodcredit = 0 WHERE fid = 1007", List.of());
        DynamicObject revenue = child(FormView.open("aifs_mainpage", null), "aifs_targetmsg").getModel().getDataEntity()
                .getDynamicObjectCollection("entryentity").get(0);
        assertEquals("100%", revenue.get("yoygrow"));
        assertEquals("25.00%", revenue.get("momgrow"));
    }

    @Test
    void aReportTargetWithoutAnAccrualMemberShowsItsBalance() {
        // With its report accrual member cleared, the report target's row shows 2000000 as its
        // balance.
        DB.update("UPDATE t_aifs_targetset SET freportaccrual = NULL WHERE fid = 2003", List.of());
        DynamicObject report = child(FormView.open("aifs_mainpage", null), "aifs_targetmsg").getModel().getDataEntity()
                .getDynamicObjectCollection("entryentity").get(2);
        assertEquals(0, new BigDecimal("2000000").compareTo((BigDecimal) report.get("balance")));
    }

    @Test
    void hotTargetGridFollowsThePermittedOrgs() {
        FormView grid = child(FormView.open("aifs_mainpage", null), "aifs_targetmsg");
        DynamicObjectCollection rows = grid.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        assertEquals(3, rows.size());
        DynamicObject revenue = rows.get(0);
        assertEquals(1, revenue.get("rank"));
        assertEquals(0, new BigDecimal("150000").compareTo((BigDecimal) revenue.get("accrual")));
        assertEquals(0, new BigDecimal("1150000").compareTo((BigDecimal) revenue.get("balance")));
        // Growth is (now - then) / then, as with the report row's 500000 against 250000, so 150000
        // at 50.00% means 100000 a year earlier.
        assertEquals("50.00%", revenue.get("yoygrow"));
        assertEquals("25.00%", revenue.get("momgrow"));
        assertEquals("CNY", revenue.getDynamicObject("currencyfield").getString("number"));
        assertEquals("100.00%", rows.get(2).get("yoygrow"), "the report target: 500000 against 250000 a year ago");

        // Setting the org field by name reloads the rows for that org.
        grid.getModel().setValue("orgfield", "上海公司");
        rows = grid.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        assertEquals(0, new BigDecimal("30000").compareTo((BigDecimal) rows.get(0).get("accrual")));
        assertEquals("100%", rows.get(0).get("yoygrow"), "no comparison period gives 100");
        // A target with no data still gets a row, and its accrual is the int 0, not a BigDecimal,
        // or this assertEquals would fail.
        assertEquals(0, rows.get(1).get("accrual"), "no data gives a zero row");

        RequestContext.login(2L, "李四", 101L);
        grid = child(FormView.open("aifs_mainpage", null), "aifs_targetmsg");
        // The second user is offered only two orgs, and the grid defaults to the first of them
        // rather than the login org.
        assertEquals(List.of("上海公司", "北京公司"), Sample.names(grid.f7("orgfield")));
        assertEquals("上海公司", grid.getModel().getDataEntity().getDynamicObject("orgfield").getString("name"));

        RequestContext.login(3L, "王五", 101L);
        grid = child(FormView.open("aifs_mainpage", null), "aifs_targetmsg");
        // A user with no permitted orgs gets an empty picker and a notification instead of rows.
        assertTrue(grid.f7("orgfield").isEmpty());
        assertEquals("当前用户没有财务指标查询权限，请分配权限后重试", grid.getNotifications().get(0));
    }
}
