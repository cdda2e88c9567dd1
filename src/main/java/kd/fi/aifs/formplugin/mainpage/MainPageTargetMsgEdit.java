/*
 * Fills a grid of popular financial targets for one organisation on a form opened inside a parent
 * view. When new data is created, the organisation field is limited to the orgs the current user
 * may query, and a default org is chosen. The target names are read as a JSON list from the parent
 * model's "toptarget" value. For each name, setTargetMsg calls MainPageAiConmmand.doCommand with
 * the org name and the current year and month, and writes one ranked row. Changing the
 * organisation field repeats the same fill, so both paths need the parent view to be present.
 */
package kd.fi.aifs.formplugin.mainpage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ai.util.JsonUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 热门指标消息
 */
public class MainPageTargetMsgEdit extends AbstractFormPlugin{
    /**
     * Entry field keys; setTargetMsg registers them in this order, and each row's values must be
     * added in the same order.
     */
    private static String RANK = "rank";
    private static String TARGETNAME = "targetname";
    private static String ACCRUAL = "accrual";
    private static String BALANCE = "balance";
    private static String YOYGROW = "yoygrow";
    private static String MOMGROW = "momgrow";
    private static String CURRENCYFIELD = "currencyfield";

    @Override
    public void afterCreateNewData(EventObject e) {
        BasedataEdit orgBd = (BasedataEdit) this.getControl("orgfield");
        List<QFilter> list = new ArrayList(3);
        String appId = AppMetadataCache.getAppInfo("aifs").getId();
        // Gets the orgs on which the current user holds the given permission, for the "aifs" app
        // and the "aifs_targetset" form.
        HasPermOrgResult permOrgRs = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(RequestContext.get().getUserId()), appId, "aifs_targetset", "47150e89000000ac");
        QFilter qPermOrgIds = null;
        // With all-org permission, qPermOrgIds stays null and the structure query below is not
        // limited to particular org ids.
        if (!permOrgRs.hasAllOrgPerm()) {
            if (permOrgRs.getHasPermOrgs().size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("当前用户没有财务指标查询权限，请分配权限后重试", "MainPageTargetMsgEdit_0", "fi-aifs-formplugin", new Object[0]));
                // An "in" filter with an empty list leaves the org field with nothing to pick. The
                // early return skips the default org and the grid fill.
                list.add(new QFilter("id", "in", new ArrayList()));
                orgBd.setQFilters(list);
                return;
            }

            List<Long> allPermOrgIds = permOrgRs.getHasPermOrgs();
            qPermOrgIds = new QFilter("org.id", "in", allPermOrgIds.toArray());
        }

        // Only orgs from the default view of the given tree type become selectable; their ids form
        // the "in" filter on the org field.
        QFilter qViewDefault = new QFilter("view.isdefault", "=", "1");
        QFilter qViewType = new QFilter("view.treetype", "=", "10");
        DynamicObjectCollection allPermOrgs = QueryServiceHelper.query("bos_org_structure", "org.id as id,org.number as number,org.name as name", new QFilter[]{qViewDefault, qViewType, qPermOrgIds});
        List<Long> orgs = new ArrayList<Long>();
        for(DynamicObject permOrg : allPermOrgs) {
             orgs.add(permOrg.getLong("id"));
        }
        list.add(new QFilter("id", "in", orgs));
        orgBd.setQFilters(list);

        Long curLoginOrg =  RequestContext.get().getOrgId();

        // Prefers the login org when it is allowed, otherwise the first queried org. With no org,
        // it only notifies, and the field stays empty.
        if (orgs.contains(curLoginOrg)) {
            this.getModel().setValue("orgfield", curLoginOrg);
        } else if (orgs.size() > 0) {
            this.getModel().setValue("orgfield", orgs.get(0));
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("当前用户权限下没有核算组织，设置核算组织后重试", "MainPageTargetMsgEdit_1", "fi-aifs-formplugin", new Object[0]));
        }

        IDataModel parentModel = this.getView().getParentView().getModel();
        // A null or blank "toptarget" leaves the grid untouched.
        String topNamesString = (String) parentModel.getValue("toptarget");
        if (topNamesString == null || topNamesString.trim().length() == 0) {
            return;
        }
        List<String> topNamesList = JsonUtil.decodeFromString(topNamesString, List.class);
        DynamicObject org = (DynamicObject) this.getModel().getValue("orgfield");
        // Null here when no allowed org could be set above.
        if (org == null) {
            return;
        }
        String orgname = org.getString("name");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), hence month+1 in the call below.
        int month = c.get(Calendar.MONTH);
        setTargetMsg(topNamesList, orgname, year, month+1);
    }

    /**
     * Rebuilds the whole "entryentity" grid. Row i gets rank i+1, the target name, and the
     * accrual, balance, growth and currency values from the command result. An empty name list
     * clears the grid.
     */
    public void setTargetMsg(List<String> topNamesList, String orgname, int year, int month) {
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField(RANK, new Object[0]);
        vs.addField(TARGETNAME, new Object[0]);
        vs.addField(ACCRUAL, new Object[0]);
        vs.addField(BALANCE, new Object[0]);
        vs.addField(YOYGROW, new Object[0]);
        vs.addField(MOMGROW, new Object[0]);
        vs.addField(CURRENCYFIELD, new Object[0]);

        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // One list is reused for every row; toArray hands addRow a separate array, so clearing it
        // for the next row does not change rows already added.
        List<Object> row = new ArrayList(topNamesList.size());
        for (int i = 0; i < topNamesList.size(); i++) {
            row.clear();
            Map<String, Object> cmdParameters = new HashMap<String, Object>();
            cmdParameters.put("orgname", orgname);
            cmdParameters.put("targetname", topNamesList.get(i));
            cmdParameters.put("year", year);
            cmdParameters.put("month", month);
            Map<String, Object> msg = MainPageAiConmmand.doCommand(cmdParameters);

            row.add(i+1);
            row.add(topNamesList.get(i));
            // A null or empty result still yields a row, filled with 0 amounts, "0%" growth and a
            // 0L currency.
            if (msg == null || msg.size() == 0) {
                row.add(0);
                row.add(0);
                row.add("0%");
                row.add("0%");
                row.add(0L);
            }
            else {
                row.add(msg.get("accrual"));
                row.add(msg.get("balance"));
                row.add(msg.get("yoygrow"));
                row.add(msg.get("momgrow"));
                row.add(msg.get("currency"));
            }
            vs.addRow(row.toArray());
        }
        // Existing rows are deleted and the new batch created between beginInit and endInit, and
        // only then is the grid view refreshed.
        model.beginInit();
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * Reacts only to changes of "orgfield", rerunning the same parent-list and org checks as
     * afterCreateNewData before filling the grid.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (name.equals("orgfield")) {
            String topNamesString = (String) this.getView().getParentView().getModel().getValue("toptarget");
            if (topNamesString == null || topNamesString.trim().length() == 0) {
                return;
            }
            List<String> topNamesList = JsonUtil.decodeFromString(topNamesString, List.class);
            DynamicObject org = (DynamicObject)this.getModel().getValue("orgfield");
            if (org == null) {
                return;
            }
            String orgname = org.getString("name");
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            setTargetMsg(topNamesList, orgname, year, month+1);
        }
    }
}
