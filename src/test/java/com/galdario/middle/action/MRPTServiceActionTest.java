/*
 * Sends requests to MRPTServiceAction.do through WebTestHelper and then reads the M_RPT_* tables
 * directly, so each check pairs a request with a database read. One test saves a row setting,
 * checks the icons in the table tree and switches that row to private. One test saves, lists,
 * reads and removes a query condition, then saves a common one. One test saves table and column
 * settings twice to show that the second save replaces the first. The @After method deletes the
 * rows these tests create, matched by the MRPT name prefix, table MRPT_T or node MRPT_R1.
 */
package com.galdario.middle.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Saved conditions on the middle tables of report MN01, and a report table's overall and row/column settings. */
public class MRPTServiceActionTest {
	private static final String A = "/MRPTServiceAction.do";

	@After
	public void clear() throws Exception {
		// Runs after each test, whether it passed or failed; the LIKE 'MRPT%' patterns match the
		// condition names that these tests choose.
		WebTestHelper.exec("delete from M_RPT_QUERY_CON where CONNAME like 'MRPT%'");
		WebTestHelper.exec("delete from M_RPT_COMMON_CON where CONNAME like 'MRPT%'");
		WebTestHelper.exec("delete from M_RPT_CFG where RPTABLEID='MRPT_T'");
		// MRPT_R1 is saved under table MN01001, not MRPT_T, so it is matched by its node id
		// instead.
		WebTestHelper.exec("delete from M_RPT_NODE where RPTABLEID='MRPT_T' or NODEID='MRPT_R1'");
	}

	@Test
	public void aTablesTreeMarksItsSetRowsAndARowTurnsPrivate() throws Exception {
		// Saves a setting for row node 1 of table MN01001 under id MRPT_R1, so the tree below
		// gives row 1 the plain row icon and row 2 the 'none' icon.
		WebTestHelper.post(A, "method", "saveNodeCfg", "rpcode", "MN01", "rptableid", "MN01001", "tp", "ROWNODE", "seqnum", "1",
				"id", "MRPT_R1", "cal_decimalnum", "0", "filtersave", "1=1");
		// node=root asks for the table's top level, whose node ids follow report_table_ROW_seq,
		// for example MN01_MN01001_ROW_1.
		String tree = WebTestHelper.get(A, "method", "getTbTree", "rpcode", "MN01", "rptableid", "MN01001", "node", "root");
		// row 1 has its setting, row 2 none
		assertTrue(tree, tree.contains("\"text\":\"(1)合计\",\"id\":\"MN01_MN01001_ROW_1\",\"tp\":\"ROWNODE\",\"leaf\":true,\"iconCls\":\"zzb_search_row_cls\"")
				&& tree.contains("\"text\":\"(2)50岁以上\",\"id\":\"MN01_MN01001_ROW_2\",\"tp\":\"ROWNODE\",\"leaf\":true,\"iconCls\":\"zzb_search_row_none_cls\""));
		// func=start makes the row private, and the next query finds this stored as 'M' in
		// PRIVATE_RANKS.
		assertEquals("{success:true,tips:\"\"}", WebTestHelper.get(A, "method", "PrivateRanks", "node", "MRPT_R1", "func", "start", "tp", "ROWNODE").trim());
		assertEquals("M", WebTestHelper.value("select PRIVATE_RANKS from M_RPT_NODE where NODEID='MRPT_R1'"));
		// The same request without func is refused with success:false and a failure tip.
		assertEquals("{success:false,tips:\"设置失败!\"}", WebTestHelper.get(A, "method", "PrivateRanks", "node", "MRPT_R1", "tp", "ROWNODE").trim());
	}

	@Test
	public void aConditionIsSavedListedReadAndRemoved() throws Exception {
		assertEquals("{success:true}", WebTestHelper.post(A, "method", "saveQueryConData", "rptid", "MN01", "tb", "M_N02",
				"conName", "MRPT年长", "filtersave", "M_N02.N0206_1>=50", "filter_show", "年龄>=50").trim());
		// For report MN01 the saved row has RPCODE 'N', so the generated CONID is looked up by
		// name, that code and the table.
		String id = WebTestHelper.value("select CONID from M_RPT_QUERY_CON where CONNAME='MRPT年长' and RPCODE='N' and TB='M_N02'");
		assertTrue(WebTestHelper.get(A, "method", "loadQueryConList", "rptid", "MN01", "tb", "M_N02")
				.contains("{\"text\":\"MRPT年长\",\"id\":\"" + id + "\""));
		// another table of the subject lists none of it
		assertEquals("[]", WebTestHelper.get(A, "method", "loadQueryConList", "rptid", "MN01", "tb", "M_N03").trim());
		// Reading by id gives the whole row with upper-case column keys, and the filter comes back
		// as it was saved.
		String con = WebTestHelper.get(A, "method", "loadQueryConData", "conSelID", id);
		assertTrue(con, con.startsWith("{success:true,con:{CONID:\"" + id + "\"") && con.contains("FILTERSAVE:\"M_N02.N0206_1>=50\""));
		assertEquals("{success:true}", WebTestHelper.get(A, "method", "removeQueryConData", "conSelID", id).trim());
		assertEquals(0, WebTestHelper.count("select count(*) from M_RPT_QUERY_CON where CONID=?", id));

		// A common condition takes the report only, with no table parameter; the cleanup removes
		// it by its MRPT name.
		assertEquals("{success:true}", WebTestHelper.post(A, "method", "saveCommonConData", "rptid", "MN01", "conName", "MRPT全部",
				"filtersave", "1=1").trim());
		assertTrue(WebTestHelper.get(A, "method", "loadCommonConList", "rptid", "MN01").contains("\"text\":\"MRPT全部\""));
	}

	@Test
	public void aTablesSettingsAreSavedOnceAndChanged() throws Exception {
		String ok = "{success:true,tips:\"\"}";
		// nocalcells mixes an ASCII comma with a full-width comma, and the read-back below shows
		// both stored as ASCII commas: 1,2,3.
		assertEquals(ok, WebTestHelper.post(A, "method", "saveZKCfg", "rpcode", "MN01", "rptableid", "MRPT_T", "rc_type", "COL",
				"filtersave", "1=1", "nocalcells", "1,2，3").trim());
		// A second save for the same table, now with rc_type ROW, replaces the first instead of
		// adding a row.
		assertEquals(ok, WebTestHelper.post(A, "method", "saveZKCfg", "rpcode", "MN01", "rptableid", "MRPT_T", "rc_type", "ROW",
				"filtersave", "1=1", "nocalcells", "1,2，3").trim());
		// concat_ws joins CAL_TYPE and NOCALCELLS with a space: ROW comes from the second save,
		// followed by the normalised cells.
		assertEquals("ROW 1,2,3", WebTestHelper.value("select concat_ws(' ',CAL_TYPE,NOCALCELLS) from M_RPT_CFG where RPTABLEID='MRPT_T'"));
		assertEquals(1, WebTestHelper.count("select count(*) from M_RPT_CFG where RPTABLEID='MRPT_T'"));

		// The same node id MRPT_C1 is saved twice, and the second save's SUM, formula and one
		// decimal place must overwrite COUNT.
		assertEquals(ok, WebTestHelper.post(A, "method", "saveNodeCfg", "rpcode", "MN01", "rptableid", "MRPT_T", "tp", "COLNODE",
				"seqnum", "1", "id", "MRPT_C1", "cal_decimalnum", "0", "cal_type", "COUNT", "cal_formula", "M_N02.N0201").trim());
		assertEquals(ok, WebTestHelper.post(A, "method", "saveNodeCfg", "rpcode", "MN01", "rptableid", "MRPT_T", "tp", "COLNODE",
				"seqnum", "1", "id", "MRPT_C1", "cal_decimalnum", "1", "cal_type", "SUM", "cal_formula", "M_N02.N0206_1").trim());
		// R_C reads COL for a COLNODE save, and every joined value comes from the second save.
		assertEquals("COL SUM M_N02.N0206_1 1", WebTestHelper.value("select concat_ws(' ',R_C,CAL_TYPE,CAL_FORMULA,CAL_DECIMALNUM) from M_RPT_NODE where NODEID='MRPT_C1'"));
		String node = WebTestHelper.get(A, "method", "loadNodeCfg", "rpcode", "MN01", "rptableid", "MRPT_T", "id", "MRPT_C1");
		assertTrue(node, node.contains("\"CAL_TYPE\":\"SUM\""));
	}
}
