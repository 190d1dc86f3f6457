/*
 * Drives the filled-form services of the form template action over HTTP, and checks both their
 * JSON replies and the rows they leave in the database. Template FT0977 and its four cell mappings
 * are inserted once for the class. Before each test, every form of the template is deleted and
 * person FT977 is rebuilt with one RS_A17 row, so each test starts with no forms and an untouched
 * record. Tests that change TDATA or TUSERDB put them back in finally blocks, because the template
 * row is shared until drop() runs.
 */
package com.lantaria.formtemplate.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * Filled forms of template FT0977 (made here): name A0101 and sex A0104 of RS_A01 on row 1, two rows of the work
 * subset RS_A17 (unit A1915, post A1920) from row 3 down; person FT977 has one work row.
 */
public class FormTemplateDataTest {
	private static final String FORM = "/FormTemplateAction.do";

	@BeforeClass
	public static void template() throws Exception {
		WebTestHelper.exec("INSERT INTO BK_FORM_TEMPLATE (TCODE, TNAME, TSVTYPE, UCODE, ISENABLE, TDATA, OPEMPTY) VALUES ('FT0977', 'test', 'FT01', 'ADMIN', 1, '0', '0')");
		// Each row ties a cell, given by P, X and Y, to a table column. The two RS_A17 rows carry
		// K 1 and KNUM 2 from Y 3, and the first test shows a value at Y 4 landing in a second
		// RS_A17 row. Only A0101 has ISHOWCOLUMN '1', and it is the column the grid test reads
		// back.
		WebTestHelper.exec("INSERT INTO BK_FORM_TEMPLATE_CONFIG (TCODE, P, X, Y, K, KNUM, TABLECODE, TABLECOLUMN, INPUTTYPE, ISHOWCOLUMN, SHOWORDER) VALUES "
				+ "('FT0977', 0, 1, 1, 0, 1, 'RS_A01', 'A0101', '0', '1', 1), ('FT0977', 0, 3, 1, 0, 1, 'RS_A01', 'A0104', '1', '0', 2), "
				+ "('FT0977', 0, 0, 3, 1, 2, 'RS_A17', 'A1915', '1', '0', 3), ('FT0977', 0, 1, 3, 1, 2, 'RS_A17', 'A1920', '0', '0', 4)");
	}

	@Before
	public void person() throws Exception {
		WebTestHelper.exec("DELETE FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE='FT0977'");
		// Subset rows go first because the subquery finds them through RS_A01; deleting the
		// persons first would leave these rows behind. The LIKE also catches persons with
		// generated IDs, such as the one made by the new-person-database test.
		WebTestHelper.exec("DELETE FROM RS_A17 WHERE SID IN (SELECT ID FROM RS_A01 WHERE ID='FT977' OR A0101 LIKE 'FT977%')");
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID='FT977' OR A0101 LIKE 'FT977%'");
		// Rebuilt for every test because the first test rewrites A0101 and A1915 and adds RS_A17
		// rows.
		WebTestHelper.exec("INSERT INTO RS_A01 (ID, A0101, A0104, NID, A0163) VALUES ('FT977', 'FT977 甲', '1', '001', '1')");
		WebTestHelper.exec("INSERT INTO RS_A17 (ID, SID, A1915, A1920) VALUES ('FT977W1', 'FT977', '一中', '教师')");
	}

	@AfterClass
	public static void drop() throws Exception {
		WebTestHelper.exec("DELETE FROM BK_FORM_TEMPLATE_INDENT WHERE TCODE='FT0977'");
		WebTestHelper.exec("DELETE FROM RS_A17 WHERE SID IN (SELECT ID FROM RS_A01 WHERE ID='FT977' OR A0101 LIKE 'FT977%')");
		WebTestHelper.exec("DELETE FROM RS_A01 WHERE ID='FT977' OR A0101 LIKE 'FT977%'");
		WebTestHelper.exec("DELETE FROM BK_FORM_TEMPLATE_CONFIG WHERE TCODE='FT0977'");
		WebTestHelper.exec("DELETE FROM BK_FORM_TEMPLATE WHERE TCODE='FT0977'");
	}

	/**
	 * Builds the four posted cells in the same P, X, Y places as the config rows. The cell at X 3
	 * on row 1 is always "2", and an empty unit2 leaves the second repeated row blank.
	 */
	private static String cells(String name, String unit1, String unit2) {
		return "[{\"P\":0,\"X\":1,\"Y\":1,\"VALUE\":\"" + name + "\"},{\"P\":0,\"X\":3,\"Y\":1,\"VALUE\":\"2\"},"
				+ "{\"P\":0,\"X\":0,\"Y\":3,\"VALUE\":\"" + unit1 + "\"},{\"P\":0,\"X\":0,\"Y\":4,\"VALUE\":\"" + unit2 + "\"}]";
	}

	/**
	 * getString throws when the reply has no ICODE, so a refused save ends the calling test with
	 * an exception instead of a null code.
	 */
	private static String save(String userid, String data) throws Exception {
		return JSONObject.fromObject(WebTestHelper.post(FORM, "method", "SaveTemlateDataService", "TCODE", "FT0977", "USERID", userid,
				"datavalues", data).trim()).getString("ICODE");
	}

	/**
	 * A one-element array naming template and form, the shape the submit, back, examine, confirm
	 * and write services take.
	 */
	private static String keys(String icode) {
		return "[{\"TCODE\":\"FT0977\",\"ICODE\":\"" + icode + "\"}]";
	}

	/**
	 * Gives null once the form row is gone, which the delete test asserts.
	 */
	private static String state(String icode) throws Exception {
		return WebTestHelper.value("SELECT ISTATE FROM BK_FORM_TEMPLATE_INDENT WHERE ICODE=?", icode);
	}

	@Test
	public void aFilledFormIsSubmittedExaminedConfirmedAndWrittenIntoThePersonsRecord() throws Exception {
		// FT977 already exists, and with TDATA '0' the later write updates that person's own rows
		// rather than making a new one.
		String icode = save("FT977", cells("FT977 乙", "二中", "三中"));
		assertEquals("0", state(icode));
		// a person with a form waiting cannot get a second one
		assertTrue(WebTestHelper.post(FORM, "method", "SaveTemlateDataService", "TCODE", "FT0977", "USERID", "FT977", "datavalues", "[]")
				.startsWith("{\"success\":false"));
		// Submit sets ISTATE "1" and back returns it to "0", so the examine call below meets a
		// form that is not submitted and leaves it as it is.
		WebTestHelper.post(FORM, "method", "SubmitExamineTemlateDataService", "TCODE", "FT0977", "keyvalues", keys(icode), "ISTATE", "1");
		assertEquals("1", state(icode));
		WebTestHelper.post(FORM, "method", "BackExamineTemlateDataService", "TCODE", "FT0977", "keyvalues", keys(icode), "ISTATE", "0");
		assertEquals("0", state(icode));
		// only submitted forms are examined
		WebTestHelper.post(FORM, "method", "moreEditService", "tabCode", "BK_FORM_TEMPLATE_INDENT", "TCODE", "FT0977", "keyvalue", keys(icode), "ISTATE", "2");
		assertEquals("0", state(icode));
		// Submitted again, since the ISTATE "2" edit only takes from "1".
		WebTestHelper.post(FORM, "method", "SubmitExamineTemlateDataService", "TCODE", "FT0977", "keyvalues", keys(icode), "ISTATE", "1");
		WebTestHelper.post(FORM, "method", "moreEditService", "tabCode", "BK_FORM_TEMPLATE_INDENT", "TCODE", "FT0977", "keyvalue", keys(icode), "ISTATE", "2");
		assertEquals("2", state(icode));
		// not confirmed yet: nothing is written
		WebTestHelper.post(FORM, "method", "SaveTemplataDataService", "TCODE", "FT0977", "keyvalue", keys(icode));
		assertEquals("FT977 甲", WebTestHelper.value("SELECT A0101 FROM RS_A01 WHERE ID='FT977'"));
		// moreEditQRService sets IEFFECTIVE to "1"; only after that does the same write call
		// change RS_A01.
		WebTestHelper.post(FORM, "method", "moreEditQRService", "tabCode", "BK_FORM_TEMPLATE_INDENT", "TCODE", "FT0977", "keyvalue", keys(icode), "IEFFECTIVE", "1");
		WebTestHelper.post(FORM, "method", "SaveTemplataDataService", "TCODE", "FT0977", "keyvalue", keys(icode));
		assertEquals("FT977 乙", WebTestHelper.value("SELECT A0101 FROM RS_A01 WHERE ID='FT977'"));
		assertEquals("2", WebTestHelper.value("SELECT A0104 FROM RS_A01 WHERE ID='FT977'"));
		// the first subset row is updated, the second repeated row added
		assertEquals("二中", WebTestHelper.value("SELECT A1915 FROM RS_A17 WHERE ID='FT977W1'"));
		// A1920 keeps its old value because cells() sends nothing at X 1 on row 3.
		assertEquals("教师", WebTestHelper.value("SELECT A1920 FROM RS_A17 WHERE ID='FT977W1'"));
		// The Y 4 value becomes a new RS_A17 row of FT977, counted exactly once.
		assertEquals(1, WebTestHelper.count("SELECT COUNT(*) FROM RS_A17 WHERE SID='FT977' AND A1915='三中'"));
	}

	@Test
	public void aTemplateThatSavesIntoANewPersonDatabaseAddsThePersonAndItsRows() throws Exception {
		// With TDATA '1' the write makes a new person instead of updating one, and the new row's
		// A0163 takes the TUSERDB value "9".
		WebTestHelper.exec("UPDATE BK_FORM_TEMPLATE SET TDATA='1', TUSERDB='9' WHERE TCODE='FT0977'");
		try {
			// No USERID is given, since the person exists only after the write. unit2 is left
			// empty to check that an empty repeated row is skipped.
			String icode = save("", cells("FT977 丙", "四中", ""));
			// Set directly, skipping the submit, examine and confirm steps the first test covers.
			WebTestHelper.exec("UPDATE BK_FORM_TEMPLATE_INDENT SET ISTATE='2', IEFFECTIVE='1' WHERE ICODE=?", icode);
			WebTestHelper.post(FORM, "method", "SaveTemplataDataService", "TCODE", "FT0977", "keyvalue", keys(icode));
			// The new ID is generated, so it is found by its A0101 value; the LIKE cleanup removes
			// this person later.
			String id = WebTestHelper.value("SELECT ID FROM RS_A01 WHERE A0101='FT977 丙'");
			assertEquals("9", WebTestHelper.value("SELECT A0163 FROM RS_A01 WHERE ID=?", id));
			// The write stores the new person's ID back into the form's USERID.
			assertEquals(id, WebTestHelper.value("SELECT USERID FROM BK_FORM_TEMPLATE_INDENT WHERE ICODE=?", icode));
			// an empty repeated row is not added
			assertEquals(1, WebTestHelper.count("SELECT COUNT(*) FROM RS_A17 WHERE SID=?", id));
		} finally {
			WebTestHelper.exec("UPDATE BK_FORM_TEMPLATE SET TDATA='0', TUSERDB=NULL WHERE TCODE='FT0977'");
		}
	}

	@Test
	public void aSaveThatIsRolledBackIsReportedAsFailed() throws Exception {
		// TDATA 3 is no way of saving: the rows are rolled back
		WebTestHelper.exec("UPDATE BK_FORM_TEMPLATE SET TDATA='3' WHERE TCODE='FT0977'");
		try {
			// Saving the form still succeeds under TDATA '3'; only the later write to the record
			// fails.
			String icode = save("FT977", cells("FT977 乙", "二中", "三中"));
			WebTestHelper.exec("UPDATE BK_FORM_TEMPLATE_INDENT SET ISTATE='2', IEFFECTIVE='1' WHERE ICODE=?", icode);
			assertEquals("{success:false,tips:'Msg.common.failure'}",
					WebTestHelper.post(FORM, "method", "SaveTemplataDataService", "TCODE", "FT0977", "keyvalue", keys(icode)).trim());
			assertEquals("FT977 甲", WebTestHelper.value("SELECT A0101 FROM RS_A01 WHERE ID='FT977'"));
		} finally {
			WebTestHelper.exec("UPDATE BK_FORM_TEMPLATE SET TDATA='0' WHERE TCODE='FT0977'");
		}
	}

	@Test
	public void aFormLoadsItsOwnValuesOrThePersonsRecordWithDictionaryNames() throws Exception {
		String icode = save("FT977", cells("FT977 丁", "五中", ""));
		JSONObject filled = JSONObject.fromObject(WebTestHelper.post(FORM, "method", "FormTemplateLoadDataService", "TCODE", "FT0977",
				"ICODE", icode).trim());
		// a form still to be submitted can be edited
		assertFalse(filled.getBoolean("readonly"));
		// The data array equals the posted cells, compared as parsed JSON rather than as text.
		assertEquals(JSONArray.fromObject(cells("FT977 丁", "五中", "")), filled.getJSONArray("data"));
		// "2" is the code cells() sends for A0104, one of the two INPUTTYPE '1' cells.
		assertEquals("2", filled.getJSONArray("dicdata").getJSONObject(0).getString("VALUE"));
		WebTestHelper.exec("UPDATE BK_FORM_TEMPLATE_INDENT SET ISTATE='1' WHERE ICODE=?", icode);
		assertTrue(JSONObject.fromObject(WebTestHelper.post(FORM, "method", "FormTemplateLoadDataService", "TCODE", "FT0977", "ICODE",
				icode).trim()).getBoolean("readonly"));
		// without a form, the person's record: name, sex and the one work row
		JSONObject person = JSONObject.fromObject(WebTestHelper.post(FORM, "method", "FormTemplateLoadDataService", "TCODE", "FT0977",
				"USERID", "FT977").trim());
		// Two RS_A01 cells plus A1915 and A1920 of the single RS_A17 row make four.
		assertEquals(4, person.getJSONArray("data").size());
		String print = WebTestHelper.post(FORM, "method", "loadFormTemplatePrintDataService", "TCODE", "FT0977", "USERID", "FT977");
		JSONArray printed = JSONObject.fromObject(print.trim()).getJSONArray("data");
		// Entry 1 is the A0104 cell, printed as its dictionary name instead of the stored code
		// '1'.
		assertEquals("男", printed.getJSONObject(1).getString("VALUE"));
		assertTrue(WebTestHelper.post(FORM, "method", "loadFormTemplatePersonDataService", "TCODE", "FT0977", "USERID", "FT977")
				.contains("\"VALUE\":\"一中\""));
	}

	@Test
	public void theGridsListTheFormsWithTheirShownCells() throws Exception {
		// The only form of FT0977, since @Before deletes them all, so the grid count below is
		// exactly "1".
		String icode = save("FT977", cells("FT977 戊", "", ""));
		JSONObject grid = JSONObject.fromObject(WebTestHelper.post(FORM, "method", "FormTemplateGridDataService", "TCODE", "FT0977",
				"ISTATE", "0").trim());
		assertEquals("1", grid.getString("totalPorperty"));
		assertEquals(icode, grid.getJSONArray("data").getJSONObject(0).getString("ICODE"));
		assertEquals("FT977 戊", grid.getJSONArray("data").getJSONObject(0).getString("A0101"));
		// The QR grid asked for ISTATE "2" finds nothing, as this form is still at "0".
		assertEquals("0", JSONObject.fromObject(WebTestHelper.post(FORM, "method", "FormTemplateQRGridDataService", "TCODE", "FT0977",
				"ISTATE", "2").trim()).getString("totalPorperty"));
		assertTrue(WebTestHelper.post(FORM, "method", "FormTemplateGridDataLeftService", "TCODE", "FT0977", "ISTATE", "0").contains(icode));
	}

	@Test
	public void presetFormsAreMadeFromThePersonsRecordOncePerWaitingForm() throws Exception {
		// The preset form is built from FT977's record, so its TEMPLATEINFO holds the A0101 value
		// set in @Before.
		JSONObject first = JSONObject.fromObject(WebTestHelper.post(FORM, "method", "getPreferencesIcode", "TCODE", "FT0977", "USERID", "FT977").trim());
		assertTrue(first.getBoolean("success"));
		assertTrue(WebTestHelper.value("SELECT TEMPLATEINFO FROM BK_FORM_TEMPLATE_INDENT WHERE ICODE=?", first.getString("icode")).contains("FT977 甲"));
		// Asking again through the Ess variant returns the same ICODE, as FT977 already has a
		// waiting form.
		assertEquals(first.getString("icode"), JSONObject.fromObject(WebTestHelper.post(FORM, "method", "getPreferencesEssIcode", "TCODE",
				"FT0977", "USERID", "FT977").trim()).getString("icode"));
		assertFalse(JSONObject.fromObject(WebTestHelper.post(FORM, "method", "getPreferencesIcode", "TCODE", "NOSUCH", "USERID", "FT977").trim())
				.getBoolean("success"));
		assertTrue(WebTestHelper.post(FORM, "method", "getPreferencesIcodes", "TCODE", "FT0977", "USERIDS", "FT977,P0001").contains("\"rnum\":2"));
	}

	@Test
	public void formDataIsCheckedAgainstItsFields() throws Exception {
		// the name (RS_A01.A0101) must be filled in
		JSONArray errors = JSONObject.fromObject(WebTestHelper.post(FORM, "method", "validateFormData", "TCODE", "FT0977", "USERID",
				"FT977", "new_or_edit", "new", "datavalues", cells("", "", "")).trim()).getJSONArray("data");
		assertEquals(1, errors.size());
		// The single error points at X 1, the column of the A0101 cell.
		assertEquals(1, errors.getJSONObject(0).getInt("X"));
		// With a form of FT977 now waiting, the same data still yields one error, now with no cell
		// position, matching the refusal of a second waiting form in the first test.
		save("FT977", cells("FT977 己", "", ""));
		errors = JSONObject.fromObject(WebTestHelper.post(FORM, "method", "validateFormData", "TCODE", "FT0977", "USERID", "FT977",
				"new_or_edit", "new", "datavalues", cells("FT977 己", "", "")).trim()).getJSONArray("data");
		assertEquals(1, errors.size());
		assertFalse(errors.getJSONObject(0).has("X"));
	}

	@Test
	public void onlyFormsStillToBeSubmittedAreDeleted() throws Exception {
		String waiting = save("FT977", cells("FT977 庚", "", ""));
		// Saved under P0002, because FT977 already has a waiting form and a second save for FT977
		// would be refused.
		String submitted = save("P0002", cells("FT977 辛", "", ""));
		WebTestHelper.exec("UPDATE BK_FORM_TEMPLATE_INDENT SET ISTATE='1' WHERE ICODE=?", submitted);
		WebTestHelper.post(FORM, "method", "DeleteTemlateDataService", "TCODE", "FT0977", "keyvalues",
				"[{\"ICODE\":\"" + waiting + "\"},{\"ICODE\":\"" + submitted + "\"}]");
		assertNull(state(waiting));
		assertEquals("1", state(submitted));
		// The unknown ICODE "x" is posted beside the real one, and the first data entry is the
		// real form with its USERID.
		String found = WebTestHelper.post(FORM, "method", "filterICODEService", "TCODE", "FT0977", "keyvalue",
				"[{\"ICODE\":\"" + submitted + "\"},{\"ICODE\":\"x\"}]");
		assertEquals("P0002", JSONObject.fromObject(found.trim()).getJSONArray("data").getJSONObject(0).getString("USERID"));
	}
}
