/*
 * When new data is created, fills the main page's toptarget field with the names of the current
 * user's most-queried targets for the current month. The names are read from aifs_queryrecord and
 * stored as a JSON-encoded list of strings.
 */
package kd.fi.aifs.formplugin.mainpage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.List;

import kd.bos.ai.util.JsonUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AifsMainPageEditPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        //查询最常用查询指标
        //当前用户
        long userId = Long.parseLong(RequestContext.getOrCreate().getUserId());
        //当前年月
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);//int月份是从0开始算的
        // Calendar.MONTH counts from 0, so the +1 gives the calendar month; month index 0
        // (January) yields year*100+1, giving a key of the form yyyymm.
        int yearmonth = year*100+month+1;
        //组装filter
        QFilter uidQf = new QFilter("creator", "=", userId);
        QFilter yearMonthQf = new QFilter("yearmonth", "=", yearmonth);
        //按查询次数降序取前五个
        DynamicObjectCollection targets = QueryServiceHelper.query("aifs_queryrecord", "name,times", new QFilter[]{uidQf, yearMonthQf}, "times desc", 5);

        // The query returns at most five rows, highest times first; a user with fewer records for
        // the month gets a shorter or empty list.
        List<String> targetName = new ArrayList<>();
        for (DynamicObject target : targets) {
            targetName.add(target.getString("name"));
        }
        String jsonNames = JsonUtil.encodeToString(targetName);
        //赋值
        this.getModel().setValue("toptarget", jsonNames);
    }


}
