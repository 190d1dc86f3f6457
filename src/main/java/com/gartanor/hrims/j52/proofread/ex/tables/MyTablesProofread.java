/*
 * Checker whose cell values come from a StatisticCell built from unit, report, table, row, column
 * and year, cast to String.
 */
package com.gartanor.hrims.j52.proofread.ex.tables;

import com.galdario.tb.statistic.StatisticCell;

public class MyTablesProofread extends TablesProofreadExSupport {

	public MyTablesProofread() {
	}

	public String getCellValue(String unitId, String rptId, String tableId,
			String rowId, String colId, int year) {

		StatisticCell cell = new StatisticCell(rptId, tableId, rowId, colId,
				unitId, year);
		return (String) cell.getValue();
	}

}
