/*
 * Returns the value names for one accounting dimension type the user picked, as options to select.
 * doAICommand reads the "type" parameter and passes it to getAsstcateMsgByTypeName. It then builds
 * options that use the same text as label and value. A type name that carries the localized
 * "辅助资料_" prefix, as built by AffordAsstactType, is resolved to an assistant-data group, and the
 * detail entries of that group are listed. Any other name is resolved to the entity named in its
 * value source, and all names in that entity are read. Exceptions whose message starts with "AIFS"
 * become text replies; others are rethrown.
 */
package kd.fi.aifs.formplugin.parse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.aifs.common.model.ResponseModel;
import kd.fi.aifs.common.model.SelectsModel;

public class AffordAsstactMsg extends AbstractBillWebApiPlugin {
    /**
     * AI数字员工向用户请求核算维度名时，触发本方法
     *
     * @param e
     */
    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);

        // 从AI请求中获取用户回答的核算维度类型名称
        AICommand cmd = e.getCommand();
        Map<String, Object> cmdParam = cmd.getParameter();
        String asstcateTypeName = "";
        // With no type the name stays empty, which falls through to the base-data branch below
        // and gives no values.
        if (cmdParam!=null && cmdParam.get("type")!=null){
            asstcateTypeName = (String) cmdParam.get("type");
        }


        ApiResult result = new ApiResult();
        Object response;
        List<SelectsModel.SelectItem> items=new ArrayList<>();
        List<String> nameList=new ArrayList<>();
        try {
            //按核算维度类型查询核算维度名称
            nameList= getAsstcateMsgByTypeName(asstcateTypeName);

            //将核算维度名称set到items中供AI识别
            for (String name:nameList){
                SelectsModel.SelectItem item = new SelectsModel.SelectItem(name, name);
                items.add(item);
            }

            SelectsModel selects = new SelectsModel(ResManager.loadKDString("所有的核算维度如下：","AffordAsstactMsg_0", "fi-aifs-formplugin",
            new Object[0]), items);
            response = ResponseModel.createSelectsResponse(selects);
        }
        catch (Exception exception) {
            String excepString=exception.getMessage();
            // As in the other prompt plugins, an "AIFS"-tagged message becomes the text reply with
            // the tag removed, and anything else propagates.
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
     * 根据核算维度类型查询核算维度档案名称。
     * 类型名以“辅助资料_”开头时查询对应辅助资料分组下的明细，否则查询该类型值来源中的所有数据。
     *
     * @param asstcateTypeName 核算维度类型
     */
    public List<String> getAsstcateMsgByTypeName(String asstcateTypeName) {
        // 定义结果并返回
        Set<String> asstcateNames = new HashSet<>();

        //判断核算维度信息是基础资料还是辅助资料，根据条件查询名称
        if (asstcateTypeName.length()>5 && asstcateTypeName.substring(0,5).equals(ResManager.loadKDString( "辅助资料_","AffordAsstactMsg_1", "fi-aifs-formplugin",
                new Object[0]))){
            // Reaching here means the first five characters equal the localized prefix and at
            // least one character follows it. Example: "辅助资料_X" is looked up as type "X". A name
            // made only of the prefix goes to the base-data branch instead.
            QFilter filter = new QFilter("name", QCP.equals, asstcateTypeName.substring(5));
            // The type's assistanttype id is the group whose detail rows hold the values listed
            // below.
            DynamicObject asstcatType = QueryServiceHelper.queryOne("bd_asstacttype", "assistanttype.id assistanttype", new QFilter[]{filter});
            // A type name that no dimension type has gives no values.
            if (asstcatType == null) return new ArrayList<>();
            QFilter groupFilter = new QFilter("group", QCP.equals, asstcatType.getLong("assistanttype"));
            DynamicObjectCollection asstcatNames = QueryServiceHelper.query("bos_assistantdata_detail", "name", new QFilter[]{groupFilter});
            for (DynamicObject dyn:asstcatNames){
                asstcateNames.add(dyn.getString("name"));
            }
        }else {
            QFilter filter = new QFilter("name", QCP.equals, asstcateTypeName);
            DynamicObject asstcatType = QueryServiceHelper.queryOne("bd_asstacttype", "valuesource", new QFilter[]{filter});
            // A type name that matches no dimension type gives an empty list, as in the other
            // branch.
            if (asstcatType == null) return new ArrayList<>();
            // The valuesource field names the entity to read, and that entity is queried with no
            // filter, so the name of every row is returned.
            DynamicObjectCollection asstcatNames = QueryServiceHelper.query(asstcatType.getString("valuesource"), "name", null);
            for (DynamicObject dyn:asstcatNames){
                asstcateNames.add(dyn.getString("name"));
            }
        }
        // Names were gathered in a set, so duplicates are dropped and the list does not follow
        // query order.
        return new ArrayList<>(asstcateNames);
    }
}
