/*
 * Lists the names of all enabled key-indicator schemes as options, so the digital employee can ask
 * which indicator to query. Options keep query order and use the same text as label and value. If
 * no scheme is enabled, a business exception tells the user to set one up in the app first, and
 * this class does not catch it.
 */
package kd.fi.aifs.formplugin.parse;

import java.util.ArrayList;
import java.util.List;

import kd.fi.aifs.common.model.ResponseModel;
import kd.fi.aifs.common.model.SelectsModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AffordTargetName extends AbstractBillWebApiPlugin {
    /**
     * AI数字员工向用户请求关键指标名时，触发本方法
     *
     * @param e
     */
    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);
        List<SelectsModel.SelectItem> items=new ArrayList<>();
        String targetName;
        // 获取用户已经配置的所有关键指标
        DynamicObjectCollection targetConfigs = QueryServiceHelper.query("aifs_targetset", "name,id",
                new QFilter[] {new QFilter("enable", QCP.equals, "1")});
        // A null result and an empty result are both treated as no configured schemes.
        if( targetConfigs==null || targetConfigs.size()==0 ){
            // This message has no "AIFS" tag and nothing here catches it, so it leaves doAICommand
            // as an exception and not as a text reply.
            throw new KDBizException(ResManager.loadKDString( "请先在'AI财务服务'应用中配置查询财务指标的方案", "AffordTargetName_0", "fi-aifs-formplugin",new Object[0]));
        }
        else {
            for (DynamicObject config:targetConfigs){
                targetName=config.getString("name");
                SelectsModel.SelectItem item = new SelectsModel.SelectItem(targetName, targetName);
                // Duplicates are not removed, so two schemes with the same name give two identical
                // options.
                items.add(item);
            }
        }
        SelectsModel selects = new SelectsModel(
                ResManager.loadKDString( "您具体要查哪个关键指标？",
                "AffordTargetName_1", "fi-aifs-formplugin",
                new Object[0]), items);
        ResponseModel response = ResponseModel.createSelectsResponse(selects);
        ApiResult result = new ApiResult();
        result.setData(response);

        e.setResult(result);


    }

}
