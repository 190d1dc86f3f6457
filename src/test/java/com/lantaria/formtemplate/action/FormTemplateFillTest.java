/*
 * Checks the services that fill a template's cells from a person's records, match identity card
 * numbers, keep forms being filled in and hand out forms to chosen persons. Template FT9901 and
 * its four cell mappings are inserted directly before each test and removed after, forms first.
 * Persons P0001 and P0002 of unit 001, and P0001's RS_A17 rows, exist beforehand. Calls go through
 * FormTemplateDesignerTest.call.
 */
package com.lantaria.formtemplate.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * Filling in template FT9901 (name, gender, identity card, two rows of work history) for the seeded person P0001
 * (张三, 11010519491231002X, work history J0001 / J0002).
 */
public class FormTemplateFillTest {
	private static final String IDCARD = "11010519491231002X";

	static String call(String... methodAndParams) throws Exception {
		return FormTemplateDesignerTest.call(methodAndParams);
	}

	@Before
	public void makeTemplate() throws Exception {
		clean();
		WebTestHelper.exec("insert into BK_FORM_TEMPLATE (TCODE, TNAME, TSVTYPE, UCODE, ISENABLE) values ('FT9901', '填报', 'FT01', 'ADMIN', 1)");
		// The RS_A17 mapping has K 1 and KNUM 2 at Y 4, which is why P0001's two RS_A17 rows fill
		// cells "0;0;4" and "0;0;5".
		WebTestHelper.exec("insert into BK_FORM_TEMPLATE_CONFIG (TCODE, P, X, Y, K, KNUM, TABLECODE, TABLECOLUMN) values "
				+ "('FT9901', 0, 1, 1, 0, 1, 'RS_A01', 'A0101'), ('FT9901', 0, 3, 1, 0, 1, 'RS_A01', 'A0104'), "
				+ "('FT9901', 0, 1, 2, 0, 1, 'RS_A01', 'A0184'), ('FT9901', 0, 0, 4, 1, 2, 'RS_A17', 'A1915')");
	}

	@After
	public void clean() throws Exception {
		// Forms go first, before the config and template rows they belong to.
		WebTestHelper.exec("delete from BK_FORM_TEMPLATE_INDENT where TCODE='FT9901'");
		WebTestHelper.exec("delete from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9901'");
		WebTestHelper.exec("delete from BK_FORM_TEMPLATE where TCODE='FT9901'");
	}

	@Test
	public void aPersonsRecordsFillTheCells() throws Exception {
		String r = call("TempBZDataLoadService", "TCODE", "FT9901", "UUID", "P0001");
		// Cells are keyed "P;X;Y" and carry the id of the row the value came from.
		assertTrue(r, r.contains("\"0;1;1\":{\"id\":\"P0001\",\"value\":\"张三\"}"));
		// a dictionary field gives its code and name
		assertTrue(r, r.contains("\"0;3;1\":{\"id\":\"P0001\",\"key\":\"1\",\"value\":\"男\"}"));
		assertTrue(r, r.contains("\"0;0;4\":{\"id\":\"J0001\",\"value\":\"第一中学\"},\"0;0;5\":{\"id\":\"J0002\",\"value\":\"教育局\"}"));
		assertTrue(r, r.contains("userinfo:{\"ID\":\"P0001\",\"NAME\":\"张三\""));
		// Asked for one TABLECODE, only the RS_A17 cells come back, not the RS_A01 cell "0;1;1".
		r = call("TempBZRelaDataLoadService", "TCODE", "FT9901", "TABLECODE", "RS_A17", "UUID", "P0001");
		assertTrue(r, r.contains("\"0;0;5\":{\"id\":\"J0002\"") && !r.contains("0;1;1"));
		// For an unknown person each cell is an empty object, and userinfo is empty.
		r = call("TempBZDataLoadService", "TCODE", "FT9901", "UUID", "P9999");
		assertTrue(r, r.contains("\"0;1;1\":{}") && r.contains("userinfo:{}"));
	}

	@Test
	public void anIdentityCardNumberIsCheckedAgainstThePersons() throws Exception {
		// retv follows the inputs: 0 when uuid is P0001 itself, 2 for P0002 with nid 001, 3 for
		// P0002 with nid 009, and 1 for a number that differs from IDCARD in its last character.
		assertTrue(call("validIdCard", "idcard", IDCARD, "state", "1", "uuid", "P0001", "nid", "001").contains("\"retv\":0"));
		assertTrue(call("validIdCard", "idcard", IDCARD, "state", "1", "uuid", "P0002", "nid", "001").contains("\"retv\":2"));
		assertTrue(call("validIdCard", "idcard", IDCARD, "state", "1", "uuid", "P0002", "nid", "009").contains("\"retv\":3"));
		assertTrue(call("validIdCard", "idcard", "110105194912310021", "state", "1", "uuid", "P0002", "nid", "001").contains("\"retv\":1"));
		// With state "1", JudgeUser names P0001 as the card's person and marks self false because
		// uuid is P0002. With state "2" nothing is found.
		String r = call("JudgeUser", "idcard", IDCARD, "state", "1", "uuid", "P0002");
		assertTrue(r, r.contains("\"exist\":true,\"ID\":\"P0001\",\"NAME\":\"张三\"") && r.contains("\"self\":false"));
		assertTrue(call("JudgeUser", "idcard", IDCARD, "state", "2", "uuid", "P0002").contains("{\"exist\":false}"));
	}

	@Test
	public void aFormBeingFilledInIsKeptAndReadBack() throws Exception {
		// No ICODE or UUID is sent, so a new form is made, and the IDCARD in appendvalues ties it
		// to P0001.
		String r = call("TempDataSaveService", "values", "{\"0;1;1\":\"张三\"}", "commonvalues", "{\"TCODE\":\"FT9901\",\"TBUSINESS\":\"01\"}",
				"appendvalues", "{\"IDCARD\":\"" + IDCARD + "\"}");
		assertTrue(r, r.startsWith("{success:true,icode:"));
		// The only form of FT9901, as @Before deletes them all.
		String icode = WebTestHelper.value("select ICODE from BK_FORM_TEMPLATE_INDENT where TCODE='FT9901'");
		// the person is found by the identity card number
		assertEquals("P0001", WebTestHelper.value("select USERID from BK_FORM_TEMPLATE_INDENT where ICODE=?", icode));
		assertEquals("0", WebTestHelper.value("select ISTATE from BK_FORM_TEMPLATE_INDENT where ICODE=?", icode));
		// Sending the ICODE and UUID updates the same form. The load below shows the new cell
		// value, with this call's appendvalues replacing the IDCARD ones.
		r = call("TempDataSaveService", "values", "{\"0;1;1\":\"张三丰\"}", "commonvalues", "{\"TCODE\":\"FT9901\",\"ICODE\":\"" + icode
				+ "\",\"UUID\":\"P0001\"}", "appendvalues", "{\"bsave2db\":true}");
		assertTrue(r, r.contains("uuid:\"P0001\",userinfo:{\"ID\":\"P0001\""));
		r = call("TempDataLoadService", "ICODE", icode);
		assertTrue(r, r.contains("uuid:\"P0001\",datav:{\"0;1;1\":\"张三丰\"},appendv:{\"bsave2db\":true}"));
		// neither a person nor an identity card number: nothing is kept
		assertEquals("", call("TempDataSaveService", "values", "{}", "commonvalues", "{\"TCODE\":\"FT9901\"}", "appendvalues", "{}"));
		assertEquals(1, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_INDENT where TCODE='FT9901'"));
	}

	@Test
	public void chosenPersonsGetAFormEachOnce() throws Exception {
		// The trailing comma in itemselector adds no third form: exactly two forms are made at
		// ISTATE '0'.
		String r = call("saveCustomView", "TCODE", "FT9901", "itemselector", "P0001,P0002,", "TBUSINESS", "01", "STATE", "1");
		assertTrue(r, r.startsWith("{success:true"));
		assertEquals(2, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_INDENT where TCODE='FT9901' and ISTATE='0' and TBUSINESS='1'"));
		// chosen again: only the one not yet chosen is counted as new
		r = call("saveCustomView", "TCODE", "FT9901", "itemselector", "P0001", "TBUSINESS", "01", "STATE", "1", "OPNOTE", "TRUE");
		// With OPNOTE the reply carries an HTML note whose quotes may come escaped or not, so both
		// spellings are accepted.
		assertTrue(r, r.contains("新增:&nbsp;<font color=\\\"red\\\">0</font>") || r.contains("新增:&nbsp;<font color=\"red\">0</font>"));
		// Without OPNOTE the repeat still makes no form, keeping the count at 2.
		call("saveCustomView", "TCODE", "FT9901", "itemselector", "P0001", "TBUSINESS", "01", "STATE", "1");
		assertEquals(2, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_INDENT where TCODE='FT9901'"));
		r = call("queryCustomItem", "TCODE", "FT9901", "NID", "001");
		assertTrue(r, r.contains("{\"CODE\":\"P0001\",\"NAME\":\"张三\"}") && r.contains("\"CODE\":\"P0002\""));
		// those chosen are no longer offered
		assertFalse(call("queryItemInfo", "TCODE", "FT9901", "NID", "001").contains("P0001"));
	}

	@Test
	public void aTemplateWithFormsIsDeletedOnlyWithThem() throws Exception {
		// FLAG is false while the template has no forms and true once one is inserted.
		assertTrue(call("FormDeleteNote", "TCODE", "FT9901").contains("\"FLAG\": false"));
		WebTestHelper.exec("insert into BK_FORM_TEMPLATE_INDENT (ICODE, TCODE, USERID, ISTATE) values ('FT9901-1', 'FT9901', 'P0001', '0')");
		assertTrue(call("FormDeleteNote", "TCODE", "FT9901").contains("\"FLAG\": true"));
		// A plain delete is refused while a form exists, and it leaves all four config rows.
		assertTrue(call("DeleteTemlateService", "TCODE", "FT9901").startsWith("{success:false"));
		assertEquals(4, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9901'"));
		// TMP "DEL" deletes the template together with its forms and config rows.
		assertTrue(call("DeleteTemlateService", "TCODE", "FT9901", "TMP", "DEL").startsWith("{success:true"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_INDENT where TCODE='FT9901'"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_CONFIG where TCODE='FT9901'"));
	}
}
