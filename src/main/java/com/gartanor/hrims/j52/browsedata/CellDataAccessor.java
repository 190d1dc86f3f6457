/*
 * Builds an in-memory workbook holding one report's data for a unit and year. readWorkbook walks
 * the report's tables from StatisticRpt and makes a worksheet for each. For each table it selects
 * that unit's rows for the year and turns every row into cells, using the column ids and types
 * that getCellStructures reads from BK_TB_CONFIG_CELL. Every table gets a worksheet even when it
 * has no data. Database access comes from getDatabase on each call rather than from the field.
 */
package com.gartanor.hrims.j52.browsedata;

import com.galdario.tb.statistic.StatisticRpt;
import com.galdario.tb.statistic.StatisticTable;
import com.altedor.software.tool.JGlobals;
import com.altedor.software.waf.authentication.DBAuthorizationFactory;
import com.altedor.software.waf.authentication.UnauthorizedException;
import com.altedor.software.waf.database.DBRow;
import com.altedor.software.waf.database.DataBaseFactory;
import com.gartanor.hrims.j52.cell.Cell;
import com.gartanor.hrims.j52.cell.Row;
import com.gartanor.hrims.j52.cell.Workbook;
import com.gartanor.hrims.j52.cell.Worksheet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 表格数据访问器
 * 
 * 读取表格数据构造工作簿对象
 * 
 */
public class CellDataAccessor {

	/**
	 * Never assigned here; database calls go through getDatabase instead.
	 */
	private DataBaseFactory db;

	/**
	 * 读取表格数据构造工作簿对象
	 * 
	 * @param rptId
	 *            申报表Id
	 * @param year
	 *            统计年份
	 * @param unitId
	 *            单位Id
	 * @return 工作簿对象
	 */
	public Workbook readWorkbook(String rptId, int year, String unitId) {
		Workbook workbook = new Workbook();

		// 获取申报表结构
		StatisticRpt statisticRpt = new StatisticRpt(rptId);
		Iterator iterStatisticTable = statisticRpt.getStatisticTables()
				.iterator();
		while (iterStatisticTable.hasNext()) {
			StatisticTable statisticTable = (StatisticTable) iterStatisticTable
					.next();
			boolean hasData = true;
			if (hasData) {
				String tableId = statisticTable.getTableId();
				String tableName = statisticTable.getTableName();
				Worksheet worksheet = new Worksheet(tableName);
				// 获取当前年度表格数据
				String sql = "";
				// Oracle and MySQL use the same statement; on any other database sql stays empty.
				if (JGlobals.isOracle()) {
					sql = "SELECT * FROM " + tableId
							+ " WHERE unitId = ? AND datadate = ?";
				} else if (JGlobals.isMysql()) {
					sql = "SELECT * FROM " + tableId
							+ " WHERE unitId = ? AND datadate = ?";
				}
				// The year is bound as a string to match the datadate placeholder.
				Collection collRowData = getDatabase().output(sql,
						new String[] { unitId, String.valueOf(year) });
				if (!collRowData.isEmpty()) {
					// 获取列结构
					Map colStructures = getCellStructures(rptId, tableId);
					// 读取表中每一行
					Iterator iterRowData = collRowData.iterator();
					while (iterRowData.hasNext()) {
						DBRow rowData = (DBRow) iterRowData.next();
						String rowId = (String) rowData.getField("rowsId")
								.getValue();
						// rowsId must hold an integer string; other text throws
						// NumberFormatException out of readWorkbook.
						Row row = new Row(Integer.parseInt(rowId));
						// 附加行结构
						Iterator iterColStructure = colStructures.entrySet()
								.iterator();
						while (iterColStructure.hasNext()) {
							Map.Entry colStructure = (Map.Entry) iterColStructure
									.next();
							String colId = (String) colStructure.getKey();
							String type = (String) colStructure.getValue();
							String cellData = "";
							// A column with no matching field in the data row gets an empty string
							// as its value.
							if (rowData.getField("" + colId) != null) {
								cellData = (String) rowData.getField(""
										+ colId).getValue();
							}
							Cell cell = new Cell(Integer.parseInt(colId), type,
									cellData);
							row.addCell(cell);
						}
						worksheet.addRow(row);
					}
				}
				// Added even when no rows matched, so the workbook has one worksheet per report
				// table.
				workbook.addWorksheet(worksheet);
			}
		}

		return workbook;
	}

	/**
	 * Reads the 2007 workbook and prints its script form.
	 */
	public static void main(String[] args) {
		CellDataAccessor accessor = new CellDataAccessor();
		Workbook wb = accessor.readWorkbook("", 2007,"");
		System.out.println(wb.toScriptString());
	}

	/**
	 * 获取列结构
	 * 
	 * @param rptId
	 *            申报表Id
	 * @param tableId
	 *            表格Id
	 * @return 列结构的Map 形式为<列Id,列类型>
	 */
	private Map getCellStructures(String rptId, String tableId) {
		// Returns null, not an empty map, when either id is missing.
		if (rptId == null || tableId == null) {
			return null;
		}

		Map cellStructures = new HashMap();
		// 获取列结构
		String sql = "SELECT colId, type FROM BK_TB_CONFIG_CELL WHERE rptId = ?"
				+ " AND tableId = ? AND rowsId = '1'";
		Iterator iterRow = getDatabase().output(sql,
				new String[] { rptId, tableId }).iterator();
		while (iterRow.hasNext()) {
			DBRow row = (DBRow) iterRow.next();
			String colId = (String) row.getField("colId").getValue();
			String type = (String) row.getField("type").getValue();
			// HashMap keys are unique, so a repeated colId keeps the last type. Iteration order is
			// not defined, so cells reach each row in no fixed order.
			cellStructures.put(colId, type);
		}

		return cellStructures;
	}

	/**
	 * 获得数据库访问器
	 * 
	 * @return 数据库访问器
	 */
	private DataBaseFactory getDatabase() {
		// Prints the stack trace and returns null when admin authorization is refused.
		try {
			return DataBaseFactory.getInstance(
					DBAuthorizationFactory.getInstance()
							.createAdminAuthorization());
		} catch (UnauthorizedException e) {
			e.printStackTrace();
			return null;
		}
	}

}
