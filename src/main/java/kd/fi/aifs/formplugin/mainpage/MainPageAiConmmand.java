/*
 * Answers an AI query for one finance target: doCommand loads the target settings by name, matches
 * the organization, then fills a result map with the balance, the actual amount and any growth
 * rates the target's ratio type asks for. Values come from the general ledger through GlPickNumber
 * or from reports through BcmPickNumber, chosen by the target's number source. One searchProp map
 * is shared and changed along the way: checkAccrualAndBalance writes fetchType or changetype, and
 * getData writes year and period. So for each metric the check must run before getData, and later
 * calls overwrite what earlier ones set.
 */
package kd.fi.aifs.formplugin.mainpage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.aifs.business.picknumber.BcmPickNumber;
import kd.fi.aifs.business.picknumber.GlPickNumber;
import kd.fi.aifs.formplugin.constant.FinanceTargetConstant;

public class MainPageAiConmmand {



    /**
     * Field list loaded from aifs_targetset, joined with commas into the select string; doCommand
     * later copies each loaded property into the search map.
     */
    private static final String[] configFields={"model","currency","audittrail","internalcompany","number",
            "name","account","scenario","process","numbersource"
            ,"userdefined1","userdefined2","userdefined3","userdefined4","userdefined5","userdefined6","id","enable"
    ,"accountfield","multigaap","accounttable","currencyfield","accrual","balance","reportaccrual","reportbalance"
    ,"ratiotype","broadcaststlye","asstacttype","reportbalance","reportaccrual"};

    /**
     * Reads orgname, targetname, year and month from the parameters, with year and month unboxed
     * to int. Returns null when the target is not found, is disabled, has no model for report
     * source, or has no matching organization. Otherwise returns a map that may hold momgrow,
     * yoygrow and yeargrow as percent strings, accrual and balance as BigDecimal, and currency.
     */
    public static Map<String,Object> doCommand(Map<String,Object> cmdParameters){

        String orgname = (String) cmdParameters.get("orgname");
        String targetname = (String) cmdParameters.get("targetname");
        int year = (int) cmdParameters.get("year");
        int month = (int) cmdParameters.get("month");
        QFilter nameFilter = new QFilter("name", "=", targetname );
        DynamicObject record = BusinessDataServiceHelper.loadSingle("aifs_targetset", String.join(",",configFields)
                ,new QFilter[]{ nameFilter });
        if( record == null ){
            return null;
        }
        String enable = record.getString("enable");
        // An enable value of "0" stops the command with null.
        if( enable.equals("0")){
            return null;
        }
        String source = record.getString("numbersource");
        Map<String,Object> searchProp = new HashMap<>();
        String modelid = null;
        // Only report source needs the model id, which matchOrg parses as a long to look up report
        // entity members.
        if( source.equals(FinanceTargetConstant.REPORT)){
            DynamicObject modelDy  =  record.getDynamicObject("model");
            if( modelDy == null ){
                return null;
            }
            modelid = modelDy.getString("id");
        }
        //匹配核算主体
        DynamicObject org = matchOrg(orgname,source,modelid);
        if(org == null){
            return null;
        }

        // Copies every property of the loaded setting into the search map under its own name, so
        // the pickers see the whole configuration.
        for( IDataEntityProperty prop:record.getDynamicObjectType().getProperties() ){
            String propKey = prop.getName();
            searchProp.put(propKey,record.get(propKey));
        }
        //报表取数时将引用字段替换为其id
        changePropForBcm(searchProp);

        // Set after changePropForBcm, so these organization values are added as they are and are
        // not rewritten.
        searchProp.put("entity",org.getString("id"));
        searchProp.put("orgNum",org.getString("number"));
        searchProp.put("orgName", org.getString("name"));
        Map<String,Object> pickedData = new HashMap<>();
        BigDecimal backData = new BigDecimal(0);
        // The list always starts with balance, then actual amount, then the growth types; the loop
        // handles them in that order.
        List<String> targetTypes = checkType((String) searchProp.get("ratiotype"));
        String allErrorMsg = null;
        Map<String,Object> allBackData = new HashMap<>();
        // The label lets an AIFS error on the actual amount end the whole loop, skipping the
        // growth types after it. An AIFS error on balance only skips balance.
        typeLoop:
        for( String type:targetTypes ){
            switch ( type ){
                case "环比增长":
                    //检查有无录账方式
                    boolean done  = checkAccrualAndBalance(1,searchProp);
                    if(!done) continue;

                    int compareYear = year;
                    // Month-on-month compares with the previous month; month 1 of year Y compares
                    // with period 12 of year Y-1, and month 5 compares with month 4 of the same
                    // year.
                    int comparePeriod = month-1;
                    if( month == 1 ){
                        compareYear = year -1;
                        comparePeriod = 12;
                    }
                    backData = getRate(searchProp, source, year, month, compareYear, comparePeriod);
                    // A null rate means the current period had no data, so this type adds nothing
                    // to the result.
                    if(backData == null) continue;
                    allBackData.put("momgrow", backData+"%");
                    break;
                case "同比增长":
                    //检查有无录账方式
                    done  = checkAccrualAndBalance(1,searchProp);
                    if(!done) continue;
                    backData = getRate(searchProp, source, year, month, year - 1, month);
                    if(backData == null) continue;
                    allBackData.put("yoygrow", backData+"%");
                    break;
                case "年增长率":
                    //检查有无录账方式
                    done  = checkAccrualAndBalance(3,searchProp);
                    if(!done) continue;
                    backData = getRate(searchProp, source, year , month , year - 1, month);
                    if(backData == null) continue;
                    allBackData.put("yeargrow", backData+"%");
                    break;
                case "实际数":
                    //检查有无录账方式
                    done  = checkAccrualAndBalance(1,searchProp);
                    if(!done) continue;
                    try{
                        // Only exception messages containing "AIFS" are absorbed; any other
                        // exception propagates to the caller.
                        pickedData = getData(searchProp, source, year, month);
                    }catch( Exception e){
                        String errorMsg = e.getMessage();
                        if( errorMsg != null && errorMsg.contains("AIFS")){
                            allErrorMsg = errorMsg;
                            break typeLoop;
                        }else{
                            throw e;
                        }
                    }
                    if( pickedData != null && pickedData.size() != 0){
                        backData =  (BigDecimal) pickedData.get("data");
                        allBackData.put("accrual",backData);

                    }
                    break;
                case "余额":
                    //检查有无录账方式
                    done  = checkAccrualAndBalance(2,searchProp);
                    if(!done) continue;
                    try{
                        pickedData = getData(searchProp, source, year, month);
                    }catch( Exception e){
                        String errorMsg = e.getMessage();
                        if( errorMsg != null && errorMsg.contains("AIFS")){
                            allErrorMsg = errorMsg;
                            continue;
                        }else{
                            throw e;
                        }
                    }
                    if( pickedData != null && pickedData.size() != 0){
                        backData =  (BigDecimal) pickedData.get("data");
                        allBackData.put("balance",backData);
                    }
                    break;
            }
        }

        // With no values and an AIFS error, the result is null; with no values and no error, an
        // empty map is returned.
        if(allBackData.isEmpty()){
            if( allErrorMsg != null){
                return null;
            }
        }else{
            allBackData.put("currency",record.getDynamicObject("currencyfield").get("id"));
        }
        return allBackData;
    }




    /**
     * 报表取数时移除以_id结尾的字段，并将引用字段的值替换为其id
     * @param searchProp
     */
    private static void changePropForBcm(Map<String, Object> searchProp) {
        // Only report source is changed: keys ending in "_id" are dropped and reference values
        // become their ids, so fields such as model hold plain ids for getData and BcmPickNumber.
        String source = String.valueOf(searchProp.get("numbersource"));
        if( source.equals(FinanceTargetConstant.REPORT) ){
            // Iterates over a copy of the keys because entries are removed from the map inside the
            // loop.
            List<String> propKeys = new ArrayList<>(searchProp.keySet());
            for( String key:propKeys ){
                if( key.endsWith("_id")){
                    searchProp.remove(key);
                }else{
                    Object value = searchProp.get(key);
                    // Matches only the exact DynamicObject class; subclasses keep their object
                    // value.
                    if( value != null && value.getClass().equals(DynamicObject.class) ){
                        searchProp.put(key, ((DynamicObject)value).get("id") );
                    }
                }
            }
        }

    }

    /**
     * 查指标
     * @param searchProp  查询条件
     * @param source  取数来源
     * @param yearInt 本期年
     * @param periodInt 本期月
     * @param compareYear 对比期年
     * @param comparePeriod 对比期月
     * @return
     */
    public static BigDecimal getRate(Map<String,Object> searchProp,String source,int yearInt,int periodInt,int compareYear,int comparePeriod){
        // Rate is (current / comparison - 1) * 100. For example, current 120 and comparison 100
        // give 1.20000 - 1 = 0.20000, times 100 is 20.00000, rounded to 20.00.
        Map<String,Object> currentData = new HashMap<>();
        Map<String,Object> compareData = new HashMap<>();
        BigDecimal backData = BigDecimal.ZERO;
        // The current-period call sits outside the try, so its errors reach the caller. Comparison
        // errors with "AIFS" in the message count as no comparison data.
        currentData = getData( searchProp, source,yearInt, periodInt);
        try{
            compareData = getData( searchProp, source,compareYear, comparePeriod);
        }catch( Exception e){
            String errorMsg = e.getMessage();
            if( errorMsg != null && errorMsg.contains("AIFS")){
                compareData = new HashMap<>();
            }else{
                throw e;
            }
        }

        if (currentData != null && currentData.size() != 0&& compareData != null && compareData.size() > 0) {
            //都查询出来了数据
            BigDecimal currentValue =(BigDecimal) currentData.get("data");
            BigDecimal compareValue =(BigDecimal) compareData.get("data");
            // A zero comparison value gives 100, as a missing one does. Throws
            // NullPointerException when either map has no "data" entry.
            if (compareValue.signum() == 0) return new BigDecimal(100);
            // Divides to 5 decimals, so the percentage has 3 significant decimals before the final
            // rounding to 2.
            backData = currentValue.divide(compareValue, 5, RoundingMode.HALF_UP).subtract(BigDecimal.ONE).multiply(new BigDecimal(100));
            backData = backData.setScale(2,RoundingMode.HALF_UP);
            return backData;

        } else if (currentData != null && currentData.size() > 0 && ( compareData == null || compareData.size() == 0 )) {
            //查询出0 - A， 结果是100%
            backData = new BigDecimal(100);
            return backData;

        } else if ((currentData == null || currentData.size() == 0) && (compareData==null|| compareData.size() == 0)) {
            //没有查询出0 -0
            return null;
        } else {
            //本期无数据
            return null;
        }
    }

    /**
     * 查询币种标志
     * @param number
     * @return
     */
    public static String getCurrencySign(String number ){
        // Reads the currency's sign by currency number from bd_currency.
        QFilter idf = new QFilter("number", "=", number);
        DynamicObject dyn  =QueryServiceHelper.queryOne("bd_currency", "sign", new QFilter[]{idf});
        return dyn.getString("sign");
    }

    /**
     * 查出各财务的 data 数据
     * @param searchProp
     * @param source
     * @param year
     * @param period
     * @return
     */
    public static Map<String,Object> getData(Map<String,Object> searchProp,String source,int year,int period){
        // Returns the picker's result map, whose "data" entry holds the amount, or null when a
        // report period or year member is not found. Writes year and period into the shared search
        // map.
        Map<String,Object> data = null;
        if( source.equals(FinanceTargetConstant.GENERAL_LEDGER)){
            //总账
            searchProp.put("year", year);
            searchProp.put("period",period);
            GlPickNumber glpicknumber = new GlPickNumber();
            data = glpicknumber.SearchData(searchProp);
        }else{
            QFilter nameFilter ;
            // Finds the report period member by its localized display name for the number; with
            // the "%1$s月" pattern, period 3 becomes "3月", looked up within the target's model.
            nameFilter = new QFilter("name", "=", String.format(ResManager.loadKDString("%1$s月", "MainPageAiConmmand_0", "fi-aifs-formplugin",
                    new Object[0]), period));
            // The model is parsed from its string form, so it must already be an id, as
            // changePropForBcm leaves it for report source.
            QFilter modelFilter = new QFilter("model", "=", Long.parseLong(String.valueOf(searchProp.get("model"))));
            DynamicObject periodMember =QueryServiceHelper.queryOne("bcm_periodmembertree","number,id,name",
                    new QFilter[]{ nameFilter,modelFilter});
            if( periodMember == null ){
                return null;
            }
            // The period is replaced with the member id before the year lookup, so a missing year
            // member still leaves the period changed.
            searchProp.put("period", periodMember.getString("id") );
            nameFilter = new QFilter("name","=",String.format(ResManager.loadKDString("%1$s年", "MainPageAiConmmand_1", "fi-aifs-formplugin",
                    new Object[0]),year));
            DynamicObject yearMember =QueryServiceHelper.queryOne("bcm_fymembertree",
                    "number,id,name",
                    new QFilter[]{ nameFilter, modelFilter });
            if( yearMember == null ){
                return null;
            }
            searchProp.put("year", yearMember.getString("id"));
            data = BcmPickNumber.pickNumber(searchProp);
        }
        return data;
    }


    /***
     * 确认核算主体
     * @param orgName
     * @param source
     * @param modelid
     * @return
     */
    private static DynamicObject matchOrg(String orgName,String source,String modelid) {
        // First finds the organization by name in the default view of tree type "10". For report
        // source, that result is replaced by an entity member of the model with the same name.
        // Aliases keep id, number and name readable the same way in both cases.
        DynamicObject org = null;

        QFilter q1 = new QFilter("view.isdefault", QCP.equals, "1");
        QFilter q2 = new QFilter("view.treetype", QCP.equals, "10");
        QFilter q4 = new QFilter("org.name", QCP.equals, orgName);
        org = QueryServiceHelper.queryOne("bos_org_structure", "id as viewid,org.id as id,org.number as number,org.name as name,view.treetype",
                new QFilter[] { q1, q2, q4 });

        if( source.equals(FinanceTargetConstant.REPORT)){
            q1 = new QFilter("name", QCP.equals , orgName );
            q2 = new QFilter("model",QCP.equals, Long.parseLong(modelid)  );
            // 排除存储类型为3的成员
            QFilter q3 =  new QFilter("storagetype", QCP.not_equals,"3");//排除存储类型为3的成员
            org = QueryServiceHelper.queryOne("bcm_entitymembertree",
                    "name,id,number,storagetype",
                    new QFilter[]{ q1,q2,q3});
        }
        return org;
    }



    /**
     * 检查录账方式和余额
     * @param type 1:录账，2：余额，3：年增长率
     * @param searchProp
     */
    public static boolean checkAccrualAndBalance(int type,Map<String, Object> searchProp) {
        // Returns true only when the target defines a method for the requested type. GL "7" and
        // report null or 0 mean none, so the caller skips that metric. Sets fetchType for general
        // ledger and changetype for report in the shared map.
        String source = (String)searchProp.get("numbersource");
        boolean done = false;
        //总账
        if( source.equals(FinanceTargetConstant.GENERAL_LEDGER)){
            String accrual = (String)searchProp.get("accrual");
            String balance = (String)searchProp.get("balance");
            if( type == 1 && !accrual.equals("7")){
                //按指定录账方式查询
                searchProp.put("fetchType",accrual);
                done = true;
            }
            if( type == 2 &&!balance.equals("7")){

                searchProp.put("fetchType",balance);
                done = true;
            }
            if( type == 3 ){
                // For year growth, accrual "1" maps to fetchType "3" and "2" maps to "4". Any
                // other value leaves fetchType as the actual-amount check set it; "7" has none.
                if( accrual.equals("1")){
                    searchProp.put("fetchType","3");
                }else if(accrual.equals("2")){
                    searchProp.put("fetchType","4");
                }
                done = !accrual.equals("7");
            }

        }else{
            //报表
            Long reportaccrual = (Long)searchProp.get("reportaccrual");
            Long reportbalance = (Long)searchProp.get("reportbalance");
            if( reportaccrual != null && reportaccrual != 0 && type == 1){
                searchProp.put("changetype",reportaccrual);
                done = true;
            }
            if( reportbalance != null && reportbalance != 0 && type == 2){
                searchProp.put("changetype",reportbalance);
                done = true;
            }
            if( reportaccrual != null && reportaccrual != 0 && type == 3 ){
                //年增长率
                Long modelId = (Long)searchProp.get("model");

                QFilter qModel = new QFilter("model",QCP.equals,modelId);
                DynamicObject changeType = QueryServiceHelper.queryOne("bcm_changetypemembertree","name,number",
                        new QFilter[]{qModel,new QFilter("id",QCP.equals,reportaccrual)});
                String accrualNum = changeType.getString("number");
                if( accrualNum.equals("CurrentPeriod")){
                    // 当期发生额改取YTD
                    QFilter qType = new QFilter("storagetype",QCP.not_equals,"3");
                    changeType = QueryServiceHelper.queryOne("bcm_changetypemembertree","name,number,id",
                            new QFilter[]{qModel,qType,new QFilter("number",QCP.equals,"YTD")});
                    searchProp.put("changetype",changeType.get("id"));

                }else{
                    searchProp.put("changetype",reportaccrual);

                }
                done = true;
            }
        }

        return done;
    }



    /**
     * 判断需要查询的指标类型
     * @param rate
     * @return
     */
    public static List<String> checkType(String rate){
        // Each growth type is chosen when its digit string contains the ratio type. For example,
        // "7" selects all three, "5" selects year growth and year-over-year, and "2" selects only
        // month-on-month.
        List<String> targetTypes = new ArrayList<>();
        // These are the keys doCommand switches on, not display text, so they are not translated.
        targetTypes.add("余额");
        targetTypes.add("实际数");
        if( "3567".contains(rate)){
            targetTypes.add("年增长率");
        }
        if( "1457".contains(rate)){
            targetTypes.add("同比增长");
        }

        if( "2467".contains(rate)){
            targetTypes.add("环比增长");
        }
        return targetTypes;
    }

    /**
     * 将DynamicObjectCollection中的每一个字段按照字段名称打包成Map
     * @param parameters
     * @param allField
     */
	public Map<String,List<Object>> packParameters(DynamicObjectCollection parameters,Object[] allField){
        // Builds a map from each field name to the distinct values of that field across all rows,
        // in first-seen order. Each element of allField is cast to String.
        Map<String,List<Object>> data = new HashMap<>();
        for( DynamicObject p:parameters ){
            for( Object key:allField){
                String keyStr = (String) key;
                if( !data.containsKey(key)){
                    data.put(keyStr,new ArrayList<>());
                }
                List<Object> values =  data.get(key);
                if( !values.contains(p.get(keyStr))){
                    values.add(p.get(keyStr));
                }
            }
        }
        return data;
    }

}
