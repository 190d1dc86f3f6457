/*
 * Runs the cross-table formula check for a single table and returns the failure messages in a
 * ZnshTablesBean, together with the table ID and the year.
 */
package com.gartanor.hrims.j52.znshfile.create;

import java.util.ArrayList;
import java.util.List;

/**
 *执行表间校验并将结果封装为ZnshTablesBean的工具类
 */
public class ZnshDRckUtil {
	public ZnshTablesBean ZnshexecuteTablesProofread(String table_id, String unitId, String rpt_id,
			int year, String showrowarray,String unit_flag2
			) {
		List tableList = new ArrayList();
		ZnshTabProExSport znshmyP = new ZnshMyTablesProofread();
		// The wrapper forwards to ZnshMyTablesProofread, which reads cell values through
		// StatisticCell.
		znshmyP = new ZnshDBMyTablesProofread(znshmyP);
		String[] rptTables ={table_id};
		try {
			// When the check throws, the stack trace is printed and the bean keeps the empty list
			// created above.
			tableList = znshmyP.znshcheck(unitId, rpt_id, rptTables, year, showrowarray, unit_flag2);
		} catch (ZnshTablesProofreadExEx e) {
			e.printStackTrace();
		}
		ZnshTablesBean tablebean = new ZnshTablesBean();
		tablebean.setTableID(table_id);
		// The year is stored in its decimal string form.
		tablebean.setYear(new StringBuffer(String.valueOf(year)).toString());
		tablebean.setZnshTableRelationsList(tableList);
		return tablebean;
		
	}

	public static void main(String[] args) {
	}

}
