/*
 * Answers a digital-employee prompt with a list of every accounting organization name the user can
 * pick from, with no permission check. doAICommand calls getPermOrgs and turns each name into an
 * option whose label and value are the same text. It then wraps the options in a selects response.
 * getPermOrgs reads the org structure under the default view with tree type "10" and keeps each
 * name once, in the order first seen. An empty result is raised as a business exception whose
 * message starts with "AIFS", and doAICommand turns that message into a plain text reply.
 */
package kd.fi.aifs.formplugin.parse;

import java.util.ArrayList;
import java.util.List;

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
import kd.fi.aifs.common.model.ResponseModel;
import kd.fi.aifs.common.model.SelectsModel;

public class AffordAccountOrg extends AbstractBillWebApiPlugin {
    /**
     * AI数字员工向用户请求核算主体名时，触发本方法
     *
     * @param e
     */
    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);

        // The catch also sets response, so the result below is filled on the error path unless the
        // exception is rethrown.
        ApiResult result = new ApiResult();
        Object response;
        List<SelectsModel.SelectItem> items=new ArrayList<>();
        List<String> nameList=new ArrayList<>();
        try {
            //获取所有核算主体
            nameList= getPermOrgs();

            //将核算主体名set到items中供AI识别
            for (String name:nameList){
                SelectsModel.SelectItem item = new SelectsModel.SelectItem(name, name);
                items.add(item);
            }

            SelectsModel selects = new SelectsModel(ResManager.loadKDString( "所有的核算主体如下：","AffordAccountOrg_0", "fi-aifs-formplugin",
            new Object[0]), items);
            response = ResponseModel.createSelectsResponse(selects);
        }
        catch (Exception exception) {
            String excepString=exception.getMessage();
            // Only messages tagged "AIFS" are meant for the user; any other failure propagates
            // unchanged. Example: "AIFS对不起…" becomes the reply "对不起…".
            if (!excepString.startsWith("AIFS")){
                throw exception;
            }
            excepString = excepString.substring("AIFS".length()); // 去掉前缀AIFS
            response = ResponseModel.createTextResponse(excepString);
        }
        result.setData(response);
        e.setResult(result);
    }
    public List<String> getPermOrgs(){
        // 定义结果并返回
        List<String> orgNames = new ArrayList<>();

        // Names are checked with a list scan, so two organizations that share a name give one
        // option.
        List<String> seenNames = new ArrayList<>();
        QFilter qViewDefault = new QFilter("view.isdefault", QCP.equals, "1");
        QFilter qViewType = new QFilter("view.treetype", QCP.equals, "10");
        // 查询
        DynamicObjectCollection allPermOrgs = QueryServiceHelper.query("bos_org_structure", "org.id as id,org.number as number,org.name as name",
                new QFilter[] {qViewDefault,qViewType});
        for (DynamicObject org:allPermOrgs){
            String name=org.getString("name");
            if (!seenNames.contains(name)){
                seenNames.add(name);
                orgNames.add(org.getString("name"));
            }
        }
        // 判断是否存在
        if (orgNames.isEmpty()) {
            // The "AIFS" prefix marks this message for the catch in doAICommand, which cuts the
            // prefix off and sends the rest as text.
            throw new KDBizException(ResManager.loadKDString("AIFS对不起，您未配置任何的核算主体", "AffordAccountOrg_1", "fi-aifs-formplugin", new Object[0]));
        }
        return orgNames;
    }
}
