/*
 * Supplies cell values from a StatisticCell built from report, table, row, column, unit and year,
 * casting its value to String.
 */
package com.gartanor.hrims.j52.proofread.table;

import com.galdario.tb.statistic.StatisticCell;

public class DefaultTableProofread extends AbstractTableProofread {
	public String getCellValue(String unitId,String rptId,String tableId,String rowId,String colId,int year){
	    StatisticCell cell=new StatisticCell(rptId,tableId,rowId,colId,unitId,year);
		return ( String)cell.getValue();
	}
	public static void main ( String[] args )
	{
	}
}
