package com.gartanor.hrims.j52.proofread.table;

import java.util.List;

/**
 * Entry points for checking one report table in the row or column direction.
 */
public interface ITableProofread {
	/**
	 * 行检验
	 * @param unitID 业务单位编码
	 * @param rptID 报表ID
	 * @param tableID 表格ID
	 * @param year 年度
	 * @param showRows 此参数不用
	 * @return
	 */
	public List rowCheck(String unitID,String rptID,String tableID,int year,String showRows,String unitFlag) throws TableProofreadException;
	
	/**
	 * Column check; its parameters match rowCheck.
	 */
	public List colCheck(String unitID,String rptID,String tableID,int year,String showRows,String unitFlag) throws TableProofreadException;
}
