/*
 * Checks the batch form actions on RS_A17, run against the people that the query VIEW_Q_RS finds.
 * saveFormData adds a subset row for each person found, and editFormData changes one field of each
 * person's latest row. @Before saves and rewrites the SYS001 marks of J0001 and J0002, and @After
 * removes the added rows and writes the saved values back, so the two methods must run as a pair
 * around each test.
 */
package com.galdario.batch.action;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** A subset row added to, and a field of the latest subset row changed for, every person a query finds. */
public class FormDataActionTest {
	private static final String A = "/FormDataAction.do";

	/**
	 * The rows read in keep, restored in clear.
	 */
	private List<String[]> kept;

	@Before
	public void keep() throws Exception {
		// The column order A1920, SYS001, SYS002, ID matches the four parameters of the restoring
		// update in clear.
		kept = WebTestHelper.rows("select A1920, SYS001, SYS002, ID from RS_A17 where ID in ('J0001','J0002')");
		// J0002 is 张三's latest row (SYS001 = 1, as a subset sort leaves it), J0001 the earlier one
		WebTestHelper.exec("update RS_A17 set SYS001=(ID='J0002') where ID in ('J0001','J0002')");
	}

	@After
	public void clear() throws Exception {
		// Rows added by the tests are found by their A1915 value, FDA党校.
		WebTestHelper.exec("delete from RS_A17 where A1915='FDA党校'");
		for (String[] row : kept)
			WebTestHelper.exec("update RS_A17 set A1920=?, SYS001=?, SYS002=? where ID=?", row);
	}

	@Test
	public void aRowIsAddedForEachPersonTheQueryFinds() throws Exception {
		// The query finds persons whose A0101 matches 李; A1915 and A1905 are the values of the new
		// row.
		assertEquals("{success:true,tips:'Msg.common.success'}", WebTestHelper.post(A, "method", "saveFormData", "objCode", "RS_A17",
				"queryCode", "VIEW_Q_RS", "A0101", "李", "A1915", "FDA党校", "A1905", "2024-03-01").trim());
		// group_concat shows that exactly one row was added, for person P0002, with the date
		// given.
		assertEquals("P0002 2024-03-01", WebTestHelper.value("select group_concat(concat_ws(' ',SID,A1905)) from RS_A17 where A1915='FDA党校'"));
	}

	@Test
	public void theLatestRowOfEachFoundPersonIsChangedButNotItsKey() throws Exception {
		String ok = "{success:true,tips:'Msg.common.success'}";
		// Read before the edit, so it can show that J0001 kept its value.
		String earlier = WebTestHelper.value("select A1920 from RS_A17 where ID='J0001'");
		assertEquals(ok, WebTestHelper.post(A, "method", "editFormData", "objCode", "RS_A17", "queryCode", "VIEW_Q_RS",
				"A0101", "张", "fieldName", "A1920", "fieldType", "VARCHAR2", "fieldValue", "副科长").trim());
		// J0002 is changed, J0001 stays
		assertEquals("副科长", WebTestHelper.value("select A1920 from RS_A17 where ID='J0002'"));
		assertEquals(earlier, WebTestHelper.value("select A1920 from RS_A17 where ID='J0001'"));
		// The reply for a field that may not be edited.
		String refused = "{success:false,tips:'Msg.common.failure'}";
		// SID is refused as a field to edit.
		assertEquals(refused, WebTestHelper.post(A, "method", "editFormData", "objCode", "RS_A17", "queryCode", "VIEW_Q_RS",
				"A0101", "张", "fieldName", "SID", "fieldType", "VARCHAR2", "fieldValue", "P0002").trim());
		// A field the table lacks is refused as well.
		assertEquals(refused, WebTestHelper.post(A, "method", "editFormData", "objCode", "RS_A17", "queryCode", "VIEW_Q_RS",
				"A0101", "张", "fieldName", "NOSUCH", "fieldType", "VARCHAR2", "fieldValue", "x").trim());
		// After the refused SID edit, J0002 still belongs to P0001.
		assertEquals("P0001", WebTestHelper.value("select SID from RS_A17 where ID='J0002'"));
	}
}
