/*
 * Offers as options the accounting organizations the current user may see under the finance-query
 * permission. getPermOrgs asks the permission service for the user's orgs in the "aifs" app on the
 * aifs_targetset entity. It narrows the org structure query (default view, tree type "10") to
 * those ids unless the user holds permission on all orgs, and it keeps each name once. doAICommand
 * turns the names into options with an empty prompt text. An empty list is raised with an
 * "AIFS"-prefixed message that becomes a text reply; other exceptions are rethrown.
 */
package kd.fi.aifs.formplugin.parse;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.aifs.common.model.ResponseModel;
import kd.fi.aifs.common.model.SelectsModel;

public class AffordOrgName extends AbstractBillWebApiPlugin {
    /**
     * AI数字员工向用户请求核算主体名时，触发本方法
     *
     * @param e
     */
    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);

        ApiResult result = new ApiResult();
        Object response;
        List<SelectsModel.SelectItem> items=new ArrayList<>();
        List<String> nameList=new ArrayList<>();
        // Tracks the names already offered so each name appears once among the options.
        List<String> addedNames=new ArrayList<>();
        try {
            //获取当前登录用户有权限的核算主体
            nameList= getPermOrgs();

            //将核算主体名set到items中供AI识别
            for (String name:nameList){
                if (!addedNames.contains(name)){
                    SelectsModel.SelectItem item = new SelectsModel.SelectItem(name, name);
                    items.add(item);
                    addedNames.add(name);
                }
            }

            // The prompt text is left empty, unlike the other prompt plugins.
            SelectsModel selects = new SelectsModel("", items);
            response = ResponseModel.createSelectsResponse(selects);
        }
        catch (Exception exception) {
            String excepString=exception.getMessage();
            // Only "AIFS"-tagged messages become the reply, with the tag cut off; other failures
            // propagate.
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
     * 查询当前登录人的财务查询权限中有权限的核算主体
     *
     */
    public List<String> getPermOrgs() {
        // 定义结果并返回
        List<String> orgNames = new ArrayList<>();

        //查询当前登录用户有财务查询权限的所有核算主体，如果没有全部权限，则逐个查出所有的有权限的核算主体（包括直接分配权限的和根据组织过滤出来的）如果有全部权限，则核算主体全部查出并录入选项
        String uid = RequestContext.getOrCreate().getUserId();
        String appId = AppMetadataCache.getAppInfo("aifs").getId();
        // Permission is checked for the current user id, parsed from its string form, against a
        // fixed permission item identifier.
        HasPermOrgResult permOrgRs = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(uid), appId, "aifs_targetset", "47150e89000000ac");
        // Stays null when the user has permission on every org, so no id restriction is built for
        // the query.
        QFilter qPermOrgIds= null;
        if (!permOrgRs.hasAllOrgPerm()) {
            List<Long> allPermOrgIds = permOrgRs.getHasPermOrgs();
            // Example: permitted ids [101, 102] limit the query to organizations 101 and 102.
            qPermOrgIds= new QFilter("org.id", QCP.in,allPermOrgIds.toArray());
        }
        List<String> seenNames = new ArrayList<>();
        QFilter qViewDefault = new QFilter("view.isdefault", QCP.equals, "1");
        QFilter qViewType = new QFilter("view.treetype", QCP.equals, "10");
        // 查询
        DynamicObjectCollection allPermOrgs = QueryServiceHelper.query("bos_org_structure", "org.id as id,org.number as number,org.name as name",
                new QFilter[] {qViewDefault,qViewType,qPermOrgIds});
        for (DynamicObject org:allPermOrgs){
            String name=org.getString("name");
            if (!seenNames.contains(name)){
                seenNames.add(name);
                orgNames.add(org.getString("name"));
            }
        }
        // 判断是否存在
        if (orgNames.isEmpty()) {
            // The "AIFS" prefix sends this message into the text reply built by doAICommand.
            throw new KDBizException(ResManager.loadKDString("AIFS对不起，您的财务查询权限中未配置任何的核算主体", "AffordOrgName_0", "fi-aifs-formplugin", new Object[0]));
        }
        return orgNames;
    }
}
