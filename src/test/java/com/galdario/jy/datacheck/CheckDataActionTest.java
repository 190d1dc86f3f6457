/*
 * Drives the data-check endpoint over HTTP and reads the results from BK_TB_CHECK_ERR, where the
 * report check for unit 001 (sjsbjy) writes rows with TB '1' and the query check (zhjy) writes
 * rows with TB '0'. Each test sets person data in RS_A01 or its subset tables, then runs the
 * check. formulaids limits a run to one table's rules, and without it every table's rules run. The
 * test then compares the error rows by person, table, field, kind and message. Page texts are
 * matched as markers: 校验结束 marks a finished run, and 无法执行 marks a rule that could not run. Data
 * and error rows are reset in finally.
 */
package com.galdario.jy.datacheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdario.test.WebTestHelper;

/**
 * The data checks: CheckInfo's rules over the persons of unit 001 (sjsbjy, the data to report) or
 * of a person query (zhjy), the failed rows listed by getssCondition.
 */
public class CheckDataActionTest {

	@Test
	public void reportCheckKeepsTheRowsThatFailARule() throws Exception {
		// Removing any existing photo row first lets the insert succeed whatever state an earlier
		// run left.
		WebTestHelper.exec("delete from RS_A01_USERPIC where SID = 'P0001'");
		WebTestHelper.exec("insert into RS_A01_USERPIC (SID, PICPATH) values ('P0001', '')");
		try {
			String page = WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q",
					"formulaids", "RS_A01_USERPIC");
			assertTrue(page, page.contains("校验结束"));
			// only the photo rule ran: P0001's empty photo path fails the mandatory rule, P0002's passes
			assertEquals(1, WebTestHelper.count("select count(*) from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'"));
			// In the error rows, ID holds the person's id and TABLECODE the checked table.
			assertEquals("P0001", WebTestHelper.value("select ID from BK_TB_CHECK_ERR where TB = '1' and TABLECODE = 'RS_A01_USERPIC'"));
			assertEquals("M", WebTestHelper.value("select TP from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'"));
			// The page's summary count of mandatory errors matches the single row with TP 'M'.
			assertTrue(page, page.contains("强制性错误(1)条"));
		} finally {
			WebTestHelper.exec("delete from RS_A01_USERPIC where SID = 'P0001'");
		}
		// a second run starts from a clean list: the photo is no longer checked as missing
		WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q", "formulaids", "RS_A01_USERPIC");
		assertEquals(0, WebTestHelper.count("select count(*) from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'"));
	}

	@Test
	public void checkOfAQuerysPersonsIsListedByPerson() throws Exception {
		// The query saves its persons under queryUuid T11QC, which zhjy then reads as its queryid.
		WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "T11QC");
		WebTestHelper.exec("delete from RS_A01_USERPIC where SID = 'P0001'");
		WebTestHelper.exec("insert into RS_A01_USERPIC (SID, PICPATH) values ('P0001', '')");
		try {
			String page = WebTestHelper.post("/CheckDataAction.do", "method", "zhjy", "queryid", "T11QC", "formulaids",
					"RS_A01_USERPIC", "checktype", "M");
			assertTrue(page, page.contains("校验结束"));
		} finally {
			WebTestHelper.exec("delete from RS_A01_USERPIC where SID = 'P0001'");
		}
		// The query check's rows carry TB '0' and the person id, with no unit.
		assertEquals(1, WebTestHelper.count("select count(*) from BK_TB_CHECK_ERR where TB = '0' and ID = 'P0001'"));
		String list = WebTestHelper.post("/CheckDataAction.do", "method", "getssCondition");
		assertTrue(list, list.contains("\"ID\":\"P0001\",\"TB\":\"0\""));
		// The count behind ERRNUM has no TB filter, so it takes all of P0001's error rows from
		// either check.
		assertTrue(list, list.contains("\"ERRNUM\":\"" + WebTestHelper.value("select count(*) from BK_TB_CHECK_ERR where ID = 'P0001'") + "\""));
	}

	@Test
	public void birthDateMustMatchTheIdentityCardNumber() throws Exception {
		// P0001's number 11010519491231002X carries the birth date 1949-12-31 (the rule @BkISREqIDCARD)
		String rule = "select count(*) from BK_TB_CHECK_ERR where TB = '1' and ID = 'P0001' and FIELDCODE = 'A0107' and TP = 'O'";
		try {
			WebTestHelper.exec("update RS_A01 set A0107 = '1949-12-31' where ID = 'P0001'");
			WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q", "formulaids", "RS_A01");
			// 1949-12-31 matches the date in the number, so no rule error of kind 'O' is written.
			assertEquals(0, WebTestHelper.count(rule));
			WebTestHelper.exec("update RS_A01 set A0107 = '1950-01-01' where ID = 'P0001'");
			WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q", "formulaids", "RS_A01");
			// One day off, 1950-01-01, gives exactly one error on A0107.
			assertEquals(1, WebTestHelper.count(rule));
			assertEquals("出生日期与身份证不一致", WebTestHelper.value("select ERRMSG from BK_TB_CHECK_ERR where TB = '1' and ID = 'P0001' and FIELDCODE = 'A0107' and TP = 'O'"));
		} finally {
			WebTestHelper.exec("update RS_A01 set A0107 = null where ID = 'P0001'");
			WebTestHelper.exec("delete from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'");
		}
	}

	@Test
	public void thePersonRulesReadTheirFieldsAndDictionaries() throws Exception {
		// The count covers sex, work date, and the fields A0127, A0165 and birthplace (A0114) for
		// one person, bound by the parameter.
		String errors = "select count(*) from BK_TB_CHECK_ERR where TB = '1' and ID = ? and FIELDCODE in ('A0104', 'A0134', 'A0127', 'A0165', 'A0114')";
		try {
			WebTestHelper.exec("update RS_A01 set A0134 = '2001-07-15', A0127 = '1', A0165 = '1', A0114 = '110000' where ID = 'P0001'");
			// The two persons differ only in birthplace, 110000 against 999999, so any difference
			// in errors comes from that field or from the birth dates set below.
			WebTestHelper.exec("update RS_A01 set A0134 = '2001-07-15', A0127 = '1', A0165 = '1', A0114 = '999999' where ID = 'P0002'");
			// P0001 began work at 16 to the day, P0002 at 15
			WebTestHelper.exec("update RS_A01 set A0107 = if(ID = 'P0001', '1985-07-15', '1985-07-16') where ID in ('P0001', 'P0002')");
			String page = WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q", "formulaids", "RS_A01");
			assertTrue(page, !page.contains("无法执行"));
			// both sexes (1, 2) are in DIC_RS_GBT2261; only P0002's birthplace is not in DIC_RS_ZB01
			assertEquals(0, WebTestHelper.count(errors, "P0001"));
			// P0002's two errors are the birthplace and the age at starting work.
			assertEquals(2, WebTestHelper.count(errors, "P0002"));
			// group_concat orders by FIELDCODE, A0114 before A0134, and joins with its default
			// comma, so the birthplace message comes first.
			assertEquals("出生地小于两个汉字或非汉字的,参加工作日期小于16周岁参加工作的",
					WebTestHelper.value(errors.replace("count(*)", "group_concat(ERRMSG order by FIELDCODE)"), "P0002"));
		} finally {
			WebTestHelper.exec("update RS_A01 set A0134 = null, A0127 = null, A0165 = null, A0114 = null, A0107 = null where ID in ('P0001', 'P0002')");
			WebTestHelper.exec("delete from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'");
		}
	}

	@Test
	public void everyTablesRulesRunOverTheSubsetsAndThePersonsOtherRecords() throws Exception {
		// P0001's rows keep every rule; each of P0002's breaks one, some through the person's RS_A01 values
		// (A0107, A0160 '3', A0134) or the current RS_A29 record's A2907
		String[] data = {
				"update RS_A01 set A0107 = if(ID = 'P0001', '1949-12-31', '1985-07-16'), A0134 = if(ID = 'P0001', '1970-07-01', '2005-07-01') where ID in ('P0001', 'P0002')",
				"update RS_A02 set A0501 = '1', A02B1 = '1', A0288 = '2016-01-01', A0201 = '001' where ID = 'Z0001'",
				"insert into RS_A02 (ID, SID, A0243, A0222, A0219, A0201D, A0255, A0501, A02B1, A0288, A0201) values ('T22Z', 'P0002', '2010-07-01', '01', '1', '1', '2', '1', '1', '2011-01-01', '001')",
				"insert into RS_A08 (ID, SID, A0801, A0804, A0807, A0814, A0827B) values ('T22E1', 'P0001', '21', '1968-09-01', '1972-07-01', 'S', 'M'), ('T22E2', 'P0002', '21', '1980-09-01', '2007-07-01', 'S', 'M')",
				"insert into RS_A39 (ID, SID, A0141, A0144) values ('T22D1', 'P0001', '01', '1975-07-01'), ('T22D2', 'P0002', '01', '2001-07-01')",
				"insert into RS_A29 (ID, SID, SYS001, A2907, A2911, A2947, A2949) values ('T22J1', 'P0001', 1, '1990-01-01', '1', '1990-01-01', '2006-07-01'), ('T22J2', 'P0002', 1, '2005-07-01', '1', '2004-07-01', '2006-07-01')",
				"insert into RS_A30 (ID, SID, A3001, A3004) values ('T22T1', 'P0001', '1', '2020-01-01'), ('T22T2', 'P0002', '1', '2005-01-01')",
				"insert into RS_A36 (ID, SID, A3601, A3604, A3611) values ('T22F1', 'P0001', 'F', '51', 'W'), ('T22F2', 'P0002', 'F', '51', null)" };
		// RS_A01's own errors are excluded, so only the subset tables' rules are compared; TB is
		// bound to choose which check's rows are read.
		String errors = "select group_concat(concat(ID, ' ', TABLECODE, '.', FIELDCODE, ' ', ERRMSG) order by TABLECODE separator '|') from BK_TB_CHECK_ERR"
				+ " where TB = ? and ID in ('P0001', 'P0002') and TABLECODE <> 'RS_A01'";
		// The entries are in TABLECODE string order. For example, RS_A39's entry holds because
		// P0002 joined the party on 2001-07-01, at 15 after birth on 1985-07-16, while P0001
		// joined at 25. RS_A08's entry holds because P0002's enrolment on 1980-09-01 falls before
		// that birth.
		String expected = "P0002 RS_A02.A0265 决定或批准免职的时间任职状态为已免时，决定或批准免职的时间为空的"
				+ "|P0002 RS_A08.A0804 入学日期学历名称为中专或中技及以上时，入学日期为空的；如不为空，入学日期小于等于出生年月的"
				+ "|P0002 RS_A29.A2947 进入公务员队伍时间人员类别为公务员、参照群团人员或参照事业人员时，进入公务员队伍时间为空的；进入公务员队伍时间小于参加工作时间的"
				+ "|P0002 RS_A30.A3004 调出本单位日期不能为空；调出本单位日期早于进入本单位日期的"
				+ "|P0002 RS_A36.A3611 人员工作单位及职务为空"
				+ "|P0002 RS_A39.A0144 入党时间小于18周岁加入中国共产党的";
		try {
			for (String sql : data)
				WebTestHelper.exec(sql);
			// No formulaids, so every table's rules run in one pass.
			String page = WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q");
			assertTrue(page, page.contains("校验【RS_A36】") && !page.contains("无法执行"));
			assertEquals(expected, WebTestHelper.value(errors, "1"));
			WebTestHelper.post("/PersonQueryAction.do", "method", "query", "queryCode", "VIEW_Q_RS", "queryUuid", "T22Q");
			page = WebTestHelper.post("/CheckDataAction.do", "method", "zhjy", "queryid", "T22Q");
			assertTrue(page, page.contains("校验【RS_A30】") && !page.contains("无法执行"));
			// The query check over the same two persons must find exactly the report check's
			// errors.
			assertEquals(expected, WebTestHelper.value(errors, "0"));
		} finally {
			WebTestHelper.exec("update RS_A01 set A0107 = null, A0134 = null where ID in ('P0001', 'P0002')");
			WebTestHelper.exec("update RS_A02 set A0501 = null, A02B1 = null, A0288 = null, A0201 = null where ID = 'Z0001'");
			for (String table : new String[] { "RS_A02", "RS_A08", "RS_A39", "RS_A29", "RS_A30", "RS_A36" })
				WebTestHelper.exec("delete from " + table + " where ID like 'T22%'");
			WebTestHelper.exec("delete from BK_TB_CHECK_ERR where USERNID = '001'");
		}
	}

	@Test
	public void anEducationOfSecondarySchoolOrAboveNeedsItsSchoolSubjectAndEnrolmentDate() throws Exception {
		// P0001's 大学本科 (21, in the rules' list) lacks school and subject; P0002's 高中 (61) needs none of them
		String errors = "select group_concat(concat(ID, ' ', FIELDCODE) order by ID, FIELDCODE) from BK_TB_CHECK_ERR where TB = '1' and TABLECODE = 'RS_A08'";
		try {
			// A birth date before the 1968 enrolment keeps P0001's date rule satisfied, so only
			// the missing school and subject remain.
			WebTestHelper.exec("update RS_A01 set A0107 = '1949-12-31' where ID = 'P0001'");
			WebTestHelper.exec("insert into RS_A08 (ID, SID, A0801, A0804, A0807) values ('T25E1', 'P0001', '21', '1968-09-01', '1972-07-01'), ('T25E2', 'P0002', '61', null, null)");
			WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q", "formulaids", "RS_A08");
			// P0002's null dates raise nothing, and P0001's only errors are A0814 and A0827B.
			assertEquals("P0001 A0814,P0001 A0827B", WebTestHelper.value(errors));
		} finally {
			WebTestHelper.exec("update RS_A01 set A0107 = null where ID = 'P0001'");
			WebTestHelper.exec("delete from RS_A08 where ID like 'T25%'");
			WebTestHelper.exec("delete from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'");
		}
	}
}
