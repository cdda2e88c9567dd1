/*
 * Form plugin that links the dimension lookup fields of a pick-number rule to the dimensions of a
 * chosen model when the number source is REPORT. When the model field changes, propertyChanged
 * clears every dimension value and calls setDimension, which reads the model's bcm_dimension rows
 * and, for each one, works out a field key and sets that field's filter, caption, visibility and
 * default member. On load, setDimensionFilter rebuilds only the filters and captions, and
 * afterLoadData then restores the saved members from aifs_targetset. The yeargrow, yoygrow and
 * momgrow flags are enabled or disabled from the number of the reportaccrual member, and
 * beforeF7Select refuses any dimension lookup until a model is set.
 */
package kd.fi.aifs.formplugin.picknumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.aifs.business.picknumber.BcmServiceHelper;
import kd.fi.aifs.formplugin.constant.FinanceTargetConstant;

public class ReportPickNumberRule extends AbstractBasePlugIn implements BeforeF7SelectListener {   
	
    /**
     * Field keys of the dimension lookups; the same list drives listener registration, clearing on
     * model change and restoring saved values, and it matches the column list queried in
     * afterLoadData.
     */
    private static final List<String> dimKeys = new ArrayList<String>(Arrays.asList("account", "scenario", "currency", "process", "reportaccrual", "reportbalance", "internalcompany",
    		"multigaap", "audittrail", "userdefined1", "userdefined2", "userdefined3", "userdefined4", "userdefined5", "userdefined6"));
	
    @Override
    public void initialize()
    {
    	super.initialize();
    	// Dimension keys whose control is absent on the form are skipped, so the list may name
    	// more fields than the form has.
    	for(String key:dimKeys)
        {
        	BasedataEdit base = (BasedataEdit)this.getControl(key);
	        if(base != null) {
	         	base.addBeforeF7SelectListener(this);           
	        }   
        }
        // The model field gets the same listener so beforeF7Select can attach the model filter to
        // its lookup.
        BasedataEdit modeledit = (BasedataEdit)this.getControl("model");
        modeledit.addBeforeF7SelectListener(this);     
    }
    
    @Override
    public void registerListener(EventObject e)
    {
        super.registerListener(e);
        this.addClickListeners(new String[]{"reportsave","reportexit"});
    }
    
    @Override
    public void afterCreateNewData(EventObject e)
    {
        super.afterCreateNewData(e);    
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The if has no braces, so only the hide call depends on it; a new record without a model
        // starts with the optional dimension fields hidden.
        if(dataEntity.getDynamicObject("model")==null)
        this.getView().setVisible(Boolean.FALSE, new String[] {"multigaap","userdefined1","userdefined2","userdefined3","userdefined4","userdefined5","userdefined6","internalcompany"});
    }
    
    @Override
    public void afterLoadData(EventObject e)
    {
        super.afterLoadData(e);
        IDataModel model=this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // Saved values are restored only for REPORT rules that already have a model; other records
        // keep the loaded values untouched.
        if(dataEntity.getDynamicObject("model")!=null&&dataEntity.getString("numbersource").equals(FinanceTargetConstant.REPORT)) {
        	Long modelid = dataEntity.getDynamicObject("model").getLong("id");
        	// Filters and captions are set in code, so they are rebuilt for the loaded model
        	// before saved members are put back.
        	setDimensionFilter(modelid);  
        	// Optional fields are hidden first; the loop below shows again only those that hold a
        	// saved member.
        	this.getView().setVisible(Boolean.FALSE, new String[] {"multigaap","userdefined1","userdefined2","userdefined3","userdefined4","userdefined5","userdefined6","internalcompany"});
        	String number = dataEntity.getString("number"); 
        	// The target set is found by this record's number and only the first row is used, so
        	// at least one matching row is expected.
        	QFilter modelqfilter = new QFilter("number", "=", number); 
        	DynamicObjectCollection dimenvalue = QueryServiceHelper.query("aifs_targetset","account,scenario,currency,process,reportaccrual,reportbalance,internalcompany,multigaap,audittrail,"
        			+ "userdefined1,userdefined2,userdefined3,userdefined4,userdefined5,userdefined6",
				    new QFilter[] { modelqfilter });
        	DynamicObject dimen = dimenvalue.get(0);
        	for(String key:dimKeys)
        	{
        		// An id of 0 means no saved member, so that field keeps its current visibility;
        		// for example a saved userdefined2 of 0 leaves it hidden.
        		if(dimen.getLong(key)!=0) {
        			this.getView().setVisible(Boolean.TRUE, new String[] {key});
        			model.setValue(key, dimen.getLong(key));             
        		}
        	} 
        	// With a YTD accrual member only yeargrow stays editable, in line with the rule
        	// applied in propertyChanged.
        	DynamicObject accrual = (DynamicObject)model.getValue("reportaccrual"); 
            if(accrual!=null&&accrual.get("number").equals("YTD"))
            	this.getView().setEnable(Boolean.FALSE, new String[] {"yoygrow","momgrow"});
        }
       
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e)
    {
        super.propertyChanged(e);
        IDataModel model=this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // Switching to REPORT resets and disables all three growth flags, then re-enables them by
        // accrual: CurrentPeriod enables all three, YTD only yeargrow, and any other member none.
        if(e.getProperty().getName().equals("numbersource")&&FinanceTargetConstant.REPORT.equals(model.getValue("numbersource")))
        {	
        	model.setValue("yeargrow",Boolean.FALSE);
    		model.setValue("yoygrow",Boolean.FALSE);
    		model.setValue("momgrow",Boolean.FALSE);
        	this.getView().setEnable(Boolean.FALSE, new String[] {"yeargrow","yoygrow","momgrow"});
        	if(model.getValue("reportaccrual")!=null) {
        		DynamicObject accrual = (DynamicObject)model.getValue("reportaccrual");
	        	if(accrual.get("number").equals("CurrentPeriod"))
	        		this.getView().setEnable(Boolean.TRUE, new String[] {"yeargrow","yoygrow","momgrow"});
	        	else if(accrual.get("number").equals("YTD"))
	        		this.getView().setEnable(Boolean.TRUE, new String[] {"yeargrow"});
        	}
        }
        // The model and accrual branches below run only while the current source is REPORT.
        if(FinanceTargetConstant.REPORT.equals(dataEntity.getString("numbersource")))
        {   
	    	// A new model makes every old member invalid, so all dimension values and growth flags
	    	// are cleared before setDimension applies the new model's filters, captions and
	    	// defaults.
	    	if(dataEntity.getDynamicObject("model") !=null && e.getProperty().getName().equals("model")) {
	    		Long modelId = (Long) dataEntity.getDynamicObject("model").get("id");
	        	this.getView().setVisible(Boolean.FALSE, new String[] {"multigaap","userdefined1","userdefined2","userdefined3","userdefined4","userdefined5","userdefined6","internalcompany"});
	        	for(String key:dimKeys) {           
	         	   model.setValue(key,null);              
	        	}  
	        	model.setValue("yeargrow",Boolean.FALSE);
	    		model.setValue("yoygrow",Boolean.FALSE);
	    		model.setValue("momgrow",Boolean.FALSE);
	        	this.getView().setEnable(Boolean.FALSE, new String[] {"yeargrow","yoygrow","momgrow"});
	        	setDimension(modelId);	    		
	    	}
	    	// The same enable rule as above is applied whenever a non-null accrual member is
	    	// chosen.
	    	if(e.getProperty().getName().equals("reportaccrual")&&model.getValue("reportaccrual")!=null) {
	    		model.setValue("yeargrow",Boolean.FALSE);
	    		model.setValue("yoygrow",Boolean.FALSE);
	    		model.setValue("momgrow",Boolean.FALSE);
	    		this.getView().setEnable(Boolean.FALSE, new String[] {"yeargrow","yoygrow","momgrow"});
	    		DynamicObject accrual = (DynamicObject)model.getValue("reportaccrual");
	    		if(accrual.get("number").equals("CurrentPeriod"))
	    			this.getView().setEnable(Boolean.TRUE, new String[] {"yeargrow","yoygrow","momgrow"});
	    		else if(accrual.get("number").equals("YTD"))
	        		this.getView().setEnable(Boolean.TRUE, new String[] {"yeargrow"});
	    	}
        }
    }
    
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // BcmServiceHelper returns the model filter as a Base64-serialized list of QFilters; it is
        // appended to the control's filters and also set as the list filter of the lookup being
        // opened.
        if (beforeF7SelectEvent.getProperty().getName().equals("model")) {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            BasedataEdit base =(BasedataEdit)this.getControl("model");
            List<QFilter> qFilterList = base.getQFilters();
            if(qFilterList == null) {
       		    qFilterList = new ArrayList<QFilter>();
       	    } 
            String filter=BcmServiceHelper.getModelFilter();            
            List<QFilter> modelQFilters = (List<QFilter>) SerializationUtils.deSerializeFromBase64(filter);
            qFilterList.addAll(modelQFilters); 
            base.setQFilters(qFilterList);
            showParameter.setListFilterParameter(new ListFilterParameter(modelQFilters, null));      
        }
        else if(this.getModel().getValue("model")==null)
        	throw new KDBizException(ResManager.loadKDString("请先选择体系。", "ReportPickNumberRule_0", "fi-aifs-formplugin"));
    }
    
    /**
     * Skips the Entity, Period and Year dimensions. Custom dimensions become userdefined1,
     * userdefined2 and so on in query order, and system dimensions use their lowercased number as
     * the key; for example Account, Cost and Region (the last two custom) map to account,
     * userdefined1 and userdefined2.
     */
    private void setDimension(Long modelid) {
    	IDataModel model = this.getModel();
    	QFilter modelqfilter = new QFilter("model", "=", modelid);
    	DynamicObjectCollection dimencol = QueryServiceHelper.query("bcm_dimension", "id,number,issysdimension,name,membermodel,shortnumber",
			    new QFilter[] { modelqfilter });
    	int i=1;
    	for(DynamicObject dot:dimencol) {			    		
	    	String number = dot.getString("number");
	    	if(number!=null&&(number.equals("Entity")||number.equals("Period")||number.equals("Year"))) {
	    		continue;
	    	}
	    	boolean issysdimension = dot.getBoolean("issysdimension");
	    	boolean visible = true;
	    	String key = "";
	    	if(!issysdimension)
	    	{    		
	    		key = "userdefined"+i;
	    		i++;
	    	}
	    	else if(number!=null){
	    		key = number.toLowerCase(Locale.ENGLISH);
	    		if(key.equals("internalcompany"))
	    		{
	    			// The internal company field is hidden when exactly four intercompany member
	    			// rows exist for the model.
	    			DynamicObjectCollection intercol = QueryServiceHelper.query("bcm_intercompanymember", "*",
					    new QFilter[] { modelqfilter });
	    			if(intercol.size()==4)
	    				visible = false;
	    		}
	    	}		
	    	// The ChangeType dimension has no field of its own. Its members fill reportaccrual
	    	// (CurrentPeriod, YTD) and reportbalance (EndingBalance, BOP), each filtered to this
	    	// dimension, and both values are cleared; continue skips the generic steps below.
	    	if(key.equals("changetype")) {		    		
	    		BasedataEdit accrualEdit = (BasedataEdit) this.getControl("reportaccrual");
	    		BasedataEdit balanceEdit = (BasedataEdit) this.getControl("reportbalance");
	    		accrualEdit.setCaption(new LocaleString(ResManager.loadKDString("发生额", "ReportPickNumberRule_1", "fi-aifs-formplugin")));
	    		balanceEdit.setCaption(new LocaleString(ResManager.loadKDString("余额", "ReportPickNumberRule_2", "fi-aifs-formplugin")));
	    		
	    		QFilter dfilter = new QFilter("dimension", "=", dot.get("id"));
	    		ArrayList<String> accrualNumbers = new ArrayList<String>();
	    		ArrayList<String> balanceNumbers = new ArrayList<String>();
	    		accrualNumbers.add("CurrentPeriod");
	    		accrualNumbers.add("YTD");
	    		QFilter accrualFilter = new QFilter("number", "in", accrualNumbers);
	    		balanceNumbers.add("EndingBalance");
	    		balanceNumbers.add("BOP");
	    		QFilter balanceFilter = new QFilter("number", "in", balanceNumbers);
	    		List<QFilter> accrualFilters = new ArrayList<QFilter>();
	    		accrualFilters.add(dfilter);
	    		accrualFilters.add(accrualFilter);
	    		accrualEdit.setQFilters(accrualFilters);
	    		List<QFilter> balanceFilters = new ArrayList<QFilter>();
	    		balanceFilters.add(dfilter);
	    		balanceFilters.add(balanceFilter);
	    		balanceEdit.setQFilters(balanceFilters);
	    		model.setValue("reportaccrual",null);
	    		model.setValue("reportbalance",null);
	    		this.getView().updateView("reportaccrual");
	    		this.getView().updateView("reportbalance");
	    		LocaleString accrualCaption = new LocaleString(ResManager.loadKDString("发生额", "ReportPickNumberRule_1", "fi-aifs-formplugin"));
	    		LocaleString balanceCaption = new LocaleString(ResManager.loadKDString("余额", "ReportPickNumberRule_2", "fi-aifs-formplugin"));
	    		accrualEdit.setCaption(accrualCaption);
	    		balanceEdit.setCaption(balanceCaption);
	    		continue;
	    	}
	    	// Visibility is set before the control check, so a key without a control only has its
	    	// visibility set.
	    	getView().setVisible(visible, new String[] {key});
	    	BasedataEdit base = (BasedataEdit) this.getControl(key);
	    	if(base==null) {
	    		continue;
	    	}
	    	LocaleString name = new LocaleString(dot.getString("name"));
	    	QFilter dimensionqfilter = new QFilter("dimension", "=", dot.getLong("id"));
	    	// The lookup is limited to members of this dimension and takes the dimension's name as
	    	// its caption.
	    	base.setQFilter(dimensionqfilter);
	    	base.setCaption(name);
	    	
	    	// Keys with no default rule, such as account, get a null filter and are left without a
	    	// value.
	    	QFilter numberfilter=getNumberQfilter(key,dot.getString("shortnumber"));
	    	if(numberfilter==null)
	    		continue;
	    	// The member entity comes from the dimension's membermodel; the default is the member
	    	// matching both the dimension and the default number.
	    	DynamicObject memberobj = QueryServiceHelper.queryOne(dot.getString("membermodel"),"id" ,new QFilter[] { dimensionqfilter,numberfilter});
	    	if(memberobj!=null) {   		
            	// account is cleared rather than given the found member, so the user must pick it.
            	if(key.equals("account")||key.equals("changetype"))
            		model.setValue(key,null);  
	    		else {
	    			model.setValue(key,memberobj.getLong("id"));  
	    		}
		    	this.getView().updateView(key);
	    	}
    	}
    }
    
    /**
     * Gives the default member number for a field key: fixed numbers for currency, scenario,
     * process, audittrail and multigaap, and shortnumber plus "None" for internalcompany and
     * custom fields; for example shortnumber "IC" gives "ICNone". Any other key returns null.
     */
    private QFilter getNumberQfilter(String key,String shortnumber) {
    	QFilter qfilter = null;
    	switch(key) {   	

    	case "currency":
    		qfilter = new QFilter("number", "=", "CNY");  
    		break;
    	case "scenario":
    		qfilter = new QFilter("number", "=", "Actual");  
    		break;
    	case "process":
    		qfilter = new QFilter("number", "=", "IRpt");  
    		break;
   
    	case "audittrail":
    		qfilter = new QFilter("number", "=", "EntityInput");  
    		break;
    		
    	case "multigaap":
    		qfilter = new QFilter("number", "=", "PRCGAAP");    		
    		break;
    	case "internalcompany":
    		qfilter = new QFilter("number", "=", shortnumber+"None");  
    		break;
    		
    	}
    	// A prefix test after the switch covers every userdefinedN key without one case per field.
    	if(key.startsWith("userdefined")){
    		qfilter = new QFilter("number", "=", shortnumber+"None");
    	}
    	return qfilter;    	
    }
    
    /**
     * Uses the same key mapping as setDimension, which must stay aligned so userdefinedN matches
     * the saved columns, but sets only filters and captions, with no clearing, defaults or
     * visibility, so values restored by afterLoadData are kept.
     */
    private void setDimensionFilter(Long modelid) {
    	QFilter qfilter = new QFilter("model", "=", modelid);
    	DynamicObjectCollection dimencol = QueryServiceHelper.query("bcm_dimension", "id,number,issysdimension,name",
			    new QFilter[] { qfilter });
    	int i=1;
    	for(DynamicObject dot:dimencol) {			    		
	    	String number = dot.getString("number");
	    	if(number!=null&&(number.equals("Entity")||number.equals("Period")||number.equals("Year"))) {
	    		continue;
	    	}
	    	boolean issysdimension = dot.getBoolean("issysdimension");
	    	String key = "";
	    	if(!issysdimension)
	    	{    		
	    		key = "userdefined"+i;
	    		i++;
	    	}
	    	else if(number!=null){
	    		key = number.toLowerCase(Locale.ENGLISH);
	    	}		
	    	QFilter dimensionqfilter = new QFilter("dimension", "=", dot.get("id"));
	    	// Sets the same accrual and balance filters as setDimension but leaves their current
	    	// values in place.
	    	if(key.equals("changetype")) {		    		
	    		BasedataEdit accrualEdit = (BasedataEdit) this.getControl("reportaccrual");
	    		BasedataEdit balanceEdit = (BasedataEdit) this.getControl("reportbalance");		    		
	    		ArrayList<String> accrualNumbers = new ArrayList<String>();
	    		ArrayList<String> balanceNumbers = new ArrayList<String>();
	    		accrualNumbers.add("CurrentPeriod");
	    		accrualNumbers.add("YTD");
	    		QFilter accrualFilter = new QFilter("number", "in", accrualNumbers);
	    		balanceNumbers.add("EndingBalance");
	    		balanceNumbers.add("BOP");
	    		QFilter balanceFilter = new QFilter("number", "in", balanceNumbers);
	    		List<QFilter> accrualFilters = new ArrayList<QFilter>();
	    		accrualFilters.add(dimensionqfilter);
	    		accrualFilters.add(accrualFilter);
	    		accrualEdit.setQFilters(accrualFilters);
	    		List<QFilter> balanceFilters = new ArrayList<QFilter>();
	    		balanceFilters.add(dimensionqfilter);
	    		balanceFilters.add(balanceFilter);
	    		balanceEdit.setQFilters(balanceFilters); 
	    		LocaleString accrualCaption = new LocaleString(ResManager.loadKDString("发生额", "ReportPickNumberRule_1", "fi-aifs-formplugin"));
	    		LocaleString balanceCaption = new LocaleString(ResManager.loadKDString("余额", "ReportPickNumberRule_2", "fi-aifs-formplugin"));
	    		accrualEdit.setCaption(accrualCaption);
	    		balanceEdit.setCaption(balanceCaption);
	    	}  	
	    	else {
	    		BasedataEdit base = (BasedataEdit) this.getControl(key);
	    		// Keys with no control on the form are skipped.
	    		if(base==null) {
	    			continue;
	    		}
	    		base.setQFilter(dimensionqfilter);
	    		LocaleString name = new LocaleString(dot.getString("name"));
	    		base.setCaption(name);    		
	    	}
    	}	
    }
   
}
