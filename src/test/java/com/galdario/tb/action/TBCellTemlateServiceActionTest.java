/*
 * Works the template action end to end. It lists the seeded reports and tables, then creates
 * report TB9R with table TB9R001 and builds its data table and cells from the row and column
 * configs. It rebuilds the table with an extra column and finally removes the report. Results are
 * read from the config tables and information_schema, and the TB9R rows and the TB9R001 table are
 * removed after each test.
 */
package com.galdario.tb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Report templates: reports and tables listed, a report and its table set up, its data table made, all removed. */
public class TBCellTemlateServiceActionTest {
	private static final String P = "/TBCellTemlateServiceAction.do";

	@After
	public void clean() throws Exception {
		WebTestHelper.exec("delete from BK_TB_NAVI where RPTID='TB9R'");
		WebTestHelper.exec("delete from BK_TB_CONFIG where RPTID='TB9R'");
		WebTestHelper.exec("delete from BK_TB_CONFIG_CELL where RPTID='TB9R'");
		// "if exists" lets cleanup run after tests that never created the table.
		WebTestHelper.exec("drop table if exists TB9R001");
	}

	/**
	 * Posts the given name-value pairs and parses the reply as a JSON array.
	 */
	private static JSONArray list(String... params) throws Exception {
		return JSONArray.fromObject(WebTestHelper.post(P, params).trim());
	}

	@Test
	public void theReportsOfAYearAndTheTablesOfAReportAreListed() throws Exception {
		// rp_type -1 lists 2025's reports with J1601 first; rp_type 9 below matches none.
		JSONArray rpts = list("method", "TbListService", "year", "2025", "rp_type", "-1");
		assertEquals("J1601", rpts.getJSONObject(0).getString("id"));
		assertEquals("(2) 工资统计年报", rpts.getJSONObject(1).getString("text"));
		assertEquals(0, list("method", "TbListService", "year", "2025", "rp_type", "9").size());
		JSONArray tables = list("method", "TbSubListService", "rptid", "J1601", "vt", "");
		assertEquals("J1601001", tables.getJSONObject(0).getString("id"));
		assertEquals("人员变动表", tables.getJSONObject(1).getString("text"));
		// An empty report id returns the text {[]}, compared as a string.
		assertEquals("{[]}", WebTestHelper.post(P, "method", "TbSubListService", "rptid", "").trim());
	}

	@Test
	public void aReportTableIsSetUpGetsItsDataTableAndCellsAndIsRemovedWithItsReport() throws Exception {
		// tabCode names the table the posted fields go into: BK_TB_NAVI here and BK_TB_CONFIG
		// below.
		assertTrue(WebTestHelper.post(P, "method", "SaveService", "tabCode", "BK_TB_NAVI", "RPTID", "TB9R", "RPTNAME",
				"测试报表", "RPTYEAR", "2099", "NATURE", "1", "ORDERID", "1").contains("success:true"));
		JSONObject max = JSONObject.fromObject(WebTestHelper.post(P, "method", "getMaxTableId", "RPTID", "TB9R").trim());
		// With no table yet, the proposed id is the report id followed by 001.
		assertEquals("TB9R001", max.getString("maxtableid"));
		// K_X 3 matches the three XCONFIG columns; each config entry is an id and a name joined by
		// a comma, and entries are split by semicolons.
		WebTestHelper.post(P, "method", "SaveService", "tabCode", "BK_TB_CONFIG", "TABLEID", "TB9R001", "RPTID", "TB9R",
				"TABLENAME", "测试表", "TABLEYEAR", "2099", "K_X", "3", "XCONFIG", "1,甲;2,乙;3,丙", "YCONFIG", "1,合计;2,其中");
		assertEquals("{success:true,tips:'Msg.common.success'}",
				WebTestHelper.post(P, "method", "CreateTableService", "TABLEID", "TB9R001").trim());
		// the data table is keyed by the year as the cells are saved, one J column a table column
		WebTestHelper.exec("insert into TB9R001 (ROWSID, UNITID, DATADATE, J1, J2, J3) values ('1', 'TB9', '2099', '1', '2', '3')");
		// cells: rows from YCONFIG, columns from XCONFIG
		assertEquals("6", WebTestHelper.value("select count(*) from BK_TB_CONFIG_CELL where TABLEID='TB9R001'"));
		// ROWSID 2, COLID 3 holds 丙, the third XCONFIG name; the count of 6 above is 2 YCONFIG
		// rows times 3 columns.
		assertEquals("丙", WebTestHelper.value("select COLNAME from BK_TB_CONFIG_CELL where TABLEID='TB9R001' and ROWSID='2' and COLID='3'"));
		// made again with a fourth column: the table keeps its row and gets J4
		WebTestHelper.exec("update BK_TB_CONFIG set K_X=4, XCONFIG='1,甲;2,乙;3,丙;4,丁' where TABLEID='TB9R001'");
		assertEquals("{success:true,tips:'Msg.common.success'}",
				WebTestHelper.post(P, "method", "CreateTableService", "TABLEID", "TB9R001").trim());
		// The row inserted before the rebuild still has J3 = 3, and J4 exists but is null.
		assertEquals("3", WebTestHelper.value("select J3 from TB9R001 where J4 is null"));
		assertEquals("{success:true,tips:'ReMove Successful'}",
				WebTestHelper.post(P, "method", "RemoveTbNodeService", "nodeId", "TB9R").trim());
		assertNull(WebTestHelper.value("select RPTID from BK_TB_NAVI where RPTID='TB9R'"));
		assertEquals("0", WebTestHelper.value("select count(*) from BK_TB_CONFIG_CELL where RPTID='TB9R'"));
		// The data table is gone as well, looked up by its lower-case name in the current
		// database.
		assertNull(WebTestHelper.value("select TABLE_NAME from information_schema.TABLES where TABLE_SCHEMA=database() and TABLE_NAME='tb9r001'"));
	}

	@Test
	public void theProposedTableIdSkipsOneTakenAfterAGap() throws Exception {
		// Only TB9R002 exists, so the proposal is 003, after the taken 002, not the free 001.
		WebTestHelper.exec("insert into BK_TB_CONFIG (TABLEID, RPTID, TABLENAME) values ('TB9R002', 'TB9R', '测试表')");
		JSONObject max = JSONObject.fromObject(WebTestHelper.post(P, "method", "getMaxTableId", "RPTID", "TB9R").trim());
		assertEquals("TB9R003", max.getString("maxtableid"));
	}
}
