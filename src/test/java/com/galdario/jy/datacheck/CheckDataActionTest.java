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
		WebTestHelper.exec("delete from RS_A01_USERPIC where SID = 'P0001'");
		WebTestHelper.exec("insert into RS_A01_USERPIC (SID, PICPATH) values ('P0001', '')");
		try {
			String page = WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q",
					"formulaids", "RS_A01_USERPIC");
			assertTrue(page, page.contains("校验结束"));
			// only the photo rule ran: P0001's empty photo path fails the mandatory rule, P0002's passes
			assertEquals(1, WebTestHelper.count("select count(*) from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'"));
			assertEquals("P0001", WebTestHelper.value("select ID from BK_TB_CHECK_ERR where TB = '1' and TABLECODE = 'RS_A01_USERPIC'"));
			assertEquals("M", WebTestHelper.value("select TP from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'"));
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
		assertEquals(1, WebTestHelper.count("select count(*) from BK_TB_CHECK_ERR where TB = '0' and ID = 'P0001'"));
		String list = WebTestHelper.post("/CheckDataAction.do", "method", "getssCondition");
		assertTrue(list, list.contains("\"ID\":\"P0001\",\"TB\":\"0\""));
		assertTrue(list, list.contains("\"ERRNUM\":\"" + WebTestHelper.value("select count(*) from BK_TB_CHECK_ERR where ID = 'P0001'") + "\""));
	}

	@Test
	public void birthDateMustMatchTheIdentityCardNumber() throws Exception {
		// P0001's number 11010519491231002X carries the birth date 1949-12-31 (the rule @BkISREqIDCARD)
		String rule = "select count(*) from BK_TB_CHECK_ERR where TB = '1' and ID = 'P0001' and FIELDCODE = 'A0107' and TP = 'O'";
		try {
			WebTestHelper.exec("update RS_A01 set A0107 = '1949-12-31' where ID = 'P0001'");
			WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q", "formulaids", "RS_A01");
			assertEquals(0, WebTestHelper.count(rule));
			WebTestHelper.exec("update RS_A01 set A0107 = '1950-01-01' where ID = 'P0001'");
			WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q", "formulaids", "RS_A01");
			assertEquals(1, WebTestHelper.count(rule));
			assertEquals("出生日期与身份证不一致", WebTestHelper.value("select ERRMSG from BK_TB_CHECK_ERR where TB = '1' and ID = 'P0001' and FIELDCODE = 'A0107' and TP = 'O'"));
		} finally {
			WebTestHelper.exec("update RS_A01 set A0107 = null where ID = 'P0001'");
			WebTestHelper.exec("delete from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'");
		}
	}

	@Test
	public void thePersonRulesReadTheirFieldsAndDictionaries() throws Exception {
		String errors = "select count(*) from BK_TB_CHECK_ERR where TB = '1' and ID = ? and FIELDCODE in ('A0104', 'A0134', 'A0127', 'A0165', 'A0114')";
		try {
			WebTestHelper.exec("update RS_A01 set A0134 = '2001-07-15', A0127 = '1', A0165 = '1', A0114 = '110000' where ID = 'P0001'");
			WebTestHelper.exec("update RS_A01 set A0134 = '2001-07-15', A0127 = '1', A0165 = '1', A0114 = '999999' where ID = 'P0002'");
			// P0001 began work at 16 to the day, P0002 at 15
			WebTestHelper.exec("update RS_A01 set A0107 = if(ID = 'P0001', '1985-07-15', '1985-07-16') where ID in ('P0001', 'P0002')");
			String page = WebTestHelper.post("/CheckDataAction.do", "method", "sjsbjy", "nid", "001", "queryid", "q", "formulaids", "RS_A01");
			assertTrue(page, !page.contains("无法执行"));
			// both sexes (1, 2) are in DIC_RS_GBT2261; only P0002's birthplace is not in DIC_RS_ZB01
			assertEquals(0, WebTestHelper.count(errors, "P0001"));
			assertEquals(2, WebTestHelper.count(errors, "P0002"));
			assertEquals("出生地小于两个汉字或非汉字的,参加工作日期小于16周岁参加工作的",
					WebTestHelper.value(errors.replace("count(*)", "group_concat(ERRMSG order by FIELDCODE)"), "P0002"));
		} finally {
			WebTestHelper.exec("update RS_A01 set A0134 = null, A0127 = null, A0165 = null, A0114 = null, A0107 = null where ID in ('P0001', 'P0002')");
			WebTestHelper.exec("delete from BK_TB_CHECK_ERR where TB = '1' and USERNID = '001'");
		}
	}
}
