/*
 * Covers the person jobs of the form pages through call(). These are texts built from a person's
 * subset rows and written into RS_A01, post ordering, single-field reads and writes, checks, trees
 * and the identity-card scan. PT9601 and PT9602 of unit 001 are inserted before each test, after
 * clean() has removed leftovers; clean() deletes their RS_A19, RS_A14, RS_A15 and RS_A02 rows
 * before the persons. Tests that write RS_A07, RS_A37 or BK_TB_CHECK_ERR remove those rows in
 * finally blocks, since clean() does not touch them.
 */
package com.lantaria.formtemplate.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * The person jobs of the form pages (FormEditDao): résumé, rewards and assessments summed up into the person, posts, and
 * the small reads and writes, on persons PT9601 (born 1980-05-01) and PT9602 of unit 001, made and removed here.
 */
public class FormTemplatePersonJobsTest {
	static String call(String... methodAndParams) throws Exception {
		return FormTemplateDesignerTest.call(methodAndParams);
	}

	/**
	 * Reads one RS_A01 column of one person; a null column comes back as null, as the résumé test
	 * expects.
	 */
	private static String person(String column, String id) throws Exception {
		return WebTestHelper.value("select " + column + " from RS_A01 where ID=?", id);
	}

	@Before
	public void makePersons() throws Exception {
		// Cleaning first keeps a run that stopped early from making this insert fail on the same
		// IDs.
		clean();
		WebTestHelper.exec("insert into RS_A01 (ID, A0101, NID, STATE, A0163, A0104, A0107, A0197) values "
				+ "('PT9601', '测试甲', '001', 1, '1', '1', '1980-05-01', '说明'), ('PT9602', '测试乙', '001', 1, '1', '2', null, null)");
	}

	@After
	public void clean() throws Exception {
		for (String t : new String[] { "RS_A19", "RS_A14", "RS_A15", "RS_A02" })
			WebTestHelper.exec("delete from " + t + " where SID like 'PT960%'");
		// The A0184 part catches the person the scan test makes under a generated ID.
		WebTestHelper.exec("delete from RS_A01 where ID like 'PT960%' or A0184='110105198001010019'");
	}

	@Test
	public void theResumeLinesAreJoinedInTheirOrder() throws Exception {
		// the line stored first is the second one of the résumé
		WebTestHelper.exec("insert into RS_A19 (ID, SID, A1905, A1910, A1915, A1920, A19A0, SYS002) values "
				+ "('PT9601-A', 'PT9601', '2015-07-01', null, '教育局', '科员', '借调', 2), "
				+ "('PT9601-B', 'PT9601', '2010-03-01', '2015-06-30', '第一中学', '教师', null, 1), "
				+ "('PT9602-A', 'PT9602', '2001-09-01', null, '第二中学', '校长', null, 1)");
		// Lines follow SYS002, not the order of insertion. Each line shows start and end as year
		// and month joined by a dot, with two dashes between them and blanks when the end is
		// missing. Unit and post are joined, A19A0 is added in full-width brackets, and lines are
		// separated by CRLF.
		call("dealResume", "ID", "PT9601");
		assertEquals("2010.03--2015.06  第一中学教师\r\n2015.07--         教育局科员（借调）", person("A1701", "PT9601"));
		// dealResume with an ID touches only that person, while dealResumeAll builds PT9602's text
		// as well.
		assertEquals(null, person("A1701", "PT9602"));
		call("dealResumeAll");
		assertEquals("2001.09--         第二中学校长", person("A1701", "PT9602"));
	}

	@Test
	public void theLeadingGroupIsListedByTheTrainingHoursOfItsPostLevel() throws Exception {
		// PT9601 at BK07 (90 hours a year, 450 in five) has 100, PT9602 at BK05 (110, 550) has 600
		WebTestHelper.exec("insert into RS_A07 (ID, SID, A0727, SYS001, A0760) values ('PT9601-G', 'PT9601', 'BK07', 1, '1'), "
				+ "('PT9602-G', 'PT9602', 'BK05', 1, '1')");
		WebTestHelper.exec("insert into RS_A37 (ID, SID, A3715, A3725) values ('PT9601-T', 'PT9601', '2025-03-01', 100), "
				+ "('PT9602-T', 'PT9602', '2025-03-01', 600)");
		try {
			// selectType "3" lists PT9601, whose 100 hours fall short of the five-year 450, and
			// not PT9602, whose 600 pass 550.
			String under = call("getLdbzdition", "NID", "001", "STATE", "1", "selectType", "3");
			assertTrue(under, under.contains("\"ID\":\"PT9601\"") && !under.contains("PT9602"));
			// For one year both reach their hours, 100 of 90 and 600 of 110, so selectType "1"
			// lists both.
			String year = call("getDbfxdition", "NID", "001", "selectYear", "2025", "selectType", "1");
			assertTrue(year, year.contains("\"ID\":\"PT9601\"") && year.contains("\"ID\":\"PT9602\""));
			// With checktype "1" the five-year figures apply, and only PT9602 reaches them.
			String fiveYears = call("getDbfxdition", "NID", "001", "selectYear", "2025", "selectType", "1", "checktype", "1");
			assertTrue(fiveYears, fiveYears.contains("\"ID\":\"PT9602\"") && !fiveYears.contains("PT9601"));
		} finally {
			// Not covered by clean(), so removed here even when an assertion fails.
			WebTestHelper.exec("delete from RS_A07 where SID like 'PT960%'");
			WebTestHelper.exec("delete from RS_A37 where SID like 'PT960%'");
		}
	}

	@Test
	public void aLeaderWithoutTrainingIsBelowTheHours() throws Exception {
		WebTestHelper.exec("insert into RS_A07 (ID, SID, A0727, SYS001, A0760) values ('PT9601-G', 'PT9601', 'BK07', 1, '1')");
		try {
			// With no RS_A37 rows PT9601 has zero hours; selectType "2" lists those below their
			// hours, opposite to "1".
			assertTrue(call("getDbfxdition", "NID", "001", "selectYear", "2025", "selectType", "2").contains("\"ID\":\"PT9601\""));
			assertTrue(call("getLdbzdition", "NID", "001", "STATE", "1", "selectType", "3").contains("\"ID\":\"PT9601\""));
		} finally {
			WebTestHelper.exec("delete from RS_A07 where SID like 'PT960%'");
		}
	}

	@Test
	public void rewardsAndAssessmentsAreSummedUpIntoThePerson() throws Exception {
		// Each rowdata is one row with its fields split by "$". With isupdt "true" the txt value
		// goes into A14Z101 as given.
		assertEquals("{success:true}", call("saveRpdata", "tabCode", "RS_A14", "SID", "PT9601", "isupdt", "true", "txt", "待定",
				"rowdata", "01$嘉奖$2020-01-02$县政府$N$N$N$N", "rowdata", "11$警告$2018-03-04$县纪委$N$N$N$N"));
		assertEquals(2, WebTestHelper.count("select count(*) from RS_A14 where SID='PT9601' and A1411A is not null"));
		assertEquals("待定", person("A14Z101", "PT9601"));
		// repAll rebuilds the text from the rows in posted order. Each row becomes its third field
		// written with 年, 月 and 日, then its fourth field framed by 经 and 批准，, then its second
		// field. Rows are joined by "；" and the text ends with "。".
		String r = call("repAll", "tabCode", "RS_A14", "SID", "PT9601", "isUpdate", "true");
		assertEquals("{success:true,vtext:'2020年1月2日经县政府批准，嘉奖；2018年3月4日经县纪委批准，警告。'}", r);
		assertEquals("2020年1月2日经县政府批准，嘉奖；2018年3月4日经县纪委批准，警告。", person("A14Z101", "PT9601"));
		// the latest COUNT years of assessment
		WebTestHelper.exec("insert into RS_A15 (ID, SID, A1521, A1517) values ('PT9601-1', 'PT9601', '2019', '1'), "
				+ "('PT9601-2', 'PT9601', '2021', '1'), ('PT9601-3', 'PT9601', '2020', '2')");
		// COUNT "2" keeps the two latest of the three assessment years, listed oldest first.
		r = call("assessAll", "tabCode", "RS_A15", "SID", "PT9601", "isUpdate", "true", "isrelatedList", "true", "COUNT", "2");
		assertEquals("{success:true,vtext:'2020年年度考核称职；2021年年度考核优秀。',cou:'2'}", r);
		assertEquals("2020年年度考核称职；2021年年度考核优秀。", person("A15Z101", "PT9601"));
		assertEquals("{success:false}", call("assessAll", "tabCode", "RS_A15", "SID", "PT9699"));
	}

	@Test
	public void thePostsGiveThePersonsLevelAndPostTexts() throws Exception {
		// Only PT9602-1 has ISCHECKED 'Y'; PT9602-2 has the lower ORDERNUM and the later A0243.
		WebTestHelper.exec("insert into RS_A02 (ID, SID, A0201B, A0215A, A0255, A0221, ISCHECKED, ORDERNUM, A0243) values "
				+ "('PT9602-1', 'PT9602', '001', '科长', '1', '3', 'Y', 2, '2010-01-01'), "
				+ "('PT9602-2', 'PT9602', '001001', '副主任', '1', '2', 'N', 1, '2015-01-01')");
		assertEquals("{success:true}", call("updateMainTable", "tabCode", "RS_A02", "ID", "PT9602"));
		// getZgzwcc reports "2", the A0221 of PT9602-2, and not the "3" of the ticked post.
		assertEquals("{\"ZWCC\":\"2\"}", call("getZgzwcc", "ID", "PT9602"));
		// only the ticked post goes into the post texts
		String r = call("outputToRMB", "tabCode", "RS_A02", "SID", "PT9602", "isUpdate", "true");
		// Both texts are the name of unit 001 followed by the A0215A of the ticked post, and
		// A0192A receives that text.
		assertEquals("{success:true,textJ:'示范单位科长',textQ:'示范单位科长'}", r);
		assertEquals("示范单位科长", person("A0192A", "PT9602"));
		// A0281 follows ISCHECKED: 'Y' on the ticked post, empty on the other.
		assertEquals("Y", WebTestHelper.value("select A0281 from RS_A02 where ID='PT9602-1'"));
		assertEquals("", WebTestHelper.value("select A0281 from RS_A02 where ID='PT9602-2'"));
		// Each updateOrder value is a row ID and its new ORDERNUM joined by "$".
		assertEquals("{success:true}", call("setPostOrder", "updateOrder", "PT9602-1$1", "updateOrder", "PT9602-2$2"));
		assertEquals("1", WebTestHelper.value("select ORDERNUM from RS_A02 where ID='PT9602-1'"));
		// the latest appointment first
		assertEquals("{success:true}", call("orderByPTM", "SID", "PT9602"));
		// orderByPTM gives ORDERNUM 1 to the post with the later A0243.
		assertEquals("1", WebTestHelper.value("select ORDERNUM from RS_A02 where ID='PT9602-2'"));
		// The replace lets the check pass whichever of the two IDs getSubId returns.
		assertEquals("PT9602-1", call("getSubId", "tabCode", "RS_A02", "sid", "PT9602").replace("PT9602-2", "PT9602-1"));
	}

	@Test
	public void aPersonsFieldsAreReadAndWritten() throws Exception {
		// getMData returns only A0197, and a missing person gives success false.
		assertEquals("{\"A0197\":\"说明\"}", call("getMData", "ID", "PT9601"));
		assertEquals("{success:false}", call("getMData", "ID", "PT9699"));
		String r = call("getMainTabCodeMsg", "ID", "PT9601");
		assertTrue(r, r.startsWith("{success:true,rsmap:{\"ID\":\"PT9601\",\"A0101\":\"测试甲\",\"A0104\":\"1\",\"A0107\":"));
		// updtData writes metaValue into the metaCode column of the row with that ID.
		assertEquals("{success:true}", call("updtData", "tabCode", "RS_A01", "metaCode", "A0197", "metaValue", "新说明", "ID", "PT9601"));
		assertEquals("新说明", person("A0197", "PT9601"));
		// updateMainState writes state into A0163, and updateUp with item "J" writes txt into
		// A0192.
		assertEquals("{success:true}", call("updateMainState", "state", "2", "ID", "PT9601"));
		assertEquals("2", person("A0163", "PT9601"));
		assertEquals("{success:true}", call("updateUp", "item", "J", "txt", "主任", "ID", "PT9601"));
		assertEquals("主任", person("A0192", "PT9601"));
		WebTestHelper.exec("insert into RS_A14 (ID, SID, A1404B) values ('PT9601-R', 'PT9601', '01')");
		// With ischecked "true", outputData sets the metaCode column of the given row to 'Y'.
		assertEquals("{success:true}", call("outputData", "tabCode", "RS_A14", "metaCode", "ISOUTPUT", "ID", "PT9601-R", "ischecked", "true"));
		assertEquals("Y", WebTestHelper.value("select ISOUTPUT from RS_A14 where ID='PT9601-R'"));
		// Whitespace is stripped so the match does not depend on the reply's spacing.
		assertTrue(call("getMessStore", "name", "测试乙").replaceAll("\\s", "").contains("{'totalPorperty':1,'data':[{\"ID\":\"PT9602\""));
		assertTrue(call("getUnitMsg", "nid", "001").startsWith("{success:true,typeval:"));
		assertEquals("{success:false}", call("getUnitMsg", "nid", "999"));
	}

	@Test
	public void theChecksAndThePinyinTableAreServed() throws Exception {
		String r = call("getCheckCondition", "mandatory", "true", "rationality", "false");
		// With mandatory only, A0101 appears as type M and no type O check is listed; with both
		// flags the list holds two.
		assertTrue(r, r.contains("\"METACODE\":\"A0101\",\"TYPE\":\"M\"") && !r.contains("\"TYPE\":\"O\""));
		assertTrue(call("getCheckCondition", "mandatory", "true", "rationality", "true").startsWith("{'totalPorperty':2,"));
		// toPinyin4j fills BK_PINYIN, checked here through one character's FP.
		assertEquals("{success:true}", call("toPinyin4j"));
		assertEquals("zhao", WebTestHelper.value("select FP from BK_PINYIN where C='赵'"));
	}

	@Test
	public void aScannedIdentityCardMakesThePerson() throws Exception {
		// The person's ID is generated, so the card number is the lookup key below. A photo folder
		// is made even with an empty base64photo.
		String r = call("scanIdcardToDb", "state", "1", "idcard", "110105198001010019", "name", "测试丙", "sex", "1",
				"birthday", "19800101", "nation", "01", "base64photo", "");
		String id = WebTestHelper.value("select ID from RS_A01 where A0184='110105198001010019'");
		assertEquals("{\"success\":true,\"ID\":\"" + id + "\"}", r);
		assertEquals("测试丙", person("A0101", id));
		assertEquals("01", person("A0117", id));
		// the same card again updates that person
		assertEquals(r, call("scanIdcardToDb", "state", "1", "idcard", "110105198001010019", "name", "测试丙", "sex", "1",
				"birthday", "19800101", "nation", "01", "base64photo", ""));
		// The folder path is built from the birthday split into year, month and day, then the card
		// number.
		File dir = new File("src/main/webapp/images/userPhoto/1980/01/01/110105198001010019");
		assertTrue(dir.isDirectory());
		WebTestHelper.exec("delete from RS_A01_USERPIC where USERSID=?", id);
		for (File f : dir.listFiles())
			f.delete();
		// Walks up from the card folder, deleting each emptied folder. File.delete fails on a
		// folder that still holds entries, which ends the loop, and the name test stops it before
		// images.
		for (File d = dir; !d.getName().equals("images") && d.delete(); d = d.getParentFile())
			;
	}

	@Test
	public void personsOfTheSameNameAreFoundInAQuerysPersons() throws Exception {
		// PT9602 now shares A0101 and A0107 with PT9601 but keeps A0104 '2' against '1'.
		WebTestHelper.exec("update RS_A01 set A0101='测试甲', A0107='1980-05-01', A0184='110105198005010011' where ID='PT9602'");
		// Runs a person query over the two test persons and keeps it under uuid PT96Q, which the
		// calls below read back.
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "PT96Q", "sqltext",
				java.net.URLEncoder.encode("RS_A01.ID LIKE 'PT960%'", "UTF-8"));
		// With csrq "true" and xb "false" both persons match, so both are listed.
		String r = call("detectAndDealName", "PersonQueryUuid", "PT96Q", "xb", "false", "csrq", "true").replaceAll("\\s", "");
		assertTrue(r, r.startsWith("{'totalPorperty':2,") && r.contains("\"ID\":\"PT9601\"") && r.contains("\"ID\":\"PT9602\""));
		// of another gender: no longer the same person
		assertTrue(call("detectAndDealName", "PersonQueryUuid", "PT96Q", "xb", "true").startsWith("{'totalPorperty':0,"));
		assertEquals("", call("detectAndDealName", "PersonQueryUuid", "PT96X"));
		r = call("getPersonTabCodeMsg", "ID", "PT96Q");
		assertTrue(r, r.startsWith("{success:true,unmap:{\"ID\":\"PT960"));
	}

	@Test
	public void theCheckErrorsAreListedForTheUsersUnit() throws Exception {
		// PT9601 has two TB '1' rows of user unit 001. PT9602 has one TB '0' row and one TB '1'
		// row whose USERNID is 009.
		WebTestHelper.exec("insert into BK_TB_CHECK_ERR (ID, TB, NID, USERNID, TP, TABLECODE, FIELDCODE, ERRMSG) values "
				+ "('PT9601', '1', '001', '001', 'M', 'RS_A01', 'A0184', '身份证号为空'), ('PT9601', '1', '001', '001', 'O', 'RS_A01', 'A0107', '出生日期不合理'), "
				+ "('PT9602', '0', '001', '001', 'M', 'RS_A01', 'A0184', '身份证号为空'), ('PT9602', '1', '001', '009', 'M', 'RS_A01', 'A0184', '身份证号为空')");
		try {
			String r = call("getCheckErrCondition", "TB", "1").replaceAll("\\s", "");
			// ERRNUM counts PT9601's two rows, and NID comes back as the unit's name.
			assertTrue(r, r.contains("{\"ID\":\"PT9601\",\"TB\":\"1\",\"TABNAME\":\"测试甲\",\"ERRNUM\":\"2\",\"NID\":\"示范单位\"}"));
			// the other check's row, and not the row of another user's unit
			assertFalse(r, r.contains("PT9602"));
			assertTrue(call("getCheckErrCondition", "TB", "").contains("\"ID\":\"PT9602\",\"TB\":\"0\""));
			r = call("getErrCondition", "ID", "PT9601", "TB", "1");
			// Both PT9601 errors come back, the A0184 one before the A0107 one.
			assertTrue(r, r.startsWith("{'totalPorperty':2,") && r.indexOf("身份证号为空") < r.indexOf("出生日期不合理"));
		} finally {
			WebTestHelper.exec("delete from BK_TB_CHECK_ERR where ID like 'PT960%'");
		}
	}

	@Test
	public void theUnitTreesAndTheFieldsOfATableAreServed() throws Exception {
		String r = call("showCheckUnm", "node", "001", "TYPE", "UM");
		// Unit 001 heads the UM tree with 001001 among its nodes, while type UN gives it no
		// children.
		assertTrue(r, r.startsWith("[{\"text\":\"示范单位\",\"id\":\"001\"") && r.contains("{\"text\":\"办公室\",\"id\":\"001001\""));
		assertTrue(call("showCheckUn", "node", "001", "TYPE", "UN").contains("\"children\":[]"));
		assertTrue(call("showCheckUnLegal", "node", "001", "TYPE", "UM").contains("\"id\":\"001001\""));
		assertEquals("{success:true,unmap:{\"ID\":\"001\",\"SID\":\"0\",\"NAME\":\"示范单位\",\"B0198\":\"1\"}}", call("getUnitTabCodeMsg", "ID", "001"));
		r = call("getGridTargetCodes", "FCODE", "RS_A17", "sort", "NAME", "dir", "DESC");
		// Sorted by NAME descending, the RS_A17 fields include A1915 and a DATE field with
		// TYPE_KEY.
		assertTrue(r, r.contains("\"CODE\":\"A1915\"") && r.contains("\"TYPE\":\"DATE\",\"TYPE_KEY\""));
	}
}
