/*
 * Seeds unit 0979 with one institution, 0979001, and one person in each, then checks the counts
 * that KwQuerySeriveceAction.do gives by A0170. setSpzs returns the unit's counts in spzsmap and
 * the institutions' counts in nmap. sumKlxxTotalExcel returns an .xls workbook that is read back
 * with POI. The @After method removes every seeded row by its fixed IDs.
 */
package com.lantaria.unitnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.After;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/** Recruitment counts (RS_A01.A0170) of a unit and of its internal institutions (B0198 2). */
public class KwQuerySeriveceActionTest {

	@After
	public void clean() throws Exception {
		WebTestHelper.exec("delete from RS_UNMK where ID like '0979%'");
		WebTestHelper.exec("delete from RS_A01 where ID in ('PT979', 'PT978')");
	}

	@Test
	public void theUnitAndItsInstitutionsAreCountedByHowThePeopleCameIn() throws Exception {
		WebTestHelper.exec("insert into RS_UNMK (ID, SID, NAME, TYPE, B0198) values ('0979', '0', 'unit', 'UN', '1'), ('0979001', '0979', 'dept', 'UM', '2')");
		WebTestHelper.exec("insert into RS_A01 (ID, A0101, NID, STATE, A0170) values ('PT979', 'a', '0979', 1, '3'), ('PT978', 'b', '0979001', 1, '4')");
		String r = WebTestHelper.get("/KwQuerySeriveceAction.do", "method", "setSpzs", "NID", "0979", "TYPE", "1");
		// The unit's person (A0170 3) appears as GKXD 1, and the institution's person (A0170 4) as
		// GKLX 1 in nmap.
		assertTrue(r, r.contains("spzsmap:{\"GKXD\":\"1\",\"GKLX\":\"0\"") && r.contains("nmap:{\"GKXD\":\"0\",\"GKLX\":\"1\""));
		// a unit that is not of the first level gets no institution counts
		assertTrue(WebTestHelper.get("/KwQuerySeriveceAction.do", "method", "setSpzs", "NID", "0979", "TYPE", "2").contains("nmap:{}"));

		// the Excel sheet (filled from xlsmodel/model.xls) counts the unit chosen itself
		String xls = WebTestHelper.get("/KwQuerySeriveceAction.do", "method", "sumKlxxTotalExcel", "organizationNid", "0979");
		// ISO-8859-1 maps each character back to exactly one byte, so the reply text becomes the
		// workbook's bytes again.
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls.getBytes("ISO-8859-1"))).getSheetAt(0);
		// Row 2 holds the unit chosen, with its counts in columns 3 and 4.
		assertEquals("unit", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("1", sheet.getRow(2).getCell(3).getStringCellValue());
		assertEquals("0", sheet.getRow(2).getCell(4).getStringCellValue());
		// Row 3, column 3, also reads 1.
		assertEquals("1", sheet.getRow(3).getCell(3).getStringCellValue());
	}
}
