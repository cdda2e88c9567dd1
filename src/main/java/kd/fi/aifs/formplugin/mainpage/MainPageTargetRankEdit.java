/*
 * Draws a bar chart of the current user's most-queried targets for the current month. Records are
 * read from "aifs_queryrecord" by creator and year-month, sorted by query count, and at most five
 * are taken. The names become the x-axis categories, and the counts become the bars of a single
 * series. getItemValue turns the counts into chart items in the same order.
 */
package kd.fi.aifs.formplugin.mainpage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.ChartType;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 指标排行
 */
public class MainPageTargetRankEdit extends AbstractFormPlugin {

    private static final String DEBIT_COLOR = "#7775FF";

    private static final String BAR_WIDTH = "15%";

    @Override
    public void afterCreateNewData(EventObject e) { 
       long uid = Long.parseLong(RequestContext.getOrCreate().getUserId());

       Calendar c = Calendar.getInstance();
       int year = c.get(Calendar.YEAR);
       int month = c.get(Calendar.MONTH);
       // Encodes year and month as one number: for March, Calendar.MONTH is 2, so the value is
       // year*100+3.
       int yearmonth = year * 100 + month + 1;

       QFilter uidQf = new QFilter("creator", "=", uid);
       QFilter yearMonthQf = new QFilter("yearmonth", "=", yearmonth);
       // Sorted by "times" descending and capped at 5 rows; fewer rows come back when fewer
       // records match.
       DynamicObjectCollection targets = QueryServiceHelper.query("aifs_queryrecord", "name,times", new QFilter[]{uidQf, yearMonthQf}, "times desc" , 5);
       List<String> targetName = new ArrayList<String>();
       List<Integer> times = new ArrayList<Integer>();
       for (DynamicObject target : targets) {
            targetName.add(target.getString("name"));
            times.add(target.getInt("times"));
       }

       Chart chart = (Chart) this.getControl("top_target");
       // Clears earlier chart data before the series and axes are rebuilt.
       chart.clearData();

       // Single unnamed series; each bar and the series use DEBIT_COLOR.
       BarSeries barSeries = chart.createBarSeries("");
       barSeries.setData(getItemValue(times, DEBIT_COLOR));
       barSeries.setType(ChartType.bar);
       barSeries.setColor(DEBIT_COLOR);
       barSeries.setBarWidth(BAR_WIDTH);
       barSeries.setLabel(null);
       
       Axis xaxis = chart.createXAxis(ResManager.loadKDString("查询指标", "MainPageTargetRankEdit_0", "fi-aifs-formplugin", new Object[0]), AxisType.category);
       // Categories line up with the bars because targetName and times are filled in the same
       // loop.
       xaxis.setCategorys(Arrays.asList(
           targetName.toArray(new String[0])));
       
           // The same tick settings map is set on both axes, hiding their ticks.
           Map<String, Object> axisTick = new HashMap<String, Object>();
           axisTick.put("interval", 0);
           axisTick.put("show", false);
           xaxis.setPropValue("axisTick", axisTick);
       Axis yaxis = chart.createYAxis(ResManager.loadKDString("查询次数", "MainPageTargetRankEdit_1", "fi-aifs-formplugin", new Object[0]), AxisType.value);
           yaxis.setPropValue("axisTick", axisTick);
       
       chart.setShowTooltip(true);
       chart.setShowLegend(true);
       chart.bindData(null);
    }

    /**
     * Converts each count to an ItemValue holding its value as a double and the given colour,
     * keeping list order. An empty list gives an empty array.
     */
    private ItemValue[] getItemValue(List<Integer> data, String color) {
      ItemValue[] values = new ItemValue[data.size()];
      int size = data.size();
      for (int i = 0; i < size; i++) {
          ItemValue value = new ItemValue(data.get(i).doubleValue(), color);
          values[i] = value;
      }
      return values;
    }
}
