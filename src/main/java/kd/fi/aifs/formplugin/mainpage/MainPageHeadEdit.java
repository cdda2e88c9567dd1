/*
 * Fills the header of the AI query assistant home page when the form is created. With at least one
 * target set, it shows a greeting, the days since the current user's first query, the number of
 * targets, and the user's query totals for this month and overall. With no targets, it shows a
 * prompt and zero counts. The registered buttons open a new target form or the target list in a
 * main tab.
 */
package kd.fi.aifs.formplugin.mainpage;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/***
 * AI查询助手 首页  头部区域 标签 标签页
 * AI查询助手 首页  头部区域 添加指标按钮
 */
public class MainPageHeadEdit extends AbstractFormPlugin {
	@Override
	public void afterCreateNewData(EventObject e) {
		long uid = Long.parseLong(RequestContext.getOrCreate().getUserId());//当前用户id
		String uname = RequestContext.getOrCreate().getUserName();//当前用户姓名
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);//当前年
		// Calendar.MONTH counts from 0, hence the +1 below; month index 2 in year Y gives
		// yearmonth Y*100+3, matching the yearmonth field of query records.
		int month = c.get(Calendar.MONTH);
		int yearmonth = year * 100 + month +1;//当前年月

		// No filter is applied, so the target count covers all targets, not just the current
		// user's.
		DynamicObjectCollection targets = QueryServiceHelper.query(
				"aifs_targetset",
				"id",
				null
		);//所有查询指标

		IFormView view = this.getView();


		if(targets != null && targets.size() >= 1){
			//已设置查询指标
			QFilter uidfil = new QFilter("creator","=",uid);//当前用户过滤器

			// Sorted by createtime ascending with a limit of 1, this returns the user's earliest
			// query record.
			DynamicObjectCollection firstRecords = QueryServiceHelper.query(
					"aifs_queryrecord",
					"createtime",
					new QFilter[]{uidfil},
					"createtime",
					1
			);//当前用户第一个查询记录

			//使用AI时长(天)
			int days = 100;
			if(firstRecords == null || firstRecords.size() == 0){
				//topTargets首次查询记录为空 天数这里只不为空就行
				days = 100;
			}else {
				Date createDate = firstRecords.get(0).getDate("createtime");
				Date now = new Date();
				// Integer division of milliseconds by one day truncates, so 36 hours count as 1
				// day.
				days = (int)((now.getTime() - createDate.getTime()) / (1000 * 60 * 60 * 24));
			}
			((Label)view.getControl("namelab")).setText(String.format(ResManager.loadKDString("%1$s，你好！ 已经为你服务",
							"MainPageHeadEdit_4", "fi-aifs-formplugin",
							new Object[0]),
					uname
					));
			((Label)view.getControl("labelap")).setText(days + "");
			((Label)view.getControl("daylab")).setText(ResManager.loadKDString("天",
					"MainPageHeadEdit_5", "fi-aifs-formplugin",
					new Object[0]));
			// Shown here because the no-target branch hides it.
			view.setVisible(true,"labelap");

			//指标个数 月查询次数 总查询次数
			((Label)view.getControl("tar_number_lab")).setText(String.format(ResManager.loadKDString("%1$s 个",
							"MainPageHeadEdit_6", "fi-aifs-formplugin",
							new Object[0]),
					targets.size()
			));
			QFilter yearmonthQf = new QFilter("yearmonth","=",yearmonth);//当前年月过滤器

			int monthTimes = this.getQueryTimes(new QFilter[]{yearmonthQf,uidfil});

			((Label)view.getControl("mon_times_lab")).setText(String.format(ResManager.loadKDString("%1$s 次",
							"MainPageHeadEdit_7", "fi-aifs-formplugin",
							new Object[0]),
					monthTimes
			));

			int totalTimes = this.getQueryTimes(new QFilter[]{uidfil});

			((Label)view.getControl("total_times_lab")).setText(String.format(ResManager.loadKDString("%1$s 次",
							"MainPageHeadEdit_7", "fi-aifs-formplugin",
							new Object[0]),
					totalTimes
			));

		}else{
			//查询指标总数为0
			((Label)view.getControl("namelab")).setText(String.format(ResManager.loadKDString("%1$s，你好！",
					"MainPageHeadEdit_0", "fi-aifs-formplugin",
					new Object[0]),
					uname ));
			((Label)view.getControl("daylab")).setText(ResManager.loadKDString("你的企业尚未设置AI查询指标，现在就开始添加，让你的财务更高效吧。",
					"MainPageHeadEdit_1", "fi-aifs-formplugin",
					new Object[0]));
			view.setVisible(false,"labelap");
			((Label)view.getControl("tar_number_lab")).setText(ResManager.loadKDString("0 个",
					"MainPageHeadEdit_2", "fi-aifs-formplugin",
					new Object[0]));
			((Label)view.getControl("mon_times_lab")).setText(ResManager.loadKDString("0 次",
					"MainPageHeadEdit_3", "fi-aifs-formplugin",
					new Object[0]));
			((Label)view.getControl("total_times_lab")).setText(ResManager.loadKDString("0 次",
					"MainPageHeadEdit_3", "fi-aifs-formplugin",
					new Object[0]));

		}
		super.afterCreateNewData(e);
	}

	/**
	 * Sums the times field of query records matching the filters, grouped by creator. Returns 0
	 * when no record matches. Both DataSets are closed by try-with-resources.
	 */
	public Integer getQueryTimes(QFilter[] filters){
		int totaltimes = 0;//查询总次数
		try(DataSet recordSet = QueryServiceHelper.queryDataSet(
				"aifs_month_times",
				"aifs_queryrecord",
				"times,creator",
				filters,
				null
		)) {
			try(DataSet totalSet = recordSet.select(new String[]{"times","creator"}).groupBy(new String[]{"creator"}).sum("times").finish()) {
				while(totalSet.hasNext()){
					Row row = totalSet.next();
					// Column 1 is the summed times after the creator column; the loop keeps the
					// last group's sum, and callers pass a creator filter so at most one group is
					// expected.
					totaltimes = (int)row.get(1);
				}
			}
		}
		return totaltimes;
	}

	/**
	 * Without these registrations, clicks on the two controls would not reach click.
	 */
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[]{"addtarget"});
		this.addClickListeners(new String[]{"targetlist"});
	}

	public void click(EventObject evt) {
		Control control = (Control)evt.getSource();
		String name = control.getKey();
		if (name.equals("addtarget")) {
			// Opens a blank target setting bill in a new main tab; targetlist instead opens the
			// list of target settings.
			BillShowParameter parameter = new BillShowParameter();
			parameter.setFormId("aifs_targetset");
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(parameter);
		}else if(name.equals("targetlist")){
			ListShowParameter parameter = new ListShowParameter();
			parameter.setFormId("bos_list");
			parameter.setBillFormId("aifs_targetset");
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(parameter);
		}
	}


}
