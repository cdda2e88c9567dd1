/*
 * Lists every accounting dimension type as an option for the digital employee to offer.
 * getAllAsstactTypeNames reads all dimension types. It keeps those with value type "1" under their
 * plain name and those with value type "2" under the localized "辅助资料_" prefix, and it skips any
 * other value type. doAICommand turns each name into an option with the same label and value. An
 * exception whose message starts with "AIFS" becomes a text reply, and any other exception is
 * rethrown.
 */
package kd.fi.aifs.formplugin.parse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.fi.aifs.common.model.ResponseModel;
import kd.fi.aifs.common.model.SelectsModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class AffordAsstactType extends AbstractBillWebApiPlugin {
    /**
     * AI数字员工向用户请求核算维度类型时，触发本方法
     *
     * @param e
     */
    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);

        ApiResult result = new ApiResult();
        Object response;
        List<SelectsModel.SelectItem> items=new ArrayList<>(16);
        List<String> nameList=new ArrayList<>(16);
        try {
            //获取所有核算维度类型
            nameList= getAllAsstactTypeNames();
            //将核算维度类型set到items中供AI识别
            for (String name:nameList){
                SelectsModel.SelectItem item = new SelectsModel.SelectItem(name, name);
                items.add(item);
            }

            SelectsModel selects = new SelectsModel(ResManager.loadKDString( "所有的核算维度类型如下：","AffordAsstactType_0", "fi-aifs-formplugin",
            new Object[0]), items);
            response = ResponseModel.createSelectsResponse(selects);
        }
        catch (Exception exception) {
            String excepString=exception.getMessage();
            // Only "AIFS"-tagged messages become the reply, with the tag cut off; other failures
            // propagate to the caller.
            if (!excepString.startsWith("AIFS")){
                throw exception;
            }
            excepString = excepString.substring("AIFS".length()); // 去掉前缀AIFS
            response = ResponseModel.createTextResponse(excepString);
        }
        result.setData(response);
        e.setResult(result);
    }

    /**
     * 查询系统中所有的核算维度类型
     *
     */
    public List<String> getAllAsstactTypeNames() {
        Set<String> asstactTypeNames = new HashSet<>();
        // No filter is passed, so every dimension type row is read.
        DynamicObjectCollection asstactTypes =QueryServiceHelper.query("bd_asstacttype", "name,valuetype", null);
        for (DynamicObject dyn:asstactTypes){
            if (dyn.getString("valuetype").equals("1")){
                asstactTypeNames.add(dyn.getString("name"));
            }else if(dyn.getString("valuetype").equals("2")){
                // AffordAsstactMsg checks for this prefix to choose its assistant-data branch, so
                // the two resource strings must match. Example: type "X" with value type "2" is
                // offered as "辅助资料_X".
                asstactTypeNames.add(String.format(ResManager.loadKDString("辅助资料_%s","AffordAsstactType_1", "fi-aifs-formplugin",
                        new Object[0]),dyn.getString("name")));
            }
        }
        // 定义结果并返回
        return new ArrayList<>(asstactTypeNames);
    }
}
