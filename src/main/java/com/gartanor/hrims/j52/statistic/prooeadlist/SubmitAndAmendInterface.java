package com.gartanor.hrims.j52.statistic.prooeadlist;

import java.util.List;

/**
 * All methods take the same key of unit, report, table and year, and return a raw List whose
 * element type is fixed by each implementation.
 */
public interface SubmitAndAmendInterface {
	/**
	 * 提交到上级单位列表
	 * @param unitID
	 * @param rptID
	 * @param tableID
	 * @param year
	 * @return
	 */
	public List ReportHaslr(String unitID,String rptID,String tableID,int year);
	/**
	 * 已提交报表列表
	 * @param unitID
	 * @param rptID
	 * @param tableID
	 * @param year
	 * @return
	 */
	public List ReportSelfHaslr(String unitID,String rptID,String tableID,int year);
	/**
	 * 報表返回給下級單位列表修改
	 * @param unitID
	 * @param rptID
	 * @param tableID
	 * @param year
	 * @return
	 */
	public List ReportSubmit(String unitID,String rptID,String tableID,int year);
	/**
	 * 可以提交到我的下級單位列表
	 * @param unitID
	 * @param rptID
	 * @param tableID
	 * @param year
	 * @return
	 */
	public List ReportAmend(String unitID,String rptID,String tableID,int year);
	/**
	 * 提交上級單位列表
	 * @param unitID
	 * @param rptID
	 * @param tableID
	 * @param year
	 * @return
	 */
	public  List ReportCollect(String unitID,String rptID,String tableID,int year);
	/**
	 * 是否可以匯總，以及從上級恢復數據
	 * @param unitID
	 * @param rptID
	 * @param tableID
	 * @param year
	 * @return
	 */
	public  List ReportIsCollect(String unitID,String rptID,String tableID,int year);
}
