/*
 * Builds template FT9801 and its five cells before each test; makeTemplate calls clean first so
 * leftovers from an aborted run cannot collide. After each test, clean deletes the template, its
 * cells and any BK_FT_FT9801 table. Each test calls a designer method through
 * FormTemplateDesignerTest.call, then reads BK_FORM_TEMPLATE_CONFIG back, mostly through cells().
 * A cell with K 1 and KNUM n is a run covering n rows down from its Y. Most of the row, column,
 * merge, clear and cut methods move or resize these runs.
 */
package com.lantaria.formtemplate.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * The cells of template FT9801 on sheet 0: name (1,1), gender (3,1, related to the name and carrying it in),
 * identity card (1,2), and work history units / posts as three rows down from (0,4) and (1,4).
 */
public class FormTemplateCellsTest {
	/**
	 * Delegates to the designer test's helper so both test classes reach the action the same way.
	 */
	static String call(String... methodAndParams) throws Exception {
		return FormTemplateDesignerTest.call(methodAndParams);
	}

	@Before
	public void makeTemplate() throws Exception {
		clean();
		WebTestHelper.exec("insert into BK_FORM_TEMPLATE (TCODE, TNAME, TSVTYPE, UCODE, ISENABLE) values ('FT9801', '单元格', 'FT01', 'ADMIN', 1)");
		// RPXY is written sheet;x;y: on the gender cell, 0;1;1 points at the name cell, and
		// RDRAGIN 1 carries that value in. The last two rows are runs of three rows starting at Y
		// 4.
		WebTestHelper.exec("insert into BK_FORM_TEMPLATE_CONFIG (TCODE, P, X, Y, K, KNUM, TABLECODE, TABLECOLUMN, CNAME, INPUTTYPE, "
				+ "ISHOWCOLUMN, RPXY, RDRAGIN) values ('FT9801', 0, 1, 1, 0, 1, 'RS_A01', 'A0101', '姓名', '0', '1', null, null), "
				+ "('FT9801', 0, 3, 1, 0, 1, 'RS_A01', 'A0104', '性别', '1', '1', '0;1;1', '1'), "
				+ "('FT9801', 0, 1, 2, 0, 1, 'RS_A01', 'A0184', '身份证号', '0', '0', null, null), "
				+ "('FT9801', 0, 0, 4, 1, 3, 'RS_A17', 'A1915', '单位', '0', '0', null, null), "
				+ "('FT9801', 0, 1, 4, 1, 3, 'RS_A17', 'A1920', '职务', '2', '0', null, null)");
	}

	@After
	public void clean() throws Exception {
		WebTestHelper.exec("delete from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9801'");
		WebTestHelper.exec("delete from BK_FORM_TEMPLATE where TCODE='FT9801'");
		WebTestHelper.exec("drop table if exists BK_FT_FT9801");
	}

	/** The cells as "X,Y,K,KNUM" in row order. */
	private static String cells() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Ordering by Y and then X gives the order the expected strings are written in.
		for (String[] r : WebTestHelper.rows("select X, Y, K, KNUM from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9801' and P=0 order by Y, X"))
			sb.append(sb.length() == 0 ? "" : " ").append(r[0]).append(',').append(r[1]).append(',').append(r[2]).append(',').append(r[3]);
		return sb.toString();
	}

	@Test
	public void aPlaceInsideARunOfRowsGivesTheRunsCell() throws Exception {
		// Y 6 lies in the run starting at 4 with KNUM 3 (rows 4, 5 and 6), so the run's own cell
		// at Y 4 is returned. Y 7 is past its end.
		String r = call("GetColValue", "TCODE", "FT9801", "P", "0", "X", "0", "Y", "6");
		assertTrue(r, r.contains("\"Y\":\"4\"") && r.contains("\"TABLECOLUMN\":\"A1915\"") && r.contains("\"FLAG\":\"TRUE\""));
		assertTrue(call("GetColValue", "TCODE", "FT9801", "P", "0", "X", "0", "Y", "7").contains("\"FLAG\":\"FALSE\""));
	}

	@Test
	public void insertingAndDeletingRowsAndColumnsMovesTheCells() throws Exception {
		// The reply lists the cells the insert touched, the A1915 run among them.
		String r = call("InsertFormColOrRow", "TCODE", "FT9801", "SHEET", "0", "INDEX", "5", "COLROW", "ROW");
		assertTrue(r, r.startsWith("{ cells :") && r.contains("\"TABLECOLUMN\":\"A1915\""));
		// a row inserted inside the runs lengthens them
		assertEquals("1,1,0,1 3,1,0,1 1,2,0,1 0,4,1,4 1,4,1,4", cells());
		// A column inserted at 2 shifts only the gender cell, from X 3 to 4; cells at X 0 and 1
		// stay put.
		call("InsertFormColOrRow", "TCODE", "FT9801", "SHEET", "0", "INDEX", "2", "COLROW", "COL");
		assertEquals("1,1,0,1 4,1,0,1 1,2,0,1 0,4,1,4 1,4,1,4", cells());
		// Deleting column 1 drops the name, identity card and A1920 run that sit in it, and shifts
		// the gender cell back from 4 to 3.
		call("DeleteFormColOrRow", "TCODE", "FT9801", "SHEET", "0", "INDEX", "1", "COLROW", "COL");
		assertEquals("3,1,0,1 0,4,1,4", cells());
		// Row 6 lies inside the run covering rows 4 to 7, so deleting it shortens KNUM from 4 to 3
		// and moves nothing else.
		call("DeleteFormColOrRow", "TCODE", "FT9801", "SHEET", "0", "INDEX", "6", "COLROW", "ROW");
		assertEquals("3,1,0,1 0,4,1,3", cells());
		// neither a row nor a column: nothing moves
		assertEquals("{ cells : [] }", call("InsertFormColOrRow", "TCODE", "FT9801", "SHEET", "0", "INDEX", "0", "COLROW", "X").replaceAll("\\s+", " "));
		assertEquals("3,1,0,1 0,4,1,3", cells());
	}

	@Test
	public void sheetsAreInsertedAndDeletedWithTheirCells() throws Exception {
		// Inserting a sheet at 0 pushes all five cells to sheet 1. Deleting sheet 0 then brings
		// them back to 0, and deleting it once more removes them.
		assertEquals("{ FLAG : true }", call("InsertFormSheet", "TCODE", "FT9801", "SHEET", "0").replaceAll("\\s+", " "));
		assertEquals(5, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9801' and P=1"));
		assertEquals("{ FLAG : true }", call("DeleteFormSheet", "TCODE", "FT9801", "SHEET", "0").replaceAll("\\s+", " "));
		assertEquals(5, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9801' and P=0"));
		assertEquals("{ FLAG : true }", call("DeleteFormSheet", "TCODE", "FT9801", "SHEET", "0").replaceAll("\\s+", " "));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9801'"));
		// An unknown template gives FLAG false.
		assertEquals("{ FLAG : false }", call("InsertFormSheet", "TCODE", "FT9899", "SHEET", "0").replaceAll("\\s+", " "));
	}

	@Test
	public void mergingClearingAndCuttingDropTheCoveredCells() throws Exception {
		// the merged range keeps its first cell
		String r = call("FormMergeCell", "TCODE", "FT9801", "SHEET", "0", "SCOL", "1", "ECOL", "3", "SROW", "1", "EROW", "1");
		assertFalse(r, r.contains("A0104"));
		assertEquals("1,1,0,1 1,2,0,1 0,4,1,3 1,4,1,3", cells());
		// a cleared run of rows is given back one cell a row, for the page to clear
		r = call("ClearService", "TCODE", "FT9801", "SHEET", "0", "SCOL", "0", "ECOL", "0", "SROW", "4", "EROW", "4");
		assertTrue(r, r.contains("\"Y\":\"4\"") && r.contains("\"Y\":\"5\"") && r.contains("\"Y\":\"6\""));
		assertEquals("1,1,0,1 1,2,0,1 1,4,1,3", cells());
		// The sheet is cut to 2 columns and 5 rows (indexes 0 to 4), so the run starting at row 4
		// keeps one row: KNUM 3 becomes 1.
		assertEquals("{ FLAG : true }", call("SizeCutFormColAndRow", "TCODE", "FT9801", "SHEET", "0", "X", "2", "Y", "5").replaceAll("\\s+", " "));
		assertEquals("1,1,0,1 1,2,0,1 1,4,1,1", cells());
	}

	@Test
	public void aTemplatesOwnFieldsGetTheirTable() throws Exception {
		// createSaveCol proposes the next unused C column: C1 while none is configured, C2 once C1
		// is.
		assertEquals("{ TABLECOLUMN : \"C1\" }", call("createSaveCol", "TCODE", "FT9801"));
		WebTestHelper.exec("insert into BK_FORM_TEMPLATE_CONFIG (TCODE, P, X, Y, TABLECODE, TABLECOLUMN) values ('FT9801', 0, 5, 1, 'BK_FT_FT9801', 'C1')");
		assertEquals("{ TABLECOLUMN : \"C2\" }", call("createSaveCol", "TCODE", "FT9801"));
		// The first call creates BK_FT_FT9801. The second, after C2 is configured, also succeeds
		// and adds C2 to the existing table.
		assertTrue(call("CreateTableService", "TCODE", "FT9801").startsWith("{success:true"));
		WebTestHelper.exec("insert into BK_FORM_TEMPLATE_CONFIG (TCODE, P, X, Y, TABLECODE, TABLECOLUMN) values ('FT9801', 0, 6, 1, 'BK_FT_FT9801', 'C2')");
		assertTrue(call("CreateTableService", "TCODE", "FT9801").startsWith("{success:true"));
		List<String[]> cols = WebTestHelper.rows("select upper(COLUMN_NAME) from information_schema.COLUMNS where TABLE_SCHEMA=database() "
				+ "and upper(TABLE_NAME)='BK_FT_FT9801' order by ORDINAL_POSITION");
		// The table starts with ICODE and USERID, followed by the configured columns in order.
		assertEquals("ICODE USERID C1 C2", cols.get(0)[0] + " " + cols.get(1)[0] + " " + cols.get(2)[0] + " " + cols.get(3)[0]);
		assertEquals("{ TABLECOLUMN : \"C3\" }", call("createSaveCol", "TCODE", "FT9801"));
		// An unknown template cannot get a table.
		assertTrue(call("CreateTableService", "TCODE", "FT9899").startsWith("{success:false"));
	}

	@Test
	public void theFillInPageGetsTheCellsByKind() throws Exception {
		String r = call("getPxyArrayByTcode", "TCODE", "FT9801");
		// datapxy lists cells as sheet;x;y joined by commas in row order.
		assertTrue(r, r.startsWith("{\"datapxy\":\"0;1;1,0;3;1,0;1;2,0;0;4\","));
		// datak carries K and KNUM for both run cells.
		assertTrue(r, r.contains("\"datak\":{\"0;0;4\":{\"K\":\"1\",\"KNUM\":\"3\"},\"0;1;4\":{\"K\":\"1\",\"KNUM\":\"3\"}}"));
		assertTrue(r, r.contains("\"datadic\":{\"0;3;1\":\"SEX\"}") && r.contains("\"canfill\":\"true\""));
		// useridpxy points at the identity-card cell, and rzpxyobj maps the gender cell to the
		// name cell taken from its RPXY.
		assertTrue(r, r.contains("\"useridpxy\":\"0;1;2\"") && r.contains("\"rzpxyobj\":{\"0;3;1\":\"0;1;1\"}"));
		// An unknown template gives an empty position list and an empty config object.
		assertTrue(call("getPxyArrayByTcode", "TCODE", "FT9899").contains("\"datapxy\":\"\",\"dataconfig\":{}"));
		r = call("getTempAndConfig", "TCODE", "FT9801");
		assertTrue(r, r.contains("\"TNAME\":\"单元格\"") && r.contains("\"TABLECOLUMN\":\"A1920\""));
		assertTrue(call("GetTreeCellConfig", "TCODE", "FT9801", "P", "0", "X", "3", "Y", "1").contains("\"ABOUTCODE\":\"SEX\",\"FORMTYPE\":\"SELECT\""));
		// A place with no cell gives empty dataparams.
		assertTrue(call("GetTreeCellConfig", "TCODE", "FT9801", "P", "0", "X", "9", "Y", "1").contains("\"dataparams\" : {}"));
		r = call("SetDropListCell", "KEY", "SEX");
		// The SEX dictionary comes with its display name and its items, and an unknown key gives
		// an empty dic list.
		assertTrue(r, r.contains("\"show\":\"性别\"") && r.contains("\"id\":\"2\",\"text\":\"女\""));
		assertTrue(call("SetDropListCell", "KEY", "NO_SUCH_DIC").contains("\"dic\":[]"));
	}

	@Test
	public void theDesignersGridsShowTheCellsSettingsByName() throws Exception {
		String r = call("getGridShowColumn", "TCODE", "FT9801");
		// TNAME puts the table's display name in brackets before the column's, and ISHOWCOLUMN_KEY
		// gives the flag as text.
		assertTrue(r, r.contains("\"TNAME\":\"[人员基本信息] 姓名\",\"ISHOWCOLUMN\":\"1\",\"ISHOWCOLUMN_KEY\":\"显示\""));
		assertTrue(r, r.contains("\"TNAME\":\"[工作经历] 所在单位\",\"ISHOWCOLUMN\":\"0\",\"ISHOWCOLUMN_KEY\":\"不显示\""));
		r = call("getGridQRColumn", "TCODE", "FT9801");
		// The gender cell appears in this grid and the name cell does not.
		assertTrue(r, r.contains("\"Y\":\"1\",\"TNAME\":\"性别[<font color=\\\"blue\\\">人员基本信息") && !r.contains("A0101"));
		r = call("getGridRelationColumn", "TCODE", "FT9801");
		// The relation grid shows the cell's place as sheet|x|y along with its RPXY and RDRAGIN,
		// the latter also as text.
		assertTrue(r, r.contains("\"TNAME\":\"[人员基本信息] 性别 [0|3|1]\",\"RPXY\":\"0;1;1\",\"RDRAGIN\":\"1\",\"RDRAGIN_KEY\":\"带入\""));
		// the cells a cell may be related to: single values only
		r = call("loadFormTemplateRpxyJsonDic", "TCODE", "FT9801");
		assertTrue(r, r.contains("{\"id\":\"0;1;2\",\"text\":\"[人员基本信息] 身份证号 [0|1|2]\"}") && !r.contains("0;0;4"));
	}

	@Test
	public void onlyTheTemplatesConfiguredCellsTakeNewSettings() throws Exception {
		// The keys name one configured cell (1,2) and one unconfigured place (8,8). Only the first
		// takes ISHOWCOLUMN and SHOWORDER, and no row is added for the second, so five rows
		// remain.
		assertTrue(call("formExamineShowService", "TCODE", "FT9801", "tabCode", "BK_FORM_TEMPLATE_CONFIG", "keyvalue",
				"[{\"TCODE\":\"FT9801\",\"P\":\"0\",\"X\":\"1\",\"Y\":\"2\"},{\"TCODE\":\"FT9801\",\"P\":\"0\",\"X\":\"8\",\"Y\":\"8\"}]",
				"ISHOWCOLUMN", "1", "SHOWORDER", "7").startsWith("{success:true"));
		assertEquals("1 7", WebTestHelper.value("select concat(ISHOWCOLUMN, ' ', SHOWORDER) from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9801' and X=1 and Y=2"));
		assertEquals(5, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9801'"));
		// an operation mode is kept only on the cells filled in with one (INPUTTYPE 1)
		String keys = "[{\"TCODE\":\"FT9801\",\"P\":\"0\",\"X\":\"3\",\"Y\":\"1\"},{\"TCODE\":\"FT9801\",\"P\":\"0\",\"X\":\"0\",\"Y\":\"4\"}]";
		call("formOpDataService", "TCODE", "FT9801", "tabCode", "BK_FORM_TEMPLATE_CONFIG", "keyvalue", keys, "OPDATA", "1");
		assertEquals("1", WebTestHelper.value("select OPDATA from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9801' and X=3 and Y=1"));
		// The run at (0,4) has INPUTTYPE 0, so its OPDATA stays null.
		assertEquals(null, WebTestHelper.value("select OPDATA from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9801' and X=0 and Y=4"));
	}
}
