/*
 * Exercises the designer services through call(), with type FT97 and template FT9701 made before
 * each test by the program's own save services, whose success is checked there. clean() also runs
 * at the start of @Before, so rows left by an interrupted run cannot make the create calls fail.
 * It deletes config and templates before the type's business-type links and the type itself. The
 * other test classes of this package reuse call().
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
 * Form template types and templates in the designer: type FT97 (business types 01 and 02) with template FT9701,
 * made through the program's own save services, listed in the trees, started, published and deleted.
 */
public class FormTemplateDesignerTest {
	static final String PATH = "/FormTemplateAction.do";

	/**
	 * Sends the method name followed by name and value pairs, and trims the reply so tests can
	 * compare it with exact strings.
	 */
	static String call(String... methodAndParams) throws Exception {
		return WebTestHelper.postMethod(PATH, methodAndParams).trim();
	}

	@Before
	public void makeTypeAndTemplate() throws Exception {
		clean();
		// The comma list "01,02" is stored as one BK_FORM_TEMPLATE_CDWTYPE row per business type,
		// two here.
		assertTrue(call("FormTypeSaveService", "tabCode", "BK_FORM_TEMPLATE_TYPE", "new_or_edit", "create", "ID", "FT97",
				"NAME", "测试类型", "UCODE", "ADMIN", "ORDERID", "97", "TBUSINESS", "01,02").startsWith("{success:true"));
		// ISENABLE "0" leaves the template stopped, which is where the listing test starts from.
		assertTrue(call("SaveService", "tabCode", "BK_FORM_TEMPLATE", "TCODE", "FT9701", "TNAME", "测试表", "TSVTYPE", "FT97",
				"UCODE", "ADMIN", "ISENABLE", "0", "ORDERID", "1").startsWith("{success:true"));
	}

	@After
	public void clean() throws Exception {
		WebTestHelper.exec("delete from BK_FORM_TEMPLATE_CONFIG where TCODE like 'FT97%'");
		WebTestHelper.exec("delete from BK_FORM_TEMPLATE where TCODE like 'FT97%'");
		WebTestHelper.exec("delete from BK_FORM_TEMPLATE_CDWTYPE where FORMTYPEID='FT97'");
		WebTestHelper.exec("delete from BK_FORM_TEMPLATE_TYPE where ID='FT97'");
	}

	@Test
	public void aSavedTypeKeepsItsBusinessTypesAndIsListedUnderEach() throws Exception {
		assertEquals(2, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_CDWTYPE where FORMTYPEID='FT97'"));
		assertTrue(call("FormTypeLoadService", "tabCode", "BK_FORM_TEMPLATE_TYPE", "ID", "FT97").contains("\"TBUSINESS\":\"01,02\""));
		assertTrue(call("getTopTreeData", "TBUSINESS", "02").contains("\"id\":\"FT97\""));
		assertTrue(call("getTsTypeList", "TBUSINESS", "01", "ALLSHOW", "true").contains("\"ID\":\"FT97\""));
		// editing the type sets its business types anew
		assertTrue(call("FormTypeSaveService", "tabCode", "BK_FORM_TEMPLATE_TYPE", "new_or_edit", "edit", "ID", "FT97",
				"NAME", "测试类型", "TBUSINESS", "02").startsWith("{success:true"));
		assertFalse(call("getTopTreeData", "TBUSINESS", "01").contains("FT97"));
		assertTrue(call("checkFormTypeById", "ID", "FT97").contains("FLAG : true"));
		assertTrue(call("checkFormTypeById", "ID", "FT96").contains("FLAG : false"));
	}

	@Test
	public void theBusinessTypesAreTheDictionarysItems() throws Exception {
		String r = call("getTbusinessList", "DICCODE", "PC_JC_BTYPE");
		// Items come back as CODE and NAME pairs, and an unknown dictionary code gives no items at
		// all.
		assertTrue(r, r.contains("{\"CODE\":\"01\",\"NAME\":\"人员信息\"}") && r.contains("\"CODE\":\"02\""));
		assertFalse(call("getTbusinessList", "DICCODE", "NO_SUCH_DIC").contains("CODE"));
	}

	@Test
	public void aNewTemplateCodeIsTheTypesNextNumber() throws Exception {
		// FT9701 is the type's only template, so the next code is FT9702. FT96 is never made here
		// and gives FLAG false with an empty code.
		assertEquals("{\"FLAG\":true,\"TCODE\":\"FT9702\"}", call("createFormId", "TYPEID", "FT97"));
		assertEquals("{\"FLAG\":false,\"TCODE\":\"\"}", call("createFormId", "TYPEID", "FT96"));
		assertTrue(call("checkFormById", "TCODE", "FT9701").contains("FLAG : true"));
		assertTrue(call("checkFormById", "TCODE", "FT9702").contains("FLAG : false"));
	}

	@Test
	public void startingAndPublishingDecideWhereATemplateIsListed() throws Exception {
		// A stopped template is absent from its type's enabled list and from the index grid, but
		// it shows under TSVTYPE "-1" with ISENABLE "0".
		assertFalse(call("getBottomTreeData", "TSVTYPE", "FT97", "ISENABLE", "1").contains("FT9701"));
		assertTrue(call("getBottomTreeData", "TSVTYPE", "-1", "ISENABLE", "0").contains("\"id\":\"FT9701\""));
		assertFalse(call("formIndexGridLoadData", "TSVTYPE", "FT97").contains("FT9701"));
		// Starting replies RESULT "1" and writes ISENABLE "1". After that the index grid lists the
		// template and its type reports TNUM "1".
		assertEquals("{\"RESULT\":\"1\"}", call("startTemplate", "TCODE", "FT9701"));
		assertEquals("1", WebTestHelper.value("select ISENABLE from BK_FORM_TEMPLATE where TCODE='FT9701'"));
		assertTrue(call("formIndexGridLoadData", "TSVTYPE", "FT97").contains("\"TCODE\":\"FT9701\""));
		assertTrue(call("formIndexTypeList", "TBUSINESS", "02").contains("{\"ID\":\"FT97\",\"NAME\":\"测试类型\",\"ICONCLS\":\"\",\"TNUM\":\"1\"}"));
		assertTrue(call("getFormTemplateTreeData", "TBUSINESS", "01").contains("\"id\":\"FT9701\""));
		assertFalse(call("LoadSelfInputTemplateTree").contains("FT9701"));
		// Publishing moves the template from getFormTemplateTreeData to LoadSelfInputTemplateTree.
		assertEquals("{\"RESULT\":\"1\"}", call("fbTemplateToEss", "TCODE", "FT9701"));
		assertTrue(call("LoadSelfInputTemplateTree").contains("\"id\":\"FT9701\""));
		assertFalse(call("getFormTemplateTreeData", "TBUSINESS", "01").contains("FT9701"));
		// Unpublishing and stopping both report "1", and stopping writes ISENABLE back to "0".
		assertEquals("{\"RESULT\":\"1\"}", call("nfbTemplateToEss", "TCODE", "FT9701"));
		assertEquals("{\"RESULT\":\"1\"}", call("stopTemplate", "TCODE", "FT9701"));
		assertEquals("0", WebTestHelper.value("select ISENABLE from BK_FORM_TEMPLATE where TCODE='FT9701'"));
		// a template that doesn't exist is neither started nor published
		assertEquals("{\"RESULT\":\"0\"}", call("startTemplate", "TCODE", "FT9799"));
		assertEquals("{\"RESULT\":\"0\"}", call("fbTemplateToEss", "TCODE", "FT9799"));
	}

	@Test
	public void theTemplatesSettingsAreReadWithTheirDefaults() throws Exception {
		assertTrue(call("loadFormTemplateSetData", "TCODE", "FT9701").contains("\"TNAME\":\"测试表\""));
		// A missing template gives an empty DATA object.
		assertEquals("{\"DATA\":{}}", call("loadFormTemplateSetData", "TCODE", "FT9799"));
		// FT9701 was saved without TDATA or TUSERDB, and the services report "0" and "1" for them.
		assertEquals("{ \"tdata\": \"0\"}", call("getTdataByTcode", "TCODE", "FT9701"));
		assertEquals("{ \"TUSERDB\": \"1\" }", call("getTuserDbByTcode", "TCODE", "FT9701"));
		WebTestHelper.exec("update BK_FORM_TEMPLATE set TDATA='1', TUSERDB='0', OPEMPTY='1' where TCODE='FT9701'");
		assertEquals("{ \"tdata\": \"1\"}", call("getTdataByTcode", "TCODE", "FT9701"));
		assertEquals("{ \"TUSERDB\": \"0\" }", call("getTuserDbByTcode", "TCODE", "FT9701"));
		// After the update, OPEMPTY '1' reads as true, while the missing template FT9799 reads as
		// false.
		assertEquals("{ \"opempty\": true }", call("getOpEmptyByTcode", "TCODE", "FT9701"));
		assertEquals("{ \"opempty\": false }", call("getOpEmptyByTcode", "TCODE", "FT9799"));
	}

	@Test
	public void aTypeWithTemplatesIsNotDeletedUntilItsTemplatesAre() throws Exception {
		// The type delete is refused while FT9701 belongs to it, and the type row stays.
		assertTrue(call("DeleteTemlateTypeService", "TCODE", "FT97").startsWith("{success:false"));
		assertEquals(1, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_TYPE where ID='FT97'"));
		assertTrue(call("DeleteTemlateService", "TCODE", "FT9701").startsWith("{success:true"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE where TCODE='FT9701'"));
		// With the template gone, the type is deleted together with its business-type links. A
		// second delete of the template then reports failure.
		assertTrue(call("DeleteTemlateTypeService", "TCODE", "FT97").startsWith("{success:true"));
		assertEquals(0, WebTestHelper.count("select count(*) from BK_FORM_TEMPLATE_CDWTYPE where FORMTYPEID='FT97'"));
		assertTrue(call("DeleteTemlateService", "TCODE", "FT9701").startsWith("{success:false"));
	}

	@Test
	public void theDesignedSheetsAndTheSettingsAreSavedAndLoaded() throws Exception {
		assertTrue(call("SaveTemlateService", "TCODE", "FT9701", "TEMPLATE", "{\"sheets\":[{\"name\":\"表1\"}]}").startsWith("{success:true"));
		// The sheets are kept as text, so the load reply carries them as an escaped string inside
		// TEMPLATE.
		assertTrue(call("CellTemlateLoadService", "TCODE", "FT9701").contains("\"TEMPLATE\":\"{\\\"sheets\\\":[{\\\"name\\\":\\\"表1\\\"}]}\""));
		assertTrue(call("SaveTemplataAttributeService", "tabCode", "BK_FORM_TEMPLATE", "TCODE", "FT9701", "TDATA", "2", "OPEMPTY", "1")
				.startsWith("{success:true"));
		// TDATA and OPEMPTY are read as one value by joining them with a space.
		assertEquals("2 1", WebTestHelper.value("select concat(TDATA, ' ', OPEMPTY) from BK_FORM_TEMPLATE where TCODE='FT9701'"));
		// A missing template loads as an empty object.
		assertEquals("{}", call("CellTemlateLoadService", "TCODE", "FT9799"));
	}
}
