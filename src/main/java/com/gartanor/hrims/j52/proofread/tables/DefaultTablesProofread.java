/*
 * Reads each cell's value through StatisticCell for the given report, table, row, column, unit and
 * year, cast to String.
 */
package com.gartanor.hrims.j52.proofread.tables;

import com.galdario.tb.statistic.StatisticCell;

public class DefaultTablesProofread extends AbstractTablesProofread {

	public String getCellValue(String unitId, String rptId, String tableId,	String rowId, String colId, int year) {
		StatisticCell cell = new StatisticCell(rptId, tableId, rowId, colId, unitId, year);
		return (String)cell.getValue();
	}

}
