/*
 * Invokes the assistant's web API plug-ins and decodes each JSON reply into a map to check the
 * choices offered. A choices reply has type selects, and its item names are compared, sorted where
 * the plug-in keeps no order. Other outcomes are a text reply or a thrown KDBizException. What is
 * permitted follows the user logged in through RequestContext.
 */
package kd.fi.aifs.formplugin.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ai.util.JsonUtil;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.fi.aifs.Sample;

/** Jobs 12 to 18: the choices the AI assistant offers. */
class AiChoicesTest {

    @BeforeEach
    void start() {
        Sample.start();
    }

    private static Map<?, ?> reply(Class<? extends AbstractBillWebApiPlugin> plugin, Map<String, Object> params) {
        // Runs the plug-in through AbstractBillWebApiPlugin.invoke and parses its string result,
        // so tests see the reply as decoded JSON.
        return JsonUtil.decodeFromString(AbstractBillWebApiPlugin.invoke(plugin, params), Map.class);
    }

    /** The names of a choices reply, sorted where the plug-in keeps no order. */
    private static List<String> names(Class<? extends AbstractBillWebApiPlugin> plugin, Map<String, Object> params, boolean sort) {
        Map<?, ?> reply = reply(plugin, params);
        // Fails at once unless the reply is a choices reply.
        assertEquals("selects", reply.get("type"));
        List<?> items = (List<?>) ((Map<?, ?>) reply.get("data")).get("items");
        List<String> names = items.stream().map(i -> (String) ((Map<?, ?>) i).get("name")).collect(Collectors.toList());
        return sort ? names.stream().sorted().collect(Collectors.toList()) : names;
    }

    @Test
    void accountingOrgsAreThoseOfTheDefaultView() {
        assertEquals(List.of("总部", "上海公司", "北京公司"), names(AffordAccountOrg.class, Map.of(), false));
    }

    @Test
    void permittedOrgsDependOnTheUser() {
        assertEquals(List.of("总部", "上海公司", "北京公司"), names(AffordOrgName.class, Map.of(), false));
        RequestContext.login(2L, "李四", 102L);
        // The second user is offered two orgs only, whatever org the login names.
        assertEquals(List.of("上海公司", "北京公司"), names(AffordOrgName.class, Map.of(), false));
        RequestContext.login(3L, "王五", 101L);
        Map<?, ?> text = reply(AffordOrgName.class, Map.of());
        // With no permitted orgs the reply is a text message, not an empty choice list.
        assertEquals(Map.of("type", "text", "data", "对不起，您的财务查询权限中未配置任何的核算主体"), text);
    }

    @Test
    void dimensionTypesPrefixAssistantData() {
        // Assistant-data types carry the 辅助资料_ prefix, which AffordAsstactMsg takes back as its
        // type parameter.
        assertEquals(List.of("客户", "辅助资料_项目"), names(AffordAsstactType.class, Map.of(), true));
    }

    @Test
    void dimensionValuesOfEitherKind() {
        assertEquals(List.of("一号项目", "二号项目"), names(AffordAsstactMsg.class, Map.of("type", "辅助资料_项目"), true));
        assertEquals(List.of("华东客户", "华北客户"), names(AffordAsstactMsg.class, Map.of("type", "客户"), true));
        // A missing type, an unknown plain type and an unknown prefixed type all give an empty
        // item list rather than an error.
        assertEquals(List.of(), names(AffordAsstactMsg.class, Map.of(), false), "no type, no values");
        assertEquals(List.of(), names(AffordAsstactMsg.class, Map.of("type", "部门"), false));
        assertEquals(List.of(), names(AffordAsstactMsg.class, Map.of("type", "辅助资料_部门"), false));
    }

    @Test
    void earlierPeriodsCountBackFromTheMonthGiven() {
        // The month is read in either script, so "五月" and "3月" both list the earlier months down
        // to 1月份, newest first.
        assertEquals(List.of("4月份", "3月份", "2月份", "1月份"), names(AffordPeriods.class, Map.of("period", "五月"), false));
        assertEquals(List.of("2月份", "1月份"), names(AffordPeriods.class, Map.of("period", "3月"), false));
    }

    @Test
    void enabledTargetsOnlyAndAMessageWhenThereAreNone() {
        assertEquals(List.of("合并营业收入", "库存现金", "营业收入"), names(AffordTargetName.class, Map.of(), true));
        // Once every target is disabled, the plug-in throws a KDBizException asking for a target
        // set-up.
        DB.update("UPDATE t_aifs_targetset SET fenable = '0'", List.of());
        assertEquals("请先在'AI财务服务'应用中配置查询财务指标的方案",
                assertThrows(KDBizException.class, () -> AbstractBillWebApiPlugin.invoke(AffordTargetName.class, Map.of())).getMessage());
    }

    @Test
    void indicatorTypesAreFixed() {
        // The four types come in a fixed order, so they are compared unsorted.
        assertEquals(List.of("实际数", "同比", "环比", "余额"), names(AffordTargetType.class, Map.of(), false));
    }
}
