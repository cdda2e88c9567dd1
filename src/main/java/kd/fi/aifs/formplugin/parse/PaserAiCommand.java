/*
 * Answers an AI command asking for a financial target's figures for an organisation and period.
 * The flow runs from the licence check, through resolving the year and period from phrases and
 * loading the target configuration by name, to logging the query and checking the optional
 * accounting dimension. It then resolves the organisation and its permission, and fetches values
 * from the general ledger (GlPickNumber) or the report system (BcmPickNumber) for each value type
 * before building a number card. All these steps share one mutable parameter map:
 * checkAccrualAndBalance and getData write fetchType/changetype, year and period into it before
 * each fetch, so each fetch reads whatever the latest such call left there. Exceptions whose
 * message contains "AIFS" are turned into plain text replies, and all other exceptions propagate.
 */
package kd.fi.aifs.formplugin.parse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.aifs.business.picknumber.BcmPickNumber;
import kd.fi.aifs.business.picknumber.GlPickNumber;
import kd.fi.aifs.formplugin.constant.FinanceTargetConstant;
import kd.fi.aifs.common.model.NumberCardModel;
import kd.fi.aifs.common.model.ResponseModel;
import kd.fi.aifs.common.model.SelectsModel;
import kd.fi.aifs.util.AifsUtil;

/**
 * @Description 解析AI指令
 */
public class PaserAiCommand extends AbstractBillWebApiPlugin {
    /**
     * Properties requested from aifs_targetset. doCommand later reads enable, numbersource, model,
     * asstacttype, ratiotype, accrual, balance, reportaccrual and reportbalance from the loaded
     * object, so a property it needs has to be listed here.
     */
    private final String[] configFields = new String[]{
            "model", "currency", "audittrail", "internalcompany", "number", "name",
            "account", "scenario", "process", "numbersource", "userdefined1",
            "userdefined2", "userdefined3", "userdefined4", "userdefined5", "userdefined6",
            "id", "enable", "accountfield", "multigaap", "accounttable", "currencyfield",
            "accrual", "balance", "reportaccrual", "reportbalance", "ratiotype", "broadcaststlye",
            "asstacttype", "reportbalance", "reportaccrual"
    };

    /**
     * The licence check runs before anything else, so a caller without the licence group gets only
     * the licence message. The reply, or a text built from an "AIFS" error, is placed in an
     * ApiResult on the event.
     */
    @Override
    public void doAICommand(AICommandEvent e) {

        //校验是否拥有AIFS专业版许可
        LicenseCheckResult licresult = LicenseServiceHelper.checkPerformGroup("PRO_AIFS");
        // Without the licence the check's own message is thrown as a business exception, with no
        // "AIFS" marker, so the catch below is not involved.
        if (!licresult.getHasLicense()) {
            String msg = licresult.getMsg();
            throw new KDBizException(msg);
        }

        super.doAICommand(e);

        AICommand command = e.getCommand();
        Map<String, Object> cmdParameters = command.getParameter();

        ApiResult result = new ApiResult();
        Object response = null;
        try {
            Object reply = doCommand(cmdParameters);
            // Several matching dimension values come back as a choices reply, handed on as it is.
            response = reply instanceof ResponseModel ? reply : ResponseModel.createNumberCardResponse((NumberCardModel) reply);
        } catch (Exception e2) {
            // The "AIFS" marker separates messages meant for the user from real failures. The text
            // after its first occurrence becomes the reply, e.g. "AIFS年份格式错误" becomes "年份格式错误"; a
            // null message or one without the marker is rethrown unchanged.
            String errorMsg = e2.getMessage();
            if (errorMsg != null && errorMsg.contains("AIFS")){
                response = ResponseModel.createTextResponse(errorMsg.substring(errorMsg.indexOf("AIFS")+4));
            } else{
                throw e2;
            }
        }
        // Both paths of the try assign response before this point, since the rethrow branch leaves
        // the method.
        result.setData(response);
        e.setResult(result);
    }

    /**
     * 按指标配置查询组织在指定期间的指标数据
     * @param cmdParameters 服务请求参数
     * @return 指标数据卡片，或核算维度有多个匹配时的选择项
     */
    public Object doCommand(Map<String, Object> cmdParameters) {
        // Collects the human-readable subject of the reply (organisation and/or dimension member),
        // which is wrapped into the card description at the end.
        StringBuffer backString = new StringBuffer();
        String orgName = (String)cmdParameters.get("orgname");
        String targetName = (String)cmdParameters.get("targetname");
        String asstactType = (String)cmdParameters.get("asstactType");
        // The optional dimension member arrives as a map with "id" and "value". When it is absent
        // both stay empty, and getAsstCat then searches by an empty name.
        Map<String,Object> asstcatMsg = (HashMap)cmdParameters.get("asstactMsg");
        String asstcatMsgId = "";
        String asstcatMsgName = "";
        if (asstcatMsg != null){
            asstcatMsgId = (String)asstcatMsg.get("id");
            asstcatMsgName = (String)asstcatMsg.get("value");
        }
        String uid = RequestContext.getOrCreate().getUserId();
        // The aifs application id scopes the permission check below. isMultiOrg uses the gl
        // application instead.
        String appId = AppMetadataCache.getAppInfo("aifs").getId();

        // Returns {year, month}, e.g. for "去年" and "上月" in a January the result is month 12 of the
        // current year minus two.
        int[] yearAndPeriod = matchYearAndPeriod((String)cmdParameters.get("year"),(String)cmdParameters.get("period"));
        int yearInt = yearAndPeriod[0];
        int periodInt = yearAndPeriod[1];

        // The target is found by display name only, so the first configuration carrying that name
        // is used.
        QFilter nameFilter = new QFilter("name", "=", targetName);
        DynamicObject targetConfig = BusinessDataServiceHelper.loadSingle(
                "aifs_targetset",
                String.join(",", configFields),
                new QFilter[]{nameFilter});
        // checkNull prefixes "AIFS", so a missing configuration is answered as text rather than
        // failing the call.
        checkNull(targetConfig,ResManager.loadKDString("对不起，您未配置该指标，请配置后再查询","PaserAiCommand_0", "fi-aifs-formplugin", new Object[0]));


        //记录这次查询
        recordQueryInformation(Long.parseLong(uid),yearInt*100+periodInt,targetName);

        //当指标未开启时，提示
        String enable = targetConfig.getString("enable");
        if (enable.equals("0")){
            throw new KDBizException(ResManager.loadKDString("AIFS你要看的这项指标还未开启，伦家给你找到了管理员，请他给你启用一下吧","PaserAiCommand_1", "fi-aifs-formplugin", new Object[0]));
        }

        // Builds the dimension names a request may use: each configured type's name, plus
        // "辅助资料_<name>" for types whose valuetype is "2".
        DynamicObjectCollection types = targetConfig.getDynamicObjectCollection("asstacttype");
        List<String> typeNameList = new ArrayList();
        for(DynamicObject asstcattype : types){
            typeNameList.add(asstcattype.getString("fbasedataid.name"));
            // Assistant-data types are also offered as "辅助资料_<name>" (AffordAsstactType).
            if ("2".equals(asstcattype.getString("fbasedataid.valuetype"))){
                typeNameList.add(String.format(ResManager.loadKDString("辅助资料_%s","PaserAiCommand_32", "fi-aifs-formplugin", new Object[0]),asstcattype.getString("fbasedataid.name")));
            }
        }

        String source = targetConfig.getString("numbersource");
        Map<String, Object> searchProp = new HashMap<>(16);
        // Dimension validation runs only when a dimension type was asked for. Report-sourced
        // targets reject any dimension.
        if (asstactType != null && asstactType.length() > 0){
            if (source.equals(FinanceTargetConstant.REPORT)){
                throw new KDBizException(ResManager.loadKDString("AIFS对不起你所查询的指标为报表系统取数，无法查询核算维度","PaserAiCommand_2", "fi-aifs-formplugin", new Object[0]));
            }
            if (!typeNameList.contains(asstactType)){
                throw new KDBizException(ResManager.loadKDString("AIFS对不起你所查询的指标未配置核算维度，请配置后再次查询","PaserAiCommand_3", "fi-aifs-formplugin", new Object[0]));
            }

            if (typeNameList.contains(asstactType)){
                // With a single match the map value is the flexfield of the dimension type. With
                // several matches the values are member names meant for the choice list.
                Map<Long,String> flexfieldAndId = getAsstCat(asstactType,asstcatMsgId,asstcatMsgName);
                if (flexfieldAndId.size()==0){
                    // The message is built from four localized pieces: target name, the lead-in
                    // text, the dimension type and the closing text.
                    throw new KDBizException(String.format(ResManager.loadKDString("AIFS对不起，您要查的%1$s%2$s%3$s%4$s","PaserAiCommand_4", "fi-aifs-formplugin", new Object[0]),
                            targetName,ResManager.loadKDString("指标下没有配置“","PaserAiCommand_5", "fi-aifs-formplugin", new Object[0]),asstactType,ResManager.loadKDString("”核算维度，请配置后再查询","PaserAiCommand_6", "fi-aifs-formplugin", new Object[0])));
                }
                // Several matching members end the request here with a choice list keyed by member
                // id, which doAICommand returns unchanged.
                if (!(flexfieldAndId.size()==1)){
                    List<SelectsModel.SelectItem> selectItemList = new ArrayList<>(flexfieldAndId.size());
                    for (Map.Entry<Long, String> entry : flexfieldAndId.entrySet()) {
                        SelectsModel.SelectItem selectItem = new SelectsModel.SelectItem(String.valueOf(entry.getKey()),entry.getValue());
                        selectItemList.add(selectItem);
                    }
                    SelectsModel selectModel = new SelectsModel(ResManager.loadKDString("查到有以下几个核算体系~请选择","PaserAiCommand_7", "fi-aifs-formplugin", new Object[0]),selectItemList);
                    return ResponseModel.createSelectsResponse(selectModel);
                } else{
                    // Exactly one entry: its flexfield and member id go into the pick parameters
                    // as "flexfield" and "asstact".
                    for (Map.Entry<Long, String> entry : flexfieldAndId.entrySet()) {
                        long asstactid = entry.getKey();
                        searchProp.put("flexfield",entry.getValue());
                        searchProp.put("asstact",asstactid);
                    }
                }

            }

        }

        //获取组织
        String modelId = null;
        // Report sources need the configured model id, both to locate the entity member and later
        // to find period and year members.
        if (source.equals(FinanceTargetConstant.REPORT)){
            DynamicObject modelDy = targetConfig.getDynamicObject("model");
            checkNull(modelDy,ResManager.loadKDString("该指标下配置的体系数据读取出错，小k为你找到了管理员","PaserAiCommand_8", "fi-aifs-formplugin", new Object[0]));
            modelId = modelDy.getString("id");
        }
        // For report sources this is the entity member of the model; otherwise it is the
        // organisation from the default org view.
        DynamicObject org = matchOrg(orgName,source,modelId);
        checkNull(org,ResManager.loadKDString("你要看的该组织尚无数据，小K为你找到了管理员","PaserAiCommand_9", "fi-aifs-formplugin", new Object[0]));

        //校验权限
        // A report target's org is an entity member: the permission is that of the org of the same name.
        DynamicObject permOrg = source.equals(FinanceTargetConstant.REPORT) ? matchOrg(orgName,FinanceTargetConstant.GENERAL_LEDGER,null) : org;
        // A missing permission org is checked as id 0, which passes only when the user has
        // permission on all organisations.
        boolean hasPermOrg = ifPermOrg(uid,appId,permOrg == null ? 0L : permOrg.getLong("id"));
        if (!hasPermOrg){
            throw new KDBizException(ResManager.loadKDString("AIFS对不起，您的财务查询权限中未配置该核算主体，请联系管理员分配权限后再试","PaserAiCommand_10", "fi-aifs-formplugin", new Object[0]));
        }

        //将指标的配置属性添加进要请求的查询参数中
        for (IDataEntityProperty prop : targetConfig.getDynamicObjectType().getProperties()){
            String propKey = prop.getName();
            searchProp.put(propKey,targetConfig.get(propKey));
        }
        // Must run after the copy: for report sources it replaces referenced objects with their
        // ids and drops "_id" keys.
        changePropForBcm(searchProp);
        //组织数据
        searchProp.put("entity", org.getString("id"));
        searchProp.put("orgNum", org.getString("number"));
        searchProp.put("orgName", org.getString("name"));

        //获取获需求数据
        Map<String, Object> pickedData = new HashMap<>();
        BigDecimal backData = new BigDecimal(0);
        // The list always starts with balance, then actual value, followed by any of the three
        // rates the ratio type selects.
        List<String> targetTypes = checkType((String)searchProp.get("ratiotype"));
        String allErrorMsg = null;
        Map<String,String> allBackData = new HashMap<>(16);
        String unitName = "";
        // Label used to stop all remaining types when fetching the actual value fails with a user
        // message.
        typeLoop:
        for(String type : targetTypes){
            // Reset per type so the three rate cases append "%"; the actual and balance cases
            // replace it with the currency sign.
            unitName = "%";
            switch (type){
                case "实际数":
                    // Type 1 writes the accrual fetch type (ledger) or change type (report) into
                    // searchProp. A false result means no accrual is configured, so the actual
                    // value is skipped.
                    if (!checkAccrualAndBalance(1,searchProp)){
                        continue;
                    }
                    try {
                        // getData overwrites year and period in searchProp, which the rate cases
                        // rely on being reset by their own calls.
                        pickedData = getData(searchProp,source,yearInt,periodInt);
                    } catch (Exception e) {
                        String errorMsg = e.getMessage();
                        if (errorMsg != null && errorMsg.contains("AIFS")){
                            allErrorMsg = errorMsg;
                            //实际数取数出错时不再查询其余类型
                            break typeLoop;
                        } else{
                            throw e;
                        }
                    }
                    // An empty result means no data for this type, not an error; the loop moves
                    // on.
                    if (pickedData.isEmpty()){
                        continue;
                    }
                    backData = (BigDecimal)pickedData.get("data");
                    // The value is shown with the currency sign in thousands, e.g. 1234567 becomes
                    // the sign followed by "1,235千元".
                    unitName = getCurrencySign((String)pickedData.get("currency"));
                    allBackData.put(ResManager.loadKDString("实际数","PaserAiCommand_11", "fi-aifs-formplugin", new Object[0]),unitName + changeDataDisplay(backData));
                    break;
                case "余额":
                    if (!checkAccrualAndBalance(2,searchProp)){
                        continue;
                    }
                    try{
                        pickedData = getData(searchProp,source,yearInt,periodInt);
                    } catch (Exception e) {
                        String errorMsg = e.getMessage();
                        if (errorMsg != null && errorMsg.contains("AIFS")){
                            allErrorMsg = errorMsg;
                            // A balance failure is remembered but does not stop the loop, so the
                            // actual value and rates are still tried.
                            continue;
                        } else{
                            throw e;
                        }
                    }
                    if (pickedData.isEmpty()){
                        continue;
                    }
                    backData = (BigDecimal)pickedData.get("data");
                    unitName = getCurrencySign((String)pickedData.get("currency"));
                    allBackData.put(ResManager.loadKDString("余额","PaserAiCommand_12", "fi-aifs-formplugin", new Object[0]), unitName + changeDataDisplay(backData));
                    break;
                case "环比增长":
                    if (!checkAccrualAndBalance(1,searchProp)){
                        continue;
                    }
                    // Previous period for month-on-month: period 5 compares with period 4 of the
                    // same year, and period 1 with period 12 of the previous year.
                    int compareYear = yearInt;
                    int comparePeriod = periodInt-1;
                    if (periodInt==1) {
                        compareYear = yearInt-1;
                        comparePeriod = 12;
                    }
                    // null means the current period has no data, so this rate is left out of the
                    // card.
                    backData = getRate(searchProp,source,yearInt,periodInt,compareYear,comparePeriod);
                    if (backData == null){
                        continue;
                    }
                    // Rates are numbers with two decimals followed by "%", e.g. "25.00%".
                    allBackData.put(ResManager.loadKDString("环比","PaserAiCommand_13", "fi-aifs-formplugin", new Object[0]),backData + unitName);
                    break;
                case "同比增长":
                    if (!checkAccrualAndBalance(1,searchProp)){
                        continue;
                    }
                    // Year-on-year compares the same period of the previous year.
                    backData = getRate(searchProp,source,yearInt,periodInt,yearInt-1,periodInt);
                    if (backData == null){
                        continue;
                    }
                    allBackData.put(ResManager.loadKDString("同比","PaserAiCommand_14", "fi-aifs-formplugin", new Object[0]),backData + unitName);
                    break;
                case "年增长率":
                    // Annual growth uses the same comparison as year-on-year. Only the fetch or
                    // change type set by mode 3 differs.
                    if (!checkAccrualAndBalance(3,searchProp)){
                        continue;
                    }
                    backData = getRate(searchProp,source,yearInt,periodInt,yearInt-1,periodInt);
                    if (backData == null){
                        continue;
                    }
                    allBackData.put(ResManager.loadKDString("年增长率","PaserAiCommand_15", "fi-aifs-formplugin", new Object[0]),backData + unitName);
                    break;
                default:
                    break;
            }

        }

        //当没有数进行报错
        if (allBackData.isEmpty()){
            if (allErrorMsg != null){
                throw new KDBizException(allErrorMsg);
            }
            throw new KDBizException(ResManager.loadKDString("AIFS你要看的组织还没数据咧，伦家给你找到了管理员，他会给你解释的","PaserAiCommand_16", "fi-aifs-formplugin", new Object[0]));
        }

        //返回数据的样式整理
        if (asstactType != null && asstactType.length() > 0 && !asstactType.equals("null")){
            // Users with more than one permitted organisation get the organisation name in front
            // of the dimension, e.g. "<org>的<type><member>". Others see "<member>(<type>)".
            if (isMultiOrg(uid)){
                backString.append(org.getString("name"));
                backString.append(ResManager.loadKDString("的","PaserAiCommand_17", "fi-aifs-formplugin", new Object[0]));
                backString.append(asstactType);
                backString.append(asstcatMsgName);
            }else{
                backString.append(asstcatMsgName);
                backString.append('(');
                backString.append(asstactType);
                backString.append(')');
            }
        } else{
            backString.append(org.getString("name"));
        }

        // Adds year, month and target name after the subject, giving e.g.
        // "<org>2020年3月份的<target>".
        backString.append(String.format(ResManager.loadKDString("%1$s年%2$s月份的%3$s","PaserAiCommand_18", "fi-aifs-formplugin", new Object[0]),
                yearInt,periodInt,targetName));

        // The card title is the organisation name exactly as the request gave it, not the resolved
        // record's name.
        NumberCardModel response = new NumberCardModel();
        response.setTitle(orgName);
        List<NumberCardModel.CardDetail> ratioDetail = new ArrayList<>(allBackData.size());
        List<NumberCardModel.CardDetail> numeralDetail = new ArrayList<>(allBackData.size());
        for (Map.Entry<String, String> entry : allBackData.entrySet()){
            // Actual and balance entries go to the numeric list and every rate to the ratio list.
            // Order within each list follows HashMap iteration, not the order of checkType.
            if (entry.getKey().equals(ResManager.loadKDString("实际数","PaserAiCommand_11", "fi-aifs-formplugin", new Object[0]))
                    || entry.getKey().equals(ResManager.loadKDString("余额","PaserAiCommand_12", "fi-aifs-formplugin", new Object[0]))){
                numeralDetail.add(new NumberCardModel.CardDetail(entry.getKey(),entry.getValue()));
            } else {
                ratioDetail.add(new NumberCardModel.CardDetail(entry.getKey(),entry.getValue()));
            }

        }

        response.setRatioDetail(ratioDetail);
        response.setNumeralDetail(numeralDetail);
        response.setDesc(String.format(ResManager.loadKDString("%1$s数据如下","PaserAiCommand_20", "fi-aifs-formplugin", new Object[0]), backString));
        return response;
    }

    /**
     * Applies only to report-sourced parameters. Keys are copied first so entries can be removed
     * or replaced while iterating without a concurrent-modification failure.
     */
    private void changePropForBcm(Map<String, Object> searchProp) {
        String source = String.valueOf(searchProp.get("numbersource"));
        if (source.equals(FinanceTargetConstant.REPORT)){
            List<String> propKeys = new ArrayList<>(searchProp.keySet());
            for (String key : propKeys){
                if (key.endsWith("_id")){
                    searchProp.remove(key);
                } else{
                    Object value = searchProp.get(key);
                    if (value != null && value.getClass().equals(DynamicObject.class)){
                        // Only values whose class is exactly DynamicObject are replaced by their
                        // "id", e.g. the model object becomes the model id that getData parses and
                        // checkAccrualAndBalance casts to Long.
                        searchProp.put(key,((DynamicObject) value).get("id"));
                    }
                }
            }
        }
    }

    //判断当前用户是否有多个有权组织，用于决定是否在描述中拼接组织名称
    public boolean isMultiOrg(String uid){
        // Counts distinct organisation names visible to the current request user in the default
        // org view of tree type "10". The uid argument does not drive the permission lookup.
        List<String> orgNames = new ArrayList<>();
        String appId = AppMetadataCache.getAppInfo("gl")
                .getId();
        HasPermOrgResult permOrgRs = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(RequestContext.get()
                .getUserId()), appId, "aifs_targetset", "47150e89000000ac");
        QFilter qPermOrgIds = null;
        // Users with all-organisation permission get no id filter, so the null entry adds no
        // restriction to the query.
        if (!permOrgRs.hasAllOrgPerm()) {
            List<Long> allPermOrgIds = permOrgRs.getHasPermOrgs();
            qPermOrgIds = new QFilter("org.id", "in", allPermOrgIds.toArray());
        }
        List<String> seenNames = new ArrayList<>();
        QFilter qViewDefault = new QFilter("view.isdefault", "=", "1");
        QFilter qViewType = new QFilter("view.treetype", "=", "10");
        // At most 20 rows are read, so only the first 20 structure rows decide the answer.
        DynamicObjectCollection allPermOrgs = QueryServiceHelper.query("bos_org_structure","org.id as id,org.number as number,org.name as name",new QFilter[]{qViewDefault,qViewType,qPermOrgIds},null,20);
        for(DynamicObject org : allPermOrgs){
            String name = org.getString("name");
            // Names are de-duplicated because one organisation can appear on several rows. The
            // method returns true as soon as two distinct names are seen.
            if (!seenNames.contains(name)){
                seenNames.add(name);
                orgNames.add(org.getString("name"));
            }
            if (orgNames.size()>1){
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves a dimension member for a dimension type name and returns member id to flexfield for
     * one match, member id to name for several, or an empty map for none.
     */
    public Map<Long,String> getAsstCat(String typeName,String asstcatMsgId,String asstcatMsgName) {
        Map<Long,String> flexfieldAndid = new HashMap<>();
        // Names starting with the five-character prefix "辅助资料_" are assistant-data types. The
        // prefix is stripped to find the type, and members are searched in
        // bos_assistantdata_detail within that type's group.
        if (typeName.length()>5 && typeName.substring(0,5).equals(ResManager.loadKDString("辅助资料_","PaserAiCommand_21", "fi-aifs-formplugin", new Object[0]))){
            QFilter filter = new QFilter("name", "=", typeName.substring(5));
            DynamicObject asstcatType = QueryServiceHelper.queryOne("bd_asstacttype", "assistanttype,flexfield", new QFilter[]{filter});
            QFilter groupFilter = new QFilter("group", "=", asstcatType.get("assistanttype"));
            QFilter idOrNameFilter;
            // A supplied id takes precedence over the name; the id must parse as a long.
            if (asstcatMsgId == null || asstcatMsgId.length()==0){
                idOrNameFilter = new QFilter("name", "=", asstcatMsgName);
            } else{
                idOrNameFilter = new QFilter("id", "=", Long.parseLong(asstcatMsgId));
            }
            QFilter[] filters = {groupFilter,idOrNameFilter};

            DynamicObjectCollection asstactNames = QueryServiceHelper.query("bos_assistantdata_detail","id,name,number", filters);
            if (asstactNames==null){
                return flexfieldAndid;
            } else if(asstactNames.size()==1){
                flexfieldAndid.put(asstactNames.get(0).getLong("id"),asstcatType.getString("flexfield"));
            } else {
                for (DynamicObject asstact : asstactNames){
                    flexfieldAndid.put(asstact.getLong("id"),asstact.getString("name"));
                }
            }



        } else {
            // Ordinary dimension types name their member entity in valuesource, and that entity is
            // queried directly by id or name.
            QFilter filter = new QFilter("name", "=", typeName);
            DynamicObject asstcatType = QueryServiceHelper.queryOne("bd_asstacttype", "valuesource,flexfield", new QFilter[]{filter});
            QFilter nameOrIdFilter;
            if (asstcatMsgId == null || asstcatMsgId.length()==0){
                nameOrIdFilter = new QFilter("name", "=", asstcatMsgName);
            } else{
                nameOrIdFilter = new QFilter("id", "=", Long.parseLong(asstcatMsgId));
            }
            DynamicObjectCollection asstactNames = QueryServiceHelper.query(asstcatType.getString("valuesource") ,"id,name,number",  new QFilter[]{nameOrIdFilter});
            if (asstactNames==null){
                return flexfieldAndid;
            } else if(asstactNames.size()==1){
                flexfieldAndid.put(asstactNames.get(0).getLong("id"),asstcatType.getString("flexfield"));
            } else {
                for (DynamicObject asstact : asstactNames){
                    flexfieldAndid.put(asstact.getLong("id"),asstact.getString("name"));
                }
            }

        }
        return flexfieldAndid;
    }

    /**
     * For each dimension type (the target's own, or every bd_asstacttype when it has none) the
     * entity named by valuesource is searched by a like match on the given name. The result maps
     * type id to (member id to member name); types with no match are left out.
     */
    public Map<Long,Map<Long,String>> getAiasstactType(Object asstactTypeName, DynamicObject targetConfig) {
        DynamicObjectCollection asstactTypes = targetConfig.getDynamicObjectCollection("asstacttype");
        if (asstactTypes == null || asstactTypes.size()==0){
            asstactTypes = QueryServiceHelper.query("bd_asstacttype","id,valuesource", null);
        }
        Map<Long,Map<Long,String>> asstMap = new HashMap<>();
        for(DynamicObject dyn : asstactTypes){
            String valuesource = dyn.getString("valuesource");
            QFilter qf = new QFilter("name", "like", asstactTypeName);
            DynamicObjectCollection querys = QueryServiceHelper.query(valuesource, "id,name" , new QFilter[]{qf});
            if (querys != null && querys.size()!=0){
                Map<Long,String> assts = new HashMap<>();
                for(DynamicObject dyn2 : querys){
                    assts.put(dyn2.getLong("id"),dyn2.getString("name"));
                }
                asstMap.put(dyn.getLong("id"),assts);
            }
        }
        return asstMap;
    }

    /**
     * Only the comparison fetch tolerates "AIFS" errors, treating them as no data. An error in the
     * current period propagates to doCommand. Both calls overwrite year and period in the shared
     * searchProp.
     */
    public BigDecimal getRate(Map<String, Object> searchProp, String source, int yearInt, int periodInt, int compareYear, int comparePeriod){
        Map<String, Object> currentData = new HashMap<>();
        Map<String, Object> compareData = new HashMap<>();
        BigDecimal backData = new BigDecimal(0);
        currentData = getData(searchProp,source,yearInt,periodInt);
        try {
            compareData = getData(searchProp,source,compareYear,comparePeriod);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            if (errorMsg != null && errorMsg.contains("AIFS")){
                compareData = new HashMap<>();
            } else{
                throw e;
            }
        }



        // Current data missing gives null (rate left out); current present with no comparison data
        // gives 100.
        if (currentData.isEmpty() && !compareData.isEmpty()){
            return null;
        } else if (!currentData.isEmpty() && compareData.isEmpty()){
            return new BigDecimal(100);
        } else if (currentData.isEmpty() && compareData.isEmpty()){
            return null;
        } else{
            BigDecimal currentValue = (BigDecimal)currentData.get("data");
            BigDecimal compareValue = (BigDecimal)compareData.get("data");
            // Growth in percent is (current / previous - 1) * 100. The division is kept to 5
            // places and the result to 2, e.g. 150 / 120 = 1.25000, giving 25.00. A zero previous
            // value gives 100, as a missing one does.
            if (compareValue.signum() == 0) return new BigDecimal(100);
            backData = currentValue.divide(compareValue,5, RoundingMode.HALF_UP).subtract(BigDecimal.ONE).multiply(new BigDecimal(100));
            backData = backData.setScale(2, RoundingMode.HALF_UP);
        }
        return backData;
    }

    /**
     * Maps a currency number from the pick result to its display sign via bd_currency.
     */
    public String getCurrencySign(String number) {
        QFilter idf = new QFilter("number","=",number);
        DynamicObject dyn = QueryServiceHelper.queryOne("bd_currency","sign",new QFilter[]{idf});
        return dyn.getString("sign");
    }

    /**
     * Ledger sources take plain year and month numbers. Report sources look up the period member
     * named "<n>月" and the fiscal-year member named "<n>年" in the target's model and pass their
     * ids instead.
     */
    public Map<String, Object> getData(Map<String, Object> searchProp,String source,int year,int period){
        Map<String, Object> data;
        if (source.equals(FinanceTargetConstant.GENERAL_LEDGER)) {
            searchProp.put("year", year);
            searchProp.put("period", period);
            GlPickNumber getter = new GlPickNumber();
            data = getter.SearchData(searchProp);
        } else {
            QFilter nameFilter = new QFilter("name", "=",String.format(ResManager.loadKDString("%1$s月","PaserAiCommand_22", "fi-aifs-formplugin", new Object[0]),String.valueOf(period)));
            QFilter modelFilter = new QFilter("model", "=", Long.parseLong(String.valueOf(searchProp.get("model"))));
            DynamicObject periodMember = QueryServiceHelper.queryOne("bcm_periodmembertree", "number,id,name", new QFilter[]{nameFilter, modelFilter});
            // A missing member raises an "AIFS" error, which getRate treats as no data for the
            // comparison period.
            checkNull(periodMember,ResManager.loadKDString("对不起，您未启用该报表期间","PaserAiCommand_23", "fi-aifs-formplugin", new Object[0]));
            searchProp.put("period",periodMember.getString("id"));
            nameFilter = new QFilter("name","=",String.format(ResManager.loadKDString("%1$s年","PaserAiCommand_31", "fi-aifs-formplugin", new Object[0]),String.valueOf(year)));
            DynamicObject yearMember = QueryServiceHelper.queryOne("bcm_fymembertree", "number,id,name", new QFilter[]{nameFilter, modelFilter});
            checkNull(yearMember,ResManager.loadKDString("对不起，您未启用该报表财年","PaserAiCommand_24", "fi-aifs-formplugin", new Object[0]));
            searchProp.put("year",yearMember.getString("id"));

            data = BcmPickNumber.pickNumber(searchProp);
        }
        return data;
    }

    /**
     * Both lookups return id, number and name columns, so callers read the same keys whatever the
     * source.
     */
    public DynamicObject matchOrg(String orgName,String source,String modelId){
        DynamicObject org = null;
        QFilter q1 = new QFilter("view.isdefault", "=", "1");
        QFilter q2 = new QFilter("view.treetype", "=", "10");
        QFilter q4 = new QFilter("org.name", "=", orgName);
        org = QueryServiceHelper
                .queryOne("bos_org_structure",
                        "id as viewid,org.id as id,org.number as number,org.name as name,view.treetype",
                        new QFilter[] {q1, q2,q4});

        // For report sources the org-view result is replaced by the entity member of the model
        // with that name whose storagetype is not "3".
        if (source.equals(FinanceTargetConstant.REPORT)){
            q1 = new QFilter("name","=",orgName);
            q2 = new QFilter("model","=",Long.parseLong(modelId));
            QFilter q3 = new QFilter("storagetype", "!=", "3");
            org = QueryServiceHelper
                    .queryOne("bcm_entitymembertree",
                            "name,id,number,storagetype",
                            new QFilter[] {q1, q2, q3});
        }
        return org;
    }

    //判断用户是AIFS指标配置中的核算增减还是报表期初期末，并将相应的字段添加进参数
    public boolean checkAccrualAndBalance(int type ,Map<String, Object> searchProp){
        // Mode 1 selects the accrual setting, mode 2 the balance setting and mode 3 the
        // annual-growth variant. The chosen setting is written into searchProp, and the method
        // returns whether that setting exists.
        String source = (String)searchProp.get("numbersource");
        boolean done = false;
        if (source.equals(FinanceTargetConstant.GENERAL_LEDGER)){
            String accrual = (String)searchProp.get("accrual");
            String balance = (String)searchProp.get("balance");
            // On the ledger side the value "7" means the setting is absent, so the type is
            // skipped.
            if (type == 1 && !accrual.equals("7")){
                searchProp.put("fetchType",accrual);
                done = true;
            }
            if (type == 2 && !balance.equals("7")){
                searchProp.put("fetchType",balance);
                done = true;
            }
            if (type == 3){
                // For ledger data the annual growth maps accrual "1" to fetchType "3" and accrual
                // "2" to fetchType "4". Other accrual values leave fetchType as the actual-value
                // check set it; "7" has none.
                if (accrual.equals("1")){
                    searchProp.put("fetchType","3");
                } else if(accrual.equals("2")){
                    searchProp.put("fetchType","4");
                }
                done = !accrual.equals("7");
            }

        } else{
            // On the report side the settings are change-type member ids, where null or 0 means
            // not set.
            Long reportaccrual = (Long)searchProp.get("reportaccrual");
            Long reportbalance = (Long)searchProp.get("reportbalance");
            if (reportaccrual !=null && reportaccrual != 0L && type == 1){
                searchProp.put("changetype",reportaccrual);
                done = true;
            }
            if (reportbalance !=null && reportbalance != 0L && type == 2){
                searchProp.put("changetype",reportbalance);
                done = true;
            }
            if (reportaccrual !=null && reportaccrual != 0L && type == 3){
                Long modelId = (Long)searchProp.get("model");
                QFilter qModel = new QFilter("model","=",modelId);
                DynamicObject changeType = QueryServiceHelper.queryOne("bcm_changetypemembertree", "name,number", new QFilter[]{qModel,new QFilter("id","=",reportaccrual)});
                String accrualNum = changeType.getString("number");
                // A "CurrentPeriod" accrual is swapped for the model's "YTD" change-type member
                // (storagetype not "3") for annual growth. Any other accrual member is used as is.
                if (accrualNum.equals("CurrentPeriod")){
                    QFilter qType = new QFilter("storagetype", "!=", "3");
                    changeType = QueryServiceHelper.queryOne("bcm_changetypemembertree", "name,number,id", new QFilter[]{qModel,qType,new QFilter("number","=","YTD")});
                    searchProp.put("changetype",changeType.get("id"));
                } else {
                    searchProp.put("changetype",reportaccrual);
                }
                done = true;
            }
        }
        return done;
    }

    /**
     * Resolves year and month relative to the current calendar. Year phrases shift by 0 to 3 years
     * and other text is parsed as a number; the month is then set, and "previous month" phrases
     * wrap January to December of the year before.
     */
    public int[] matchYearAndPeriod(String year,String period){
        Calendar nowDate = Calendar.getInstance();
        int nowYear = nowDate.get(Calendar.YEAR);
        int nowMonth = nowDate.get(Calendar.MONTH)+1;
        int[] backData = new int[2];

        // A null or empty year keeps the current year.
        if(year != null && !year.equals("")){
            switch (year){
                case "今年":break;
                case "本年":break;
                case "去年":nowYear = nowYear-1;break;
                case "前年":nowYear = nowYear-2;break;
                case "大前年":nowYear = nowYear-3;break;
                default:
                    try {
                        nowYear = AifsUtil.getIntByString(year);
                    } catch (Exception e){
                        throw new KDBizException(ResManager.loadKDString("AIFS年份格式错误","PaserAiCommand_25", "fi-aifs-formplugin", new Object[0]));
                    }
            }
        }

        // A missing period is replaced by the localized text for the current month.
        if (period == null){
            period =  ResManager.loadKDString("本月","PaserAiCommand_26", "fi-aifs-formplugin", new Object[0]);
        }
        switch (period){
            case "本月":break;
            case "这个月":break;
            case "上月":
                if (nowMonth == 1){
                    nowMonth = 12;
                    nowYear = nowYear -1;
                } else {
                    nowMonth = nowMonth-1;
                }
                break;
            case "上个月":
                if (nowMonth == 1){
                    nowMonth = 12;
                    nowYear = nowYear -1;
                } else {
                    nowMonth = nowMonth-1;
                }
                break;
            case "上一个月":
                if (nowMonth == 1){
                    nowMonth = 12;
                    nowYear = nowYear -1;
                } else {
                    nowMonth = nowMonth-1;
                }
                break;
            case "前一个月":
                if (nowMonth == 1){
                    nowMonth = 12;
                    nowYear = nowYear -1;
                } else {
                    nowMonth = nowMonth-1;
                }
                break;
            default:
                try {
                    // Numeric months are taken as parsed, with no range check at this point.
                    nowMonth = AifsUtil.getIntByString(period);
                } catch (Exception e){
                    throw new KDBizException(ResManager.loadKDString("AIFS月份格式错误","PaserAiCommand_27", "fi-aifs-formplugin", new Object[0]));
                }
        }

        backData[0] = nowYear;
        backData[1] = nowMonth;
        return backData;
    }

    /**
     * Null values and the empty string both fail. The "AIFS" prefix makes doAICommand answer with
     * the message as text.
     */
    public void checkNull(Object oj,String message){
        if (oj == null || oj.equals("")) {
            throw new KDBizException("AIFS" + message);
        }
    }

    /**
     * Each ratio code is matched as a substring of a fixed code string, e.g. "4" adds year-on-year
     * and month-on-month, and "7" adds all three rates.
     */
    public List<String> checkType(String rate){
        List<String> targetTypes = new ArrayList<>();
        //余额、实际数、同比增长、环比增长、年增长率
        // These are the keys doCommand switches on, not display text, so they are not translated.
        targetTypes.add("余额");
        targetTypes.add("实际数");
        if ("3567".contains(rate)){
            targetTypes.add("年增长率");
        }
        if ("1457".contains(rate)){
            targetTypes.add("同比增长");
        }
        if ("2467".contains(rate)){
            targetTypes.add("环比增长");
        }
        return targetTypes;
    }

    /**
     * Collects, for each field name, the distinct values found across all rows, in first-seen
     * order. An empty collection yields an empty map.
     */
    public Map<String,List<Object>> packParameters
            (DynamicObjectCollection parameters, Object[] allField)
    {
        Map<String,List<Object>> data = new HashMap<>();

        for (DynamicObject p : parameters) {
            for (Object key : allField) {
                String keyStr = (String)key;
                if (!data.containsKey(key)) {
                    data.put(keyStr, new ArrayList<>());
                }
                List<Object> values = data.get(key);
                if (!values.contains(p.get(keyStr))) {
                    values.add(p.get(keyStr));
                }
            }
        }

        return data;
    }

    /**
     * Truncates to whole units, then shows thousands. Values under 1000 in magnitude are divided
     * exactly and may keep decimals. Larger ones are rounded to two places and printed without
     * decimals by the "#,###" pattern, e.g. 1234567 becomes "1,235千元".
     */
    public String changeDataDisplay(BigDecimal data){
        DecimalFormat fm = new DecimalFormat("#,###");
        data = data.setScale(0,RoundingMode.DOWN);
        int size = data.precision();
        String unit = ResManager.loadKDString("千元","PaserAiCommand_30", "fi-aifs-formplugin", new Object[0]);
        if (size < 4){
            fm = new DecimalFormat("#,###.##");
            data = data.divide(new BigDecimal(1000));
        } else {
            data = data.divide(new BigDecimal(1000),2,RoundingMode.HALF_UP);
        }
        return fm.format(data)+unit;
    }

    //用于判断该用户是否有权限访问该组织
    public boolean ifPermOrg(String uid, String appId,long orgId){
        // Users with all-organisation permission pass for any id; otherwise the id must be in the
        // permitted list.
        HasPermOrgResult permOrgRs = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(uid), appId, "aifs_targetset", "47150e89000000ac");
        if (!permOrgRs.hasAllOrgPerm()) {
            List<Long> allPermOrgIds = permOrgRs.getHasPermOrgs();
            if (!allPermOrgIds.contains(orgId)){
                return false;
            }

        }
        return true;
    }

    //记录本次查询的用户、指标、年月及查询次数
    public void recordQueryInformation(long userId, int yearMonth, String targetName){
        // One record per creator, year-month and target name. A repeat query increments its times
        // counter instead of adding a record.
        QFilter userQf = new QFilter("creator","=",userId);
        QFilter yearMonthQf = new QFilter("yearmonth","=",yearMonth);
        QFilter targetNameQf = new QFilter("name","=",targetName);
        QFilter[] filters = new QFilter[]{userQf,yearMonthQf,targetNameQf};
        DynamicObject targetInfo = BusinessDataServiceHelper.loadSingle("aifs_queryrecord", "times", filters);

        // A new record starts at 1 and gets a creation time; existing records keep their original
        // time.
        if (targetInfo == null){
            targetInfo = new DynamicObject(MetadataServiceHelper.getDataEntityType("aifs_queryrecord"));
            targetInfo.set("name",targetName);
            targetInfo.set("creator",userId);
            targetInfo.set("yearmonth",yearMonth);
            targetInfo.set("times",1);
            targetInfo.set("createtime",new Date());
        } else {
            int times = targetInfo.getInt("times");
            times  = times +1;
            targetInfo.set("times",times);

        }
        // Saving handles both the newly built and the loaded record.
        SaveServiceHelper.save(new DynamicObject[]{targetInfo});
    }

}
