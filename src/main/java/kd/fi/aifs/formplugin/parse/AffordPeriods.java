/*
 * Suggests up to four earlier months the user can pick to query again. doAICommand reads the
 * "period" parameter and turns it into a month number. The listed phrases mean this calendar month
 * or last month; any other text goes to AifsUtil.getIntByString. The months before that number are
 * then listed as "N月份" options under a prompt to pick a period again.
 */
package kd.fi.aifs.formplugin.parse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import kd.fi.aifs.common.model.ResponseModel;
import kd.fi.aifs.common.model.SelectsModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.fi.aifs.util.AifsUtil;

public class AffordPeriods extends AbstractBillWebApiPlugin {

    /**
     * 本方法用于提供可重新选择查询的月份
     *
     * @param e
     */
    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);
        // 从AI请求中获取期间
        AICommand cmd = e.getCommand();
        Map<String, Object> cmdParam = cmd.getParameter();
        // String.valueOf turns a missing parameter into the text "null", which falls to the
        // default branch of the switch.
        String period = String.valueOf(cmdParam.get("period"));

        ApiResult result = new ApiResult();
        List<SelectsModel.SelectItem> items=new ArrayList<>(16);
        Calendar nowDate = Calendar.getInstance();
        int nowMonth;
        String nextMonth;
        int num = 1;
        // Calendar months start at 0, so adding 1 gives a month from 1 to 12.
        nowMonth = nowDate.get(Calendar.MONTH) + 1;
        switch (period) {
            case "本月":
            case "这个月":
                break;
            case "上个月":
            case "上一个月":
            case "前一个月":
            case "上月":
                if (nowMonth!=1){
                    nowMonth=nowMonth-1;
                }
                break;
            default:
                nowMonth = AifsUtil.getIntByString(period);
                break;
        }
        // num starts at 1 and the loop stops before 5, so at most four months are added, counting
        // down and never below 1. Example: month 6 gives 5月份, 4月份, 3月份, 2月份; month 3 gives 2月份 and
        // 1月份; month 1 gives none.
        while (nowMonth > 1 && num < 5) {
            StringBuilder sb=new StringBuilder(2);
            nowMonth=nowMonth-1;
            sb.append(nowMonth);
            sb.append(ResManager.loadKDString( "月份", "AffordPeriods_0", "fi-aifs-formplugin",
                    new Object[0]));
            nextMonth =  sb.toString();
            SelectsModel.SelectItem item = new SelectsModel.SelectItem(nextMonth, nextMonth);
            items.add(item);
            num++;

        }
        SelectsModel selects = new SelectsModel(ResManager.loadKDString( "您可以重新选择期间再次查询",
                "AffordPeriods_1", "fi-aifs-formplugin",
                new Object[0]), items);
        ResponseModel response = ResponseModel.createSelectsResponse(selects);
        result.setData(response);
        // 返回响应
        e.setResult(result);
    }

}
