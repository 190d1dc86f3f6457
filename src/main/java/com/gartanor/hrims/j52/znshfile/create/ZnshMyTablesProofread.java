/*
 * Supplies the cell lookup for the formula check by reading one StatisticCell value for the given
 * report, table, row, column, unit and year.
 */
package com.gartanor.hrims.j52.znshfile.create;

import com.galdario.tb.statistic.StatisticCell;

/**
 * 实现取数函数的类
 */
public class ZnshMyTablesProofread extends ZnshTabProExSport {

	@Override
	public String getCellValue(String unitId, String rptId, String tableId, String rowId,
			String colId, int year) {
		// StatisticCell takes the report ID first and the unit ID fifth, an order that differs
		// from this method's parameters.
		StatisticCell statcell = new StatisticCell(rptId,tableId,rowId,colId,unitId,year);
		return (String)statcell.getValue(); 
	}
	

}
