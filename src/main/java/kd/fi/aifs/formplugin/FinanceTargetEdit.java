/*
 * Drives the financial target bill form. Opening is refused without the PRO_AIFS license group.
 * The account and auxiliary-item pickers are narrowed by values already chosen. Changes to the
 * data source, account table or accrual field reset or lock dependent fields. Two groups of three
 * checkboxes are saved as single codes: yoygrow/momgrow/yeargrow as ratiotype, and
 * kplay/phoneplay/pcplay as broadcaststlye. beforeDoOperation packs the checkboxes into these
 * codes when a Save runs, and afterBindData unpacks the codes back into checkboxes whenever data
 * is bound, so both methods must agree on the same constant table.
 */
package kd.fi.aifs.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.fi.aifs.formplugin.constant.FinanceTargetConstant;

/**
 * 财务指标
 */
public class FinanceTargetEdit extends AbstractBillPlugIn implements ClickListener {

    /**
     * Codes stored in ratiotype, one for each combination of the three growth checkboxes;
     * beforeDoOperation writes them and afterBindData reads them back.
     */
    public static final String NOGROW = "0";
    public static final String YOYGROW = "1";
    public static final String MOMGROW = "2";
    public static final String YEARGROW = "3";
    public static final String YOYANDMOMGROW = "4";
    public static final String YOYANDYEARGROW = "5";
    public static final String MOMANDYEARGROW = "6";
    public static final String ALLGROW = "7";

    /**
     * Codes stored in broadcaststlye, one for each non-empty combination of kplay, phoneplay and
     * pcplay; no code exists for none checked, which is saved as null.
     */
    public static final String KPLAY = "1";
    public static final String PHONEPLAY = "2";
    public static final String PCPLAY = "3";
    public static final String KANDPHONEPLAY = "4";
    public static final String KANDPCPLAY = "5";
    public static final String PHONEANDPCPLAY = "6";
    public static final String ALLPLAY = "7";

    public static final String formid = "aifs_targetset";
    public static final String upvote = "thumbimg";
    public static final String target = "target";
    public static final String TARGETID = "targetid";  //指标ID
    public static final String TARGETNAME = "targetname"; //指标名
    public static final String NUMBERSOURCE = "numbersource"; //数据来源

    /**
     * Cancels opening when the PRO_AIFS license check fails, passing the check's message and its
     * cancel-form parameters to the event; only a licensed user reaches the base preOpenForm.
     */
    public void preOpenForm(PreOpenFormEventArgs e) {

        LicenseCheckResult result = LicenseServiceHelper.checkPerformGroup("PRO_AIFS");
        if (!result.getHasLicense()){
            String msg =  result.getMsg();
            e.setCancel(true);
            e.setCancelMessage(msg);
            e.setCancelFormShowParameter(result.getCancelFormShowParameter());
        }else{
            super.preOpenForm(e);
        }

    }


    /**
     * Adds before-F7 listeners so the accountfield and asstacttype pickers list only choices that
     * fit values already on the form; the model is read each time a picker opens, not when the
     * listener is registered.
     */
    public void registerListener(EventObject evt) {
        IDataModel model = getModel();
        BasedataEdit accountField = (BasedataEdit) getControl("accountfield");
        accountField.addBeforeF7SelectListener (e -> {

            List<QFilter> qFilters = new ArrayList<>();

            // With no account table selected (getValue gives null) the id 0 matches no account.
            long accountTable = model.getValue("accounttable_id") == null ? 0L : (long)model.getValue("accounttable_id");
            QFilter filter = new QFilter("accounttable","=",accountTable);
            //只取主数据记录（id等于masterid）
            QFilter mastidf = new QFilter("id","=","masterid",true);

            qFilters.add(filter);
            qFilters.add(mastidf);

            ListShowParameter showParam = (ListShowParameter)e.getFormShowParameter();
            ListFilterParameter filterParam = showParam.getListFilterParameter();
            // The filters are appended to the picker's existing filter list, so any filters it
            // already carries still apply alongside these.
            filterParam.getQFilters().addAll(qFilters);

        });


        BasedataEdit asstactType = (BasedataEdit) getControl("asstacttype");
        asstactType.addBeforeF7SelectListener(e -> {
            // The asstacttype picker is limited to the auxiliary items listed in the chosen
            // account's checkitementry rows.
            DynamicObject account = (DynamicObject) model.getValue("accountfield");
            List<Long> asstcats = new ArrayList<>();
            if (account != null) {
                DynamicObjectCollection checkitementry = account.getDynamicObjectCollection("checkitementry");
                for (DynamicObject checkit : checkitementry) {
                    long asscat = checkit.getDynamicObject("asstactitem").getLong("id");
                    asstcats.add(asscat);
                }
            }

            List<QFilter> qFilters = new ArrayList<>();
            // With no account chosen the id list stays empty, and the in filter is still added
            // with that empty list.
            QFilter asstcatFilter = new QFilter("id","in",asstcats);
            qFilters.add(asstcatFilter);

            ListShowParameter showParam = (ListShowParameter)e.getFormShowParameter();
            ListFilterParameter filterParam = showParam.getListFilterParameter();
            filterParam.getQFilters().addAll(qFilters);
        });

    }

    /**
     * On Save, packs the six checkboxes into the two code fields before the save proceeds; other
     * operations only run the base handler.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args == null || args.getSource() == null) return;
        if (args.getSource() instanceof Save) {
            IDataModel model = getModel();
            // The values are cast directly to boolean, so each checkbox field must hold a non-null
            // Boolean here.
            boolean yeargrow = (boolean)model.getValue("yeargrow");
            boolean yoygrow = (boolean)model.getValue("yoygrow");
            boolean momgrow = (boolean)model.getValue("momgrow");

            boolean kplay = (boolean)model.getValue("kplay");
            boolean phoneplay = (boolean)model.getValue("phoneplay");
            boolean pcplay = (boolean)model.getValue("pcplay");

            // Each branch matches one exact combination. For example, yoygrow and yeargrow checked
            // with momgrow unchecked fails the first five tests and stores YOYANDYEARGROW, "5".
            // All three unchecked reaches the else and stores NOGROW, "0".
            if(yoygrow&&momgrow&&yeargrow){
                model.setValue("ratiotype",ALLGROW);
            }
            else if(yoygrow&&!momgrow&&!yeargrow){
                model.setValue("ratiotype",YOYGROW);
            }
            else if(!yoygrow&&momgrow&&!yeargrow){
                model.setValue("ratiotype",MOMGROW);
            }
            else if(!yoygrow&&!momgrow&&yeargrow){
                model.setValue("ratiotype",YEARGROW);
            }
            else if(yoygrow&&momgrow&&!yeargrow){
                model.setValue("ratiotype",YOYANDMOMGROW);
            }
            else if(yoygrow&&!momgrow&&yeargrow){
                model.setValue("ratiotype",YOYANDYEARGROW);
            }
            else if(!yoygrow&&momgrow&&yeargrow){
                model.setValue("ratiotype",MOMANDYEARGROW);
            }
            else{
                model.setValue("ratiotype",NOGROW);
            }

            // Same scheme for the channels, except that no channel checked clears broadcaststlye
            // to null instead of storing a code; kplay and pcplay checked without phoneplay stores
            // KANDPCPLAY, "5".
            if(kplay&&phoneplay&&pcplay){
                model.setValue("broadcaststlye",ALLPLAY);
            }
            else if(!kplay&&phoneplay&&!pcplay){
                model.setValue("broadcaststlye",PHONEPLAY);
            }
            else if(kplay&&!phoneplay&&!pcplay){
                model.setValue("broadcaststlye",KPLAY);
            }
            else if(!kplay&&!phoneplay&&pcplay){
                model.setValue("broadcaststlye",PCPLAY);
            }
            else if(kplay&&phoneplay&&!pcplay){
                model.setValue("broadcaststlye",KANDPHONEPLAY);
            }
            else if(kplay&&!phoneplay&&pcplay){
                model.setValue("broadcaststlye",KANDPCPLAY);
            }
            else if(!kplay&&phoneplay&&pcplay){
                model.setValue("broadcaststlye",PHONEANDPCPLAY);
            }
            else{
                model.setValue("broadcaststlye",null);
            }
        }
    }

    /**
     * Rebuilds the checkboxes from the stored codes after binding and only ever sets boxes to
     * true; a null code, NOGROW or any value with no case leaves the boxes as loaded.
     */
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = getModel();
        String ratiotype = (String)model.getValue("ratiotype");
        if(ratiotype!=null){
            switch(ratiotype){
                case YOYGROW :{
                    model.setValue("yoygrow",true);
                    break;
                }
                case MOMGROW :{
                    model.setValue("momgrow",true);
                    break;
                }
                case YEARGROW :{
                    model.setValue("yeargrow",true);
                    break;
                }
                case YOYANDMOMGROW :{
                    model.setValue("yoygrow",true);
                    model.setValue("momgrow",true);
                    break;
                }
                case YOYANDYEARGROW :{
                    model.setValue("yoygrow",true);
                    model.setValue("yeargrow",true);
                    break;
                }
                case MOMANDYEARGROW :{
                    model.setValue("yeargrow",true);
                    model.setValue("momgrow",true);
                    break;
                }
                case ALLGROW :{
                    model.setValue("yoygrow",true);
                    model.setValue("momgrow",true);
                    model.setValue("yeargrow",true);
                    break;
                }
            }
        }


        // For example, a stored broadcaststlye of "4" (KANDPHONEPLAY) checks kplay and phoneplay,
        // reversing what beforeDoOperation wrote on save.
        String broadcaststlye = (String)model.getValue("broadcaststlye");
        if(broadcaststlye!=null){
            switch(broadcaststlye){
                case KPLAY :{
                    model.setValue("kplay",true);
                    break;
                }
                case PHONEPLAY :{
                    model.setValue("phoneplay",true);
                    break;
                }
                case PCPLAY :{
                    model.setValue("pcplay",true);
                    break;
                }
                case KANDPHONEPLAY :{
                    model.setValue("kplay",true);
                    model.setValue("phoneplay",true);
                    break;
                }
                case KANDPCPLAY :{
                    model.setValue("kplay",true);
                    model.setValue("pcplay",true);
                    break;
                }
                case PHONEANDPCPLAY :{
                    model.setValue("pcplay",true);
                    model.setValue("phoneplay",true);
                    break;
                }
                case ALLPLAY :{
                    model.setValue("kplay",true);
                    model.setValue("phoneplay",true);
                    model.setValue("pcplay",true);
                    break;
                }
            }
        }
        //去除修改标记
        model.setDataChanged(false);
    }

    /**
     * Keeps dependent fields consistent while the user edits. A new data source clears everything
     * tied to the old source, a new account table clears the account, and the accrual value
     * decides whether yoygrow and momgrow can be used.
     */
    public void propertyChanged(PropertyChangedArgs e){
        String key = e.getProperty().getName();
        IDataModel model = getModel();
        if(key.equals("numbersource")){
            // Source-specific selections are cleared so values picked for the previous source are
            // not saved with the new one; accrual and balance are set to 1 and 5, and the two
            // report fields to 0.
            model.setValue("accounttable", null);
            model.setValue("accountfield", null);
            model.setValue("currencyfield", null);
            model.setValue("accrual", 1);
            model.setValue("balance", 5);
            model.setValue("model", null);
            model.setValue("account", null);
            model.setValue("currency", null);
            model.setValue("scenario", null);
            model.setValue("process", null);
            model.setValue("internalcompany", null);
            model.setValue("multigaap", null);
            model.setValue("audittrail", null);
            model.setValue("userdefined1", null);
            model.setValue("userdefined2", null);
            model.setValue("userdefined3", null);
            model.setValue("userdefined4", null);
            model.setValue("userdefined5", null);
            model.setValue("userdefined6", null);
            model.setValue("createdatefield",null);
            model.setValue("modifydatefield",null);

            model.setValue("reportaccrual", 0L);
            model.setValue("reportbalance", 0L);

            // Only the general-ledger source re-enables the three growth boxes here; for other
            // sources their enabled state is left unchanged.
            if(FinanceTargetConstant.GENERAL_LEDGER.equals(model.getValue("numbersource"))){
                getView().setEnable(true,new String[]{"yoygrow","momgrow","yeargrow"});
            }
        }
        if(key.equals("accounttable")){
            // The accountfield picker filters by accounttable, so an account chosen under the old
            // table is cleared.
            model.setValue("accountfield", null);
        }
        if(key.equals("accrual")){
            String accrual = (String)model.getValue("accrual");
            // Accrual values "3" and "4" uncheck and lock yoygrow and momgrow while leaving
            // yeargrow alone; any other value, including null, unlocks both boxes.
            if("3".equals(accrual) || "4".equals(accrual)){
                this.getModel().setValue("yoygrow", false);
                this.getModel().setValue("momgrow", false);
                getView().setEnable(false,new String[]{"yoygrow","momgrow"});
            }
            else{
                getView().setEnable(true,new String[]{"yoygrow","momgrow"});
            }
        }
    }
}
