/*
 * Offers a fixed list of four indicator types: actual value, year-on-year, period-on-period and
 * balance, in that order. The label and value of each option come from the same resource key, so
 * both follow the current language. No query is made; the options are wrapped in a selects
 * response titled by their own resource key.
 */
package kd.fi.aifs.formplugin.parse;

import java.util.ArrayList;
import java.util.List;

import kd.fi.aifs.common.model.ResponseModel;
import kd.fi.aifs.common.model.SelectsModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;

public class AffordTargetType extends AbstractBillWebApiPlugin {

    /**
     * AI数字员工向用户请求指标类型时，触发本方法
     *
     * @param e
     */
    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);
        List<SelectsModel.SelectItem> items=new ArrayList<>();
        // Label and value are loaded separately from one key, so changing an entry means keeping
        // both arguments on the same key.
        SelectsModel.SelectItem item1=new SelectsModel.SelectItem(ResManager.loadKDString( "实际数",
                "AffordTargetType_0", "fi-aifs-formplugin", new Object[0]),
            ResManager.loadKDString("实际数", "AffordTargetType_0", "fi-aifs-formplugin", new Object[0]));

        SelectsModel.SelectItem item2=new SelectsModel.SelectItem(ResManager.loadKDString( "同比",
                "AffordTargetType_1", "fi-aifs-formplugin", new Object[0]),
            ResManager.loadKDString("同比", "AffordTargetType_1", "fi-aifs-formplugin", new Object[0]));

        SelectsModel.SelectItem item3=new SelectsModel.SelectItem(ResManager.loadKDString( "环比",
                "AffordTargetType_2", "fi-aifs-formplugin", new Object[0]),
            ResManager.loadKDString("环比", "AffordTargetType_2", "fi-aifs-formplugin", new Object[0]));

        SelectsModel.SelectItem item4=new SelectsModel.SelectItem(ResManager.loadKDString( "余额",
                "AffordTargetType_3", "fi-aifs-formplugin", new Object[0]),
            ResManager.loadKDString("余额", "AffordTargetType_3", "fi-aifs-formplugin", new Object[0]));
        // The options are offered in the order they are added here.
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        SelectsModel selects = new SelectsModel(ResManager.loadKDString( "指标类型",
                "AffordTargetType_4", "fi-aifs-formplugin", new Object[0]), items);
        ResponseModel response = ResponseModel.createSelectsResponse(selects);
        ApiResult result = new ApiResult();
        result.setData(response);

        e.setResult(result);

    }

}
