/*
 * Uses CTableGroupAction.do to create grouped row headers for table CT_T02, then checks them in
 * CT_ROWNODE and in the tree answer. The @After method deletes all of CT_T02's row nodes, which
 * covers the group header, its children and the region headers.
 */
package com.galdario.report.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * A custom report table's row headers grouped by a dictionary field (one condition a code) and by region, shown as
 * its header tree, and a grade of them removed with its order kept.
 */
public class CTableGroupActionTest {
	private static final String G = "/CTableGroupAction.do";

	@After
	public void clear() throws Exception {
		WebTestHelper.exec("delete from CT_ROWNODE where TABLEID='CT_T02'");
	}

	@Test
	public void headersAreGroupedByAFieldsCodesAndShownAsATree() throws Exception {
		// conStr lists code_name pairs separated by commas, and each pair becomes a child under a
		// header named after indictName: 1_男 gives SORDER 1, name 男 and filter @RS_A01.A0104='1'.
		assertEquals("{success:true,tips:'Msg.common.success'}", WebTestHelper.post(G, "method", "indictConstantSave", "FNODEID",
				"CT_T02", "SORDER", "1", "TABLEID", "CT_T02", "NODETYPE", "2", "tabName", "@RS_A01.A0104", "indictName", "性别",
				"conStr", "1_男,2_女").trim());
		// The group header's id is needed to find its children by FNODEID.
		String group = WebTestHelper.value("select NODEID from CT_ROWNODE where TABLEID='CT_T02' and FNODEID='CT_T02' and NODENAME='性别'");
		// group_concat, ordered by SORDER, joins each child as 'order name filter' and separates
		// the children with commas.
		assertEquals("1 男 @RS_A01.A0104='1',2 女 @RS_A01.A0104='2'", WebTestHelper.value(
				"select group_concat(concat_ws(' ',SORDER,NODENAME,FILTERFORMULA) order by SORDER) from CT_ROWNODE where FNODEID=?", group));
		// The tree for CT_T02 uses the row-node tree configuration, and each child shows its
		// filter as qtip next to its text.
		String tree = WebTestHelper.get(G, "method", "createTableComboBox", "node", "CT_T02", "treeconfig", "CT_ROWNODE_Treeconfig");
		assertTrue(tree, tree.contains("\"qtip\":\"@RS_A01.A0104='2'\",\"text\":\"女\"") && tree.contains("\"text\":\"性别\""));
		// the dictionary's codes offered for such a group
		assertEquals("{'data':[{\"CODE\":\"1\",\"NAME\":\"男\"},{\"CODE\":\"2\",\"NAME\":\"女\"}]}",
				WebTestHelper.get(G, "method", "indictConstantSelect", "tabCode", "SEX").trim());
	}

	@Test
	public void aGradeOfHeadersIsRemovedAndTheRegionsAdded() throws Exception {
		WebTestHelper.post(G, "method", "indictConstantSave", "FNODEID", "CT_T02", "SORDER", "1", "TABLEID", "CT_T02", "NODETYPE",
				"2", "tabName", "@RS_A01.A0104", "indictName", "性别", "conStr", "1_男,2_女");
		String group = WebTestHelper.value("select NODEID from CT_ROWNODE where TABLEID='CT_T02' and NODENAME='性别'");
		// Removing a grade goes through the define action, which takes the group header as
		// fnodeId; the count that follows shows no headers left under it.
		assertEquals("{success:true,tips:'Msg.common.success'}", WebTestHelper.get("/CTableDefineAction.do", "method",
				"delNodeGrade", "fnodeId", group, "treeconfig", "CT_ROWNODE_Treeconfig").trim());
		assertEquals(0, WebTestHelper.count("select count(*) from CT_ROWNODE where FNODEID=?", group));

		// The regions under 110000 come back unchecked, each with its own id and name.
		assertTrue(WebTestHelper.get(G, "method", "addvcdSelect", "node", "110000").contains("{\"checked\":false,\"id\":\"110100\",\"text\":\"北京市市辖区\""));
		// checkroot and checkchild are code_name pairs, and the chosen sub-region is saved as a
		// row header of NODETYPE 0.
		assertEquals("{success:true,tips:'Msg.common.success'}", WebTestHelper.post(G, "method", "saveAddvcdSel", "FNODEID", "CT_T02",
				"SORDER", "2", "TABLEID", "CT_T02", "NODETYPE", "0", "checkroot", "110000_北京市", "checkchild", "110100_北京市市辖区").trim());
		assertEquals(1, WebTestHelper.count("select count(*) from CT_ROWNODE where TABLEID='CT_T02' and NODENAME='北京市市辖区' and NODETYPE='0'"));
	}
}
